/*
 * Holds four network-related string settings as a mutable bean with public fields and plain
 * getters and setters; every field starts as an empty string, so each getter returns "" rather
 * than null until a setter stores null.
 */
package com.cysaro.dronalite.vo;

public class SeamlessDataVO {
    public String ipAddress="";
    public String SSID="";
    public String portNO="";
    public String proxyAddress="";

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPortNO() {
        return portNO;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public String getSSID() {
        return SSID;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNO(String portNO) {
        this.portNO = portNO;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
}
