package logging;

import android.content.Context;

public final class ErrorLog {
    /**
     * Appends the prefix every catch writes: the context's class simple name, a, the line, b.
     */
    public static void appendLinePrefix(Context context, StringBuilder builder, String a, int line, String b) {
        builder.append(context.getClass().getSimpleName()).append(a).append(line).append(b);
    }
}
