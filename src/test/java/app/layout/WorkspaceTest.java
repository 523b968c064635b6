package app.layout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Windows of the car desktop (C3): where a new app's window goes, and the three-window limit. */
public class WorkspaceTest {
    @Test
    public void newWindowsFindRoomAndAFourthMinimizesTheFocusedOne() {
        Workspace desk = new Workspace(List.of(new Pane(0, null, null, 12)), 0, null, 12);
        // A map takes two thirds and the empty pane's slot; the next app fits beside it.
        desk = desk.openPane("com.autonavi.minimap", null).openPane("com.tencent.mm", null);
        assertEquals("[0:0-667, 1:667-1000]", describe(desk.panes));
        // No free third left: the third window cascades over the others.
        desk = desk.openPane("com.tencent.qqmusic", null);
        assertEquals("[0:0-667, 1:667-1000, 2:120-453]", describe(desk.panes));
        // A fourth app cascades too and minimizes the focused window (the music one), which keeps its place.
        desk = desk.openPane("com.android.chrome", null);
        assertEquals("[0:0-667, 1:667-1000, 3:180-513]", describe(desk.panes));
        assertEquals("[2:120-453]", describe(desk.minimized));
        assertEquals(3, desk.focused);
        // Opening the minimized app restores its window, and the focused one makes room.
        desk = desk.openPane("com.tencent.qqmusic", null);
        assertEquals("[0:0-667, 1:667-1000, 2:120-453]", describe(desk.panes));
        assertEquals("[3:180-513]", describe(desk.minimized));
        assertEquals(2, desk.focused);
    }

    static String describe(List panes) {
        List<String> out = new ArrayList<>();
        for (Object item : panes) {
            Pane pane = (Pane) item;
            out.add(pane.id + ":" + pane.rect.left + "-" + pane.rect.right);
        }
        return out.toString();
    }
}
