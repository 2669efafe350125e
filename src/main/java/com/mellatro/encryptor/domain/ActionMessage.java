/*
 * A serializable holder for one requested file action: an int action type plus plain, cipher,
 * source and destination paths and a password, each with a plain getter and setter. No field is
 * checked or defaulted beyond Java's zero and null.
 */
package com.mellatro.encryptor.domain;

import java.io.Serializable;

public class ActionMessage implements Serializable {

    /**
     * A fixed id keeps serialized instances loadable while the fields stay compatible; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 3255334076076795578L;

    /**
     * Meant to hold an ActionType code; for example, DeleteFileActionExcutor acts only when this
     * equals DELETE (4).
     */
    private int actionType;

    private String plainFile;

    private String cipherFile;

    private String password;

    private String srcFile;

    private String desFile;


    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getPlainFile() {
        return plainFile;
    }

    public void setPlainFile(String plainFile) {
        this.plainFile = plainFile;
    }

    public String getCipherFile() {
        return cipherFile;
    }

    public void setCipherFile(String cipherFile) {
        this.cipherFile = cipherFile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    public String getDesFile() {
        return desFile;
    }

    public void setDesFile(String desFile) {
        this.desFile = desFile;
    }

}
