package unnamed;

import java.util.concurrent.Executors;

public final class IoWorkDispatcher {

    /** The dispatcher for blocking I/O: a thread for each block that runs at once. */
    public static final WorkDispatcher INSTANCE = Executors.newCachedThreadPool()::execute;
}
