/*
 * Three visibility states, ordered Visible, Invisible and Gone, with ordinals 0 to 2.
 */
package ui.modifier;

public enum Visibility {
    Visible,
    Invisible,
    Gone
}
