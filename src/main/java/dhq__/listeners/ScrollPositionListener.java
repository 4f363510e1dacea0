package dhq__.listeners;

/**
 * Told each time a MyCustomListView scrolls, with the new and the old scroll position.
 */
public interface ScrollPositionListener {
    void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
