/*
 * Abstract base with no members that makes its subclasses androidx.glance actions.
 */
package app.model;

import androidx.glance.action.Action;

public abstract class BaseAction implements Action {
}
