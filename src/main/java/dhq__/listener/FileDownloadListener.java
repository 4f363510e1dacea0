package dhq__.listener;

/**
 * Marks a screen that follows its own file downloads; the calls it gets are those of
 * app.callback.DownloadCallback.
 */
public interface FileDownloadListener {
}
