/*
 * Holds one shared ActionListener instance as a static constant.
 */
package app.defaults;

public abstract class Defaults {
    public static final ActionListener DEFAULT = new ActionListener();
}
