package net.melririx;

/**
 * HttpTracker event class for manual event building
 */
public final class ManualTrackerEvent extends TrackerEvent {
  /**
   * Manual events need no completion step, so finishing does nothing.
   */
  @Override public final void finish() {
    // NOOP
  }
}
