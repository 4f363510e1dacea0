package app.download;

import com.cysaro.dronalite.vo.DataVO;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.callback.DownloadCallback;

/**
 * One file waiting in, or taken from, the download queue. The callback is held weakly so a
 * closed screen is not kept alive by its download.
 */
public class DownloadItem {

    public final String cid;
    public final int source;
    public final String url;
    public final Reference<DownloadCallback> callbackRef;
    public final DataVO vo;
    public boolean paused;
    public Object tag;
    public int priority;

    public DownloadItem(String cid, int source, String url, DownloadCallback callback, DataVO vo, boolean paused, Object tag) {
        this.cid = cid;
        this.source = source;
        this.url = url;
        this.callbackRef = new WeakReference<DownloadCallback>(callback);
        this.vo = vo;
        this.paused = paused;
        this.tag = tag;
    }

    public String getCid() {
        return cid;
    }

    public String getUrl() {
        return url;
    }

    public Reference<DownloadCallback> getCallbackRef() {
        return callbackRef;
    }

    public DataVO getVo() {
        return vo;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
