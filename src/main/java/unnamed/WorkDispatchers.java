package unnamed;

import java.util.concurrent.ForkJoinPool;

public final class WorkDispatchers {

    /** The default: the JVM's common pool. */
    public static final WorkDispatcher defaultDispatcher = ForkJoinPool.commonPool()::execute;
}
