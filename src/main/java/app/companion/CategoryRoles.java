/*
 * Maps each built-in category to a fixed actor pair, male first and female second, as the fallback
 * when the live catalog names no actor.
 */
package app.companion;

import java.util.Map;

import app.collect.MapsKt;
import app.core.Pair;

public abstract class CategoryRoles {
    /**
     * Some female ids lack the female- prefix (royal, wuxia), which is why genericRoleFor lists
     * those two by name.
     */
    public static final Object CATEGORY_ROLES = MapsKt.mapOf(new Pair[]{new Pair("focus", new Pair("male-royal", "royal")), new Pair("study", new Pair("male-study", "female-study")), new Pair("reading", new Pair("male-hanfu-reading", "female-hanfu-reading")), new Pair("fitness", new Pair("male-fitness", "female-fitness")), new Pair("running", new Pair("male-wuxia", "wuxia")), new Pair("swimming", new Pair("male-swimming", "female-swimming")), new Pair("hiking", new Pair("general", "female-general")), new Pair("cycling", new Pair("male-cycling", "female-cycling")), new Pair("other", new Pair("male-other", "female-other"))});

    public static String actorNameFor(String category, String gender) {
        Object map = CATEGORY_ROLES;
        Pair pair = (Pair) ((Map) map).get(category);
        if (pair == null) {
            pair = (Pair) MapsKt.getValue("focus", (Map) map);
        }
        // Only the exact string female selects the second id. For example, ("swimming", "female")
        // gives female-swimming, and an unknown category with "male" falls back to male-royal.
        return (String) (gender.equals("female") ? pair.second : pair.first);
    }
}
