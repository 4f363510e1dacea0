package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The feed items loaded for the list screens (AppState.getContentVO()), and the items that pass
 * the current filter.
 */
public class ContentVO implements Serializable {
    public LinkedList<DataVO> map = new LinkedList<DataVO>();
    public LinkedList<DataVO> filtermap = new LinkedList<DataVO>();

    public LinkedList<DataVO> getMap() {
        return map;
    }

    public void setMap(LinkedList<DataVO> map) {
        this.map = map;
    }

    public LinkedList<DataVO> getFiltermap() {
        return filtermap;
    }
}
