package app.data;

import app.oaid.OaidHolder;
import app.sync.TimetableRepository;

/** What the knot lists work on: the repository they page through and the store that saves a todo's progress. */
public final class AppConfig {
    public final TimetableRepository knotRepository;
    public final OaidHolder progressStore;

    public AppConfig(TimetableRepository knotRepository, OaidHolder progressStore) {
        this.knotRepository = knotRepository;
        this.progressStore = progressStore;
    }
}
