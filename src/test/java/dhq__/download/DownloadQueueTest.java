/*
 * Drives a DownloadQueue with tasks whose background work blocks on one latch. Started downloads
 * therefore stay running, and the start order can be read from the started list. Removing a
 * running cid frees a slot, and the next start shows which waiting item the queue prefers.
 */
package dhq__.download;

import static org.junit.Assert.assertEquals;
import testsupport.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.download.DownloadItem;
import app.download.VideoDownloadManager;

/**
 * The queue's rules: at most three downloads at once, a cid queued once, then the open content
 * (the token) first, then higher priority, then arrival order.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * Holds every task's background work until the test counts it down; if an assertion fails
     * first, the tasks wait out the 20-second timeout.
     */
    final CountDownLatch hold = new CountDownLatch(1);
    final VideoDownloadManager manager = new VideoDownloadManager(RuntimeEnvironment.getApplication());
    final List<String> started = new ArrayList<>();

    void enqueue(DownloadQueue queue, final String cid, int priority) {
        DownloadItem item = new DownloadItem(cid, 0, "http://127.0.0.1:" + TestBackend.port() + "/files/" + cid, null, null, false, null);
        item.setPriority(priority);
        // A DownloadTask subclass bound to the manager, whose onPreExecute records the cid in the
        // order tasks start.
        queue.enqueue(item, manager.new DownloadTask(item) {
            @Override
            public void onPreExecute() {
                started.add(cid);
            }

            @Override
            public Integer doInBackground(String... note) {
                try {
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return 1;
            }
        });
    }

    @Test
    public void threeRunThenTheOpenContentThenPriority() {
        DownloadQueue queue = new DownloadQueue();
        for (String cid : new String[]{"a", "b", "c", "d", "e"}) {
            enqueue(queue, cid, 2);
        }
        // The second a is ignored because a is already queued, and f gets the higher priority 3.
        enqueue(queue, "a", 2);
        enqueue(queue, "f", 3);
        // Only three start, so d, e and f wait.
        assertEquals("[a, b, c]", started.toString());

        // Trace: removing b frees a slot, and e, the open content, starts ahead of f's higher
        // priority. Removing c starts f, whose priority 3 beats d's 2. Removing a starts d,
        // leaving e, f and d running.
        queue.setCurrentContentId("e");
        queue.remove("b");
        queue.remove("c");
        queue.remove("a");
        assertEquals("[a, b, c, e, f, d]", started.toString());
        assertEquals(3, queue.getRunningCount());
        // Releases the blocked tasks so they finish instead of waiting out their timeout.
        hold.countDown();
    }
}
