package app.companion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The companion actor for a category; an unknown category takes the "focus" pair (MapsKt.getValue takes the key first). */
public class CategoryRolesTest {

    @Test
    public void actorForCategoryAndGender() {
        assertEquals("female-study", CategoryRoles.actorNameFor("study", "female"));
        assertEquals("royal", CategoryRoles.actorNameFor("unknown", "female"));
        assertEquals("male-royal", CategoryRoles.actorNameFor("unknown", "male"));
    }
}
