/*
 * Holds everything needed to request one image: its id and source URL, target height and width,
 * index and type index, fit options, a default resource id, an optional inner folder, and a weakly
 * held listener. The constructor fills every field through the setters, so any logic later added
 * to a setter also runs at construction. Fields are public and also have accessors, so callers can
 * change them either way after creation.
 */
package com.cysaro.dronalite.vo;

import dhq__.images.ImageLoader;

import java.lang.ref.WeakReference;

public class InfoImages {
	public  int  defaultid;
	public int height,width,index;
	public String id,url;
	public int typeIndex;
	public boolean looseFit;
	/**
	 * Wrapped in a WeakReference so this holder does not keep the listener reachable; once the
	 * listener is collected, get() returns null, and callers must check for that before notifying
	 * it.
	 */
	public WeakReference<ImageLoader.Listener> _listener;
	public boolean expandIfsmallImage=true;
	public boolean fitToHeight;
	public String innerFolder="";

	public InfoImages(ImageLoader.Listener  o,String imgId,String strImageUrl,int imgIndex,int imgHeight,int imgWidth,int imgTypeIndex, boolean isImageLooseFit, int defaultImageResourceId,boolean isExpandIfsmallImage,boolean fitToHeight,String innerFolder )
	{
		// A new WeakReference is made for each instance, even when the same listener is passed for
		// several images.
		set_listener(new WeakReference<ImageLoader.Listener>(o));
		setHeight(imgHeight);
		setId(imgId);
		setUrl(strImageUrl);
		setWidth(imgWidth);
		setIndex(imgIndex);
		setTypeIndex(imgTypeIndex);
		setLooseFit(isImageLooseFit);
		setDefaultid(defaultImageResourceId);
		setExpandIfsmallImage(isExpandIfsmallImage);
		setFitToHeight(fitToHeight);
		// innerFolder must be non-null because trim() is called on it. Surrounding spaces are
		// dropped, so " pics " is stored as "pics".
		setInnerFolder(innerFolder.trim());
	}
	public int getDefaultid() {
		return defaultid;
	}
	public int getHeight() {
		return height;
	}


	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}
	public String getInnerFolder() {
		return innerFolder;
	}

	public int getTypeIndex() {
		return typeIndex;
	}
	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}
	public WeakReference<ImageLoader.Listener> get_listener() {
		return _listener;
	}
	public boolean isExpandIfsmallImage() {
		return expandIfsmallImage;
	}
	public boolean isFitToHeight() {
		return fitToHeight;
	}
	public boolean isLooseFit() {
		return looseFit;
	}

	public void setDefaultid(int defaultid) {
		this.defaultid = defaultid;
	}
	public void setExpandIfsmallImage(boolean expandIfsmallImage) {
		this.expandIfsmallImage = expandIfsmallImage;
	}
	public void setFitToHeight(boolean fitToHeight) {
		this.fitToHeight = fitToHeight;
	}
	public  void setHeight(int height) {
		this.height = height;
	}
	public  void setId(String id) {
		this.id = id;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setInnerFolder(String innerFolder) {
		this.innerFolder = innerFolder;
	}

	public void setLooseFit(boolean looseFit) {
		this.looseFit = looseFit;
	}
	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	public  void setUrl(String url) {
		this.url = url;
	}
	public  void setWidth(int width) {
		this.width = width;
	}
	public void set_listener(WeakReference<ImageLoader.Listener> reference) {
		_listener = reference;
	}

}
