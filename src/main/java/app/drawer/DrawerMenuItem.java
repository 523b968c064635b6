package app.drawer;

/** One drawer menu entry: the route it opens and whether it needs a signed-in user. */
public final class DrawerMenuItem {
    public final String route;
    public final boolean requiresLogin;

    public DrawerMenuItem(String route, boolean requiresLogin) {
        this.route = route;
        this.requiresLogin = requiresLogin;
    }
}
