package unnamed;

import java.util.concurrent.Executors;

public final class IoWorkDispatcher {

    /** For blocking I/O: threads made as needed. */
    public static final WorkDispatcher INSTANCE = Executors.newCachedThreadPool()::execute;
}
