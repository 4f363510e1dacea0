/*
 * Holds the same id and serialized DataVO pair as LongJsonVO, plus two long values, isDownloads
 * and isInbox, that are stored alongside them.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVODownloadsDb {
    public String cidFromDB;
    public String dataVoFromDb;
    /**
     * Both values are long rather than boolean. This class gives no meaning to particular values
     * and stores them exactly as passed.
     */
    public long isDownloads,isInbox;

    public LongJsonVODownloadsDb ( String cid, String datavo, long isDownloads, long isInbox) {
        this.setIsDownloads(isDownloads);
        // Assigned directly instead of through setIsInbox. The effect is the same, because that
        // setter only stores the value.
        this.isInbox=isInbox;
        setCidFromDB(cid);
        setDataVoFromDb(datavo);
    }
    /**
     * Deserializes on every call with no caching, so changing dataVoFromDb changes what the next
     * call returns.
     */
    public DataVO	 fnGetDataVO(){
        return Utils.deserializeDataVO(dataVoFromDb);
    }
    /**
     * @return  cidFromDB
     */
    public String getCidFromDB() {
        return cidFromDB;
    }

    /**
     * @return  dataVoFromDb
     */
    public String getDataVoFromDb() {
        return dataVoFromDb;
    }
    public long getIsDownloads() {
        return isDownloads;
    }

    public long getIsInbox() {
        return isInbox;
    }
    /**
     * @param cidFromDB to set
     */
    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }
    /**
     * @param dataVoFromDb to set
     */
    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }
    public void setIsDownloads(long isDownloads) {
        this.isDownloads = isDownloads;
    }
    public void setIsInbox(long isInbox) {
        this.isInbox = isInbox;
    }

}
