/*
 * Holds one protocol message: a command code byte, an operate code byte and an optional array of
 * DataContent. The string constructor and setDataContent wrap a non-empty string's bytes as a
 * single content, while setDataContents replaces the array directly. getDataCount reports how many
 * contents there are.
 */
package com.quaviro.sled.tcp;

import android.text.TextUtils;

import java.io.Serializable;

public class DataPackage implements Serializable{

	/**
	 * Fixed so serialized instances stay readable across builds while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -8982346772222958670L;
	
	protected byte commandCode;
    protected byte operateCode;
    protected DataContent[] dataContents;
    
    /**
     * Leaves both codes at 0 and the contents null, for subclasses to fill.
     */
    protected DataPackage(){
    	
    }
    
    public DataPackage(byte commandCode, byte operateCode) {
    	this(commandCode, operateCode, null);
    }

    public DataPackage(byte commandCode, byte operateCode, String dataContentString) {
        this.commandCode = commandCode;
        this.operateCode = operateCode;
        setDataContent(dataContentString);
    }
    
    public void setDataContent(String dataContentString){
    	// A null or empty string leaves dataContents as it was, which is null when called from a
    	// constructor. getBytes() with no argument uses the platform default charset.
    	if(!TextUtils.isEmpty(dataContentString)){
        	DataContent dc = new DataContent(dataContentString.getBytes());
        	dataContents = new DataContent[]{dc};
        }
    }

    public byte getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(byte commandCode) {
        this.commandCode = commandCode;
    }

    public byte getOperateCode() {
        return operateCode;
    }

    public void setOperateCode(byte operateCode) {
        this.operateCode = operateCode;
    }

    public int getDataCount() throws Exception {
        DataContent[] dcs = getDataContents();
        // Counts through getDataContents, so a subclass override decides what is counted; no
        // contents gives 0.
        if(dcs == null){
        	return 0;
        }
        return dcs.length;
    }

    public DataContent[] getDataContents() throws Exception {
        return dataContents;
    }

    public void setDataContents(DataContent[] dataContents) {
        this.dataContents = dataContents;
    }

}
