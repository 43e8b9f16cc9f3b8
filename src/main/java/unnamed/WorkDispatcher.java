package unnamed;

import java.util.concurrent.Executor;

/** A dispatcher: the threads that WorkRunner sends work to. */
public interface WorkDispatcher extends Executor {}
