/*
 * Checks that value classes hash like Kotlin data classes: fields folded in declaration order with
 * h = 31 * h + hash, where null hashes to 0. For example, PhoneDisplay(1080, 2400, 420) gives
 * (1080 * 31 + 2400) * 31 + 420 = 1112700.
 */
package app.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.account.ReminderStatus;
import app.layout.PhoneDisplay;
import app.timetable.KnotStats;

import java.util.Objects;

import org.junit.Test;

/** Value classes hash their fields in order as Kotlin data classes do (h = 31 * h + field hash) through CommonUtils' mixers. */
public class HashMixingTest {

    private static int dataClassHash(Object... fields) {
        int hash = 0;
        for (Object field : fields) {
            hash = 31 * hash + Objects.hashCode(field);
        }
        return hash;
    }

    @Test
    public void valueClassesHashTheirFieldsInOrder() {
        assertEquals(dataClassHash(7, 2, 3, 4, 1), new KnotStats(7, 2, 3, 4, 1).hashCode());
        assertEquals(dataClassHash(true, 3, false, "soon", null), new ReminderStatus(true, 3, false, "soon", null).hashCode());
        assertEquals(dataClassHash(1080, 2400, 420), new PhoneDisplay(1080, 2400, 420).hashCode());
        // Reversed fields must give a different hash, so the order counts, not just the field
        // values.
        assertNotEquals(new KnotStats(1, 2, 3, 4, 5).hashCode(), new KnotStats(5, 4, 3, 2, 1).hashCode());
    }
}
