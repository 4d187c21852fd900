/*
 * Holds a user's code, openId and origin string behind getter and setter methods.
 */
package org.cyletra.islab.islabv13.model;

public class UserInfo {
    public String code;
    public String from;
    public String openId;

    /**
     * The userName argument goes into code and passwd into openId, so getCode and getOpenId return
     * those two values.
     */
    public UserInfo(String userName, String passwd, String from) {
        this.code = userName;
        this.from = from;
        this.openId = passwd;
    }

    public void setCode(String userName) {
        this.code = userName;
    }

    public String getCode() {
        return this.code;
    }

    public  void setOpenId(String passWd) {
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setFrom(String from) {
    }

    public String getFrom() {
        return this.from;
    }

}
