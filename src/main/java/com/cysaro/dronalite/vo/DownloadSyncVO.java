/*
 * Pairs a remote URL with a local file path and an int request ID for one download job; the
 * strings start empty and the ID starts at zero.
 */
package com.cysaro.dronalite.vo;

public class DownloadSyncVO {

	public String remoteUrl = "";
	public String localPath = "";
	public int requestID;

	public String getLocalPath() {
		return localPath;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}
}
