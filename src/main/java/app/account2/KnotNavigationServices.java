/*
 * Value holder grouping eight services used by knot navigation. Equality, hash code and string
 * form are all derived from the eight fields in declaration order, in the manner of a data class.
 * LoadTask reaches the knot repository through the knots field.
 */
package app.account2;

import app.account.CheckinManager;
import app.main.CatalogTask;
import app.main.ValueSaver;
import app.oaid.OaidHolder;
import app.sync.TimetableRepository;
import app.sysinfo.SessionManager;

public final class KnotNavigationServices {
    public final TimetableRepository repository;
    public final OaidHolder knots;
    public final SessionManager attachments;
    public final SessionManager places;
    public final ValueSaver track;
    public final CatalogTask refreshWidgets;
    public final CheckinManager checkins;
    public final SessionManager partnerStore;

    public KnotNavigationServices(TimetableRepository timetableRepository, OaidHolder oaidHolder, SessionManager sessionManager, SessionManager sessionManager2, ValueSaver valueSaver, CatalogTask catalogTask, CheckinManager checkinManager, SessionManager partnerStore) {
        this.repository = timetableRepository;
        this.knots = oaidHolder;
        this.attachments = sessionManager;
        this.places = sessionManager2;
        this.track = valueSaver;
        this.refreshWidgets = catalogTask;
        this.checkins = checkinManager;
        this.partnerStore = partnerStore;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof KnotNavigationServices) {
                KnotNavigationServices other = (KnotNavigationServices) obj;
                // Fields are compared with equals in declaration order, stopping at the first
                // mismatch. Every field is dereferenced, so each must be non-null.
                if (repository.equals(other.repository) && knots.equals(other.knots) && this.attachments.equals(other.attachments) && places.equals(other.places) && this.track.equals(other.track) && refreshWidgets.equals(other.refreshWidgets) && this.checkins.equals(other.checkins) && partnerStore.equals(other.partnerStore)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the field hashes with a multiplier of 31: each step adds the next hash and
        // multiplies, and the last field is added without multiplying. Int overflow simply wraps.
        // Equal holders get equal hashes because both use the same fields.
        int result = repository.hashCode() * 31;
        result = (knots.hashCode() + result) * 31;
        result = (attachments.hashCode() + result) * 31;
        result = (places.hashCode() + result) * 31;
        result = (track.hashCode() + result) * 31;
        result = (refreshWidgets.hashCode() + result) * 31;
        result = (checkins.hashCode() + result) * 31;
        return partnerStore.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Produces "KnotNavigationServices(repository=…, knots=…, …, partnerStore=…)" using each
        // field's own toString.
        StringBuilder stringBuilder = new StringBuilder("KnotNavigationServices(repository=");
        stringBuilder.append(this.repository);
        stringBuilder.append(", knots=");
        stringBuilder.append(this.knots);
        stringBuilder.append(", attachments=");
        stringBuilder.append(this.attachments);
        stringBuilder.append(", places=");
        stringBuilder.append(this.places);
        stringBuilder.append(", track=");
        stringBuilder.append(this.track);
        stringBuilder.append(", refreshWidgets=");
        stringBuilder.append(this.refreshWidgets);
        stringBuilder.append(", checkins=");
        stringBuilder.append(this.checkins);
        stringBuilder.append(", partnerStore=");
        stringBuilder.append(this.partnerStore);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
