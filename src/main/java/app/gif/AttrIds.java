/*
 * Exposes a shared public array of two fixed int values.
 */
package app.gif;

public final class AttrIds {
    public static final int[] styleAttrs = {
            2130969026,
            2130969209,
    };
}
