/*
 * Wraps an androidx.glance Action as a modifier element; toString names the action and always
 * reports rippleOverride as 0.
 */
package app.model;

import androidx.glance.action.Action;

import ui.modifier.ModifierElement;

public final class ActionModifier implements ModifierElement {
    public final Action action;

    public ActionModifier(Action action) {
        this.action = action;
    }

    @Override
    public final String toString() {
        return "ActionModifier(action=" + this.action + ", rippleOverride=0)";
    }
}
