package dhq__.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the file work of the PDF screen, so that decrypting and encrypting
 * the same file run one after the other, in the order they were asked for.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
