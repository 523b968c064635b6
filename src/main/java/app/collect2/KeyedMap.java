/*
 * Marks a map type that also implements the Q2.a_2 interface.
 */
package app.collect2;

import java.util.Map;

public interface KeyedMap extends Map, Q2.a_2 {
}
