package logging;

import android.content.Context;

public final class ErrorLog {
    /**
     * Appends the prefix every catch writes: the context's class simple name, the label, the line
     * and the separator.
     */
    public static void appendLinePrefix(Context context, StringBuilder builder, String label, int line, String separator) {
        builder.append(context.getClass().getSimpleName()).append(label).append(line).append(separator);
    }
}
