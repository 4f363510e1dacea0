/*
 * Keeps a map from content id to ContentDownloadTask. As an Observer, it calls setPaused(true) on
 * every registered task when notified with Boolean true, and ignores false. register replaces any
 * earlier task under the same id, and unregister drops it. The registry itself never writes to
 * pendingListeners, which is only exposed through its getter.
 */
package app.download;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class DownloadListenerRegistry implements Observer {

	public HashMap<String, ContentDownloadManager.ContentDownloadTask> listeners = new HashMap<String, ContentDownloadManager.ContentDownloadTask>();
    public HashMap<String, ContentDownloadManager.ContentDownloadTask> pendingListeners = new HashMap<String, ContentDownloadManager.ContentDownloadTask>();
	
	public void register(String cid, ContentDownloadManager.ContentDownloadTask listener){
		listeners.put(cid, listener);
	}

    public HashMap<String, ContentDownloadManager.ContentDownloadTask> getListeners() {
        return listeners;
    }
    public HashMap<String, ContentDownloadManager.ContentDownloadTask> getPendingListeners() {
        return pendingListeners;
    }
	
	@Override
	public void update(Observable observable, Object data) {
		// data must be a Boolean. Any other type throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		boolean isPause =  ((Boolean)data);
		if(isPause){
			Set<Entry<String, ContentDownloadManager.ContentDownloadTask>> set = listeners.entrySet();
			for (Entry<String, ContentDownloadManager.ContentDownloadTask> entry : set) {
				ContentDownloadManager.ContentDownloadTask listener = entry.getValue();
				listener.setPaused(isPause);
			}
		}
		
	}

    public void unregister(String cID)
    {
        this.listeners.remove(cID);
    }
    public int listenerCount()
    {
        return listeners.size();
    }
	
}
