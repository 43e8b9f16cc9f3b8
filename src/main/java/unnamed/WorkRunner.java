package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public final class WorkRunner {

    /** Runs the block on the dispatcher's thread and waits for it; its (unchecked) failure is thrown here. */
    public static void run(WorkDispatcher dispatcher, Runnable block) {
        try {
            CompletableFuture.runAsync(block, dispatcher).join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof Error error) throw error;
            throw (RuntimeException) e.getCause();
        }
    }
}
