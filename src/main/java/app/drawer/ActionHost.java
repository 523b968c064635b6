package app.drawer;

import app.timetable.EntryRoute;

import cn.elrotro.tie.MainActivity;

/**
 * What the drawer and the quick overlay ask of the host page, by kind: 0 is the overlay's account
 * listener (a new account closes the quick overlay, which shows the old one), 1 is the drawer's
 * navigation on the activity:
 * a screen or a tab by route name, or numbered actions (2, the profile, opens the user center).
 */
public final class ActionHost implements app.function.Clock {
    public final Object target;
    public final int kind;

    public ActionHost(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        ((PopupPanel) target).closeQuick();
        return kotlin.Unit.INSTANCE;
    }

    public void navigateTo(String screen) {
        // The drawer only marks itself closed on a tap: the panel takes it off the page.
        if (((MainActivity) target).popupPanel != null) ((MainActivity) target).popupPanel.setVisible(false);
        ((MainActivity) target).openRoute(new EntryRoute(screen));
    }

    public void setBottomTabVisible(String screen) {
        navigateTo(screen);
    }

    public void invokeNavigationAction(int action) {
        if (action == 2) navigateTo("UserCenter");
    }
}
