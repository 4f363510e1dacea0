/*
 * Pairs a content id with the serialized text of its DataVO as read from the database, and keeps
 * only the text until the object is asked for.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVO {
    public String cidFromDB;
    public String dataVoFromDb;

    public LongJsonVO ( String cid,String datavo ) {
        setCidFromDB(cid);
        setDataVoFromDb(datavo);
    }
    /**
     * Calls Utils.deserializeDataVO each time and keeps no result, so repeated calls repeat the
     * work.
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

}
