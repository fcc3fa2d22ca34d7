package app.ui.listener;

import logging.ExceptionLog;

public final class ErrorLogger {
    /**
     * Mutates extraDetails by appending the exception text, then passes the whole string to
     * logger.log.
     */
    public static void logException(final Exception e, final StringBuilder extraDetails, final ExceptionLog logger) {
        extraDetails.append(e.toString());
        logger.log(extraDetails.toString());
    }
}
