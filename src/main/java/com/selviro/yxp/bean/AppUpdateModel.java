/*
 * Holds one app update record: version name, code and content, download URL, ID, a force-update
 * flag and a file MD5 string, each exposed through a plain getter and setter.
 */
package com.selviro.yxp.bean;

import com.selviro.yxp.base.BaseModel;

/**
 * Serializable through BaseModel with no declared serialVersionUID, so adding, removing or
 * renaming fields changes the computed identifier and breaks reading previously serialized
 * instances.
 */
public class AppUpdateModel extends BaseModel{

    private String VERSION_NAME;
    private String VERSION_CONTENT;
    private String APP_URL;
    private String VERSION_CODE;
    /**
     * Left unset, the int fields read as 0 and the String fields as null.
     */
    private int ID;
    private int FORCE_UPDATE;
    private String FILE_MD5;

    public String getVERSION_NAME() {
        return VERSION_NAME;
    }

    public void setVERSION_NAME(String VERSION_NAME) {
        this.VERSION_NAME = VERSION_NAME;
    }

    public String getVERSION_CONTENT() {
        return VERSION_CONTENT;
    }

    public void setVERSION_CONTENT(String VERSION_CONTENT) {
        this.VERSION_CONTENT = VERSION_CONTENT;
    }

    public String getAPP_URL() {
        return APP_URL;
    }

    public void setAPP_URL(String APP_URL) {
        this.APP_URL = APP_URL;
    }

    public String getVERSION_CODE() {
        return VERSION_CODE;
    }

    public void setVERSION_CODE(String VERSION_CODE) {
        this.VERSION_CODE = VERSION_CODE;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFORCE_UPDATE() {
        return FORCE_UPDATE;
    }

    public void setFORCE_UPDATE(int FORCE_UPDATE) {
        this.FORCE_UPDATE = FORCE_UPDATE;
    }

    public String getFILE_MD5() {
        return FILE_MD5;
    }

    public void setFILE_MD5(String FILE_MD5) {
        this.FILE_MD5 = FILE_MD5;
    }
}
