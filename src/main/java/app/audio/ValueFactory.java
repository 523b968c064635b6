package app.audio;

import kotlin.Unit;
import app.function.Clock;
import app.companion.CheckInView;
import app.companion.CompanionCatalog;
import app.imagecrop.BottomSheetDialog;
import app.login.AuthView;
import app.text.IntParser;
import app.text.StringSplitter;

import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Returns a value chosen by kind on each get call. Kinds 1, 2, 3 and 5 give a prefixed random
 * UUID, kinds 4 and 6 the default time-zone ID, kinds 7 and 11 Boolean.TRUE, kind 12 null and kind
 * 14 an empty string. Kind 10 also notifies the companion catalog's listeners, the other listed
 * kinds return Unit, and any unlisted kind builds a "voice_" identifier.
 */
public final class ValueFactory implements Clock {
    public final int kind;

    public ValueFactory(int i) {
        this.kind = i;
    }

    @Override // app.callbacks.Clock
    public final Object get() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                return unit;
            case 1:
                return "mutation_" + UUID.randomUUID();
            case 2:
                return "exception_" + UUID.randomUUID();
            case 3:
                return "device_" + UUID.randomUUID();
            case 4:
                return TimeZone.getDefault().getID();
            case 5:
                return "checkin_" + UUID.randomUUID();
            case 6:
                return TimeZone.getDefault().getID();
            case 7:
                return Boolean.TRUE;
            case 8:
                int i2 = AuthView.DEFAULT_MODE;
                return unit;
            case 9:
                int i3 = CheckInView.DEFAULT_MODE;
                return unit;
            case 10:
                CompanionCatalog.INSTANCE.notifyListeners();
                return unit;
            case 11:
                int i4 = BottomSheetDialog.DEFAULT_STATE;
                return Boolean.TRUE;
            case 12:
                int i5 = LanActivity.DEFAULT_VALUE;
                return null;
            case 13:
                int i6 = LedgerActivity.DEFAULT_VALUE;
                return unit;
            case 14:
                return "";
            default:
                // The identifier joins the current epoch milliseconds in base 36 with
                // StringSplitter.prefix(10, ...) applied to IntParser.replace(uuid, "-", ""). For
                // example, 1000000 ms in base 36 is lfls.
                long currentTimeMillis = System.currentTimeMillis();
                kotlin.text.CharsKt.checkRadix(36);
                String l = Long.toString(currentTimeMillis, 36);
                String uuid = UUID.randomUUID().toString();
                return "voice_" + l + "_" + StringSplitter.prefix(10, IntParser.replace(uuid, "-", ""));
        }
    }
}
