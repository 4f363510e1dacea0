/*
 * Connects both beacon queues to app lifecycle events on the bus. The constructor subscribes to
 * foreground and app-key-change events. A foreground event pauses both queues and then resumes
 * both, and a key change clears both so beacons queued under the old key are dropped.
 */
package app.beacon;

import app.bus.EventBus;
import app.event.ForegroundEvent;
import app.info.AppKeyChangedEvent;
import app.log.Logger;
import app.queue.EventQueue;
import app.storage.BeaconStore;

public final class BeaconLifecycleListener implements EventBus.BusListener {
  public final EventQueue primaryQueue;
  public final EventQueue secondaryQueue;
  public final BeaconStore beaconStore;

  public BeaconLifecycleListener(EventQueue primaryQueue, EventQueue secondaryQueue,
      EventBus eventBus, BeaconStore beaconStore) {
    this.primaryQueue = primaryQueue;
    this.secondaryQueue = secondaryQueue;
    this.beaconStore = beaconStore;

    // Subscribing happens after every field is assigned, so an event delivered right away never
    // sees null queues.
    eventBus.subscribe(ForegroundEvent.class, this);
    eventBus.subscribe(AppKeyChangedEvent.class, this);
  }

  @Override public final void onEvent(Object e) {
    if (e instanceof ForegroundEvent) {
      // Both queues are paused before either one is resumed.
      primaryQueue.pause();
      secondaryQueue.pause();
      primaryQueue.resume();
      secondaryQueue.resume();
    } else if (e instanceof AppKeyChangedEvent) {
      Logger.info("App key has changed, dropping older beacons.");
      primaryQueue.clear();
      secondaryQueue.clear();
    }
  }
}
