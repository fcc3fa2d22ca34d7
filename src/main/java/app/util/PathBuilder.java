/*
 * Concatenates the parts in order, with no separator added between them.
 */
package app.util;

public final class PathBuilder {
    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
