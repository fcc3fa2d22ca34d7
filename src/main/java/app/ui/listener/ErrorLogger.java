package app.ui.listener;

import androidx.fragment.app.f0_2;

public final class ErrorLogger {
    /**
     * Mutates extraDetails by appending the exception text, then passes the whole string to
     * logger.n.
     */
    public static void logException(final Exception e, final StringBuilder extraDetails, final f0_2 logger) {
        extraDetails.append(e.toString());
        logger.n(extraDetails.toString());
    }
}
