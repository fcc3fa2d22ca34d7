/*
 * Provides one lazily created, process-wide scheduled executor with a single core thread.
 */
package app.gif;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

//executor is a single-threaded scheduled executor
public final class FrameExecutor extends ScheduledThreadPoolExecutor {

    private FrameExecutor() {
        // DiscardPolicy drops rejected tasks silently, for example after shutdown, instead of
        // throwing.
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    public static final int DEFAULT_VALUE = 0;

    public static final class SingletonHolder {
        /**
         * Created on first access to SingletonHolder, during that class's initialization.
         */
        public static final FrameExecutor INSTANCE = new FrameExecutor();
    }
}
