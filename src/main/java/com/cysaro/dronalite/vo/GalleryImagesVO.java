/*
 * Holds one gallery image's ids, caption, thumbnail and full-size URLs and its display position;
 * all strings start empty and index starts at zero.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class GalleryImagesVO implements Serializable{

	/**
	 * image_disp_index is a string kept apart from the int index, and id is separate from
	 * image_id; nothing here converts or links them.
	 */
	public String image_id="", image_caption="", image_thumb_url="", image_url="", image_disp_index="",id = "";
	public int index;
	
	/**
	 * Sets only image_url; every other field keeps its empty or zero default.
	 */
	public GalleryImagesVO(String url){
		super();
		this.image_url = url;
	}
	
	public GalleryImagesVO(){
		super();
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImage_id(){
		return image_id;
	}
	
	public void setImage_id(String image_id){
		this.image_id = image_id;
	}
	
	public String getImage_caption(){
		return image_caption;
	}
	public void setImage_caption(String image_caption){
		this.image_caption = image_caption;
	}
	
	public String getImage_thumb_url(){
		return image_thumb_url;
	}
	public void setImage_thumb_url(String image_thumb_url){
		this.image_thumb_url = image_thumb_url;
	}
	
	public String getImage_url(){
		return image_url;
	}
	public void setImage_url(String image_url){
		this.image_url = image_url;
	}
	
	public String getImage_disp_index(){
		return image_disp_index;
	}
	
	public void setImage_disp_index(String image_disp_index){
		this.image_disp_index = image_disp_index;
	}
}
