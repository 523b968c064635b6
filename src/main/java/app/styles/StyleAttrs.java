/*
 * Holds a single shared array of twelve integer attribute ids in fixed order.
 */
package app.styles;

public abstract class StyleAttrs {
    public static final int[] attrIds = new int[]{
            16842948, 16842987, 16842993, 2130837505, 2130837506, 2130837507, 2130837508,
            2130837509, 2130837523, 2130837527, 2130837529, 2130837530
    };
}
