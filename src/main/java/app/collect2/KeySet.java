/*
 * Marks a set type that is also a Collection and a Q2.a_2.
 */
package app.collect2;

import java.util.Collection;
import java.util.Set;

public interface KeySet extends Set, Collection, Q2.a_2 {
}
