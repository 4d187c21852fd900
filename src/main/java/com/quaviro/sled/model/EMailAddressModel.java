/*
 * Abstract ActiveAndroid model for an email address and its personal name. The mapped table is not
 * declared here. The display text is the personal name if it is set, otherwise the name of the
 * local user found by that address, otherwise the address itself. The user lookup, the local-user
 * flag and the display text are computed on first use and kept, and the setters do not clear them.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

public abstract class EMailAddressModel extends Model implements Serializable {
    private static final long serialVersionUID = -8596742213828384930L;
    @Column(name="address")
    protected String address;//邮箱地址
    @Column(name="personal")
    protected String personal;//昵称

    protected Boolean isLocalUser;
    protected DUserModel user;
    protected String emailDisplay;

    /**
     * A null isLocalUser means the value has not been computed yet. Once set, it is kept for the
     * life of the object.
     */
    public boolean isLocalUser() {
        if(isLocalUser == null)
            isLocalUser = getUser() != null;
        return isLocalUser;
    }

    /**
     * A null lookup result is not kept, so each call repeats the query until a user is found.
     */
    protected DUserModel getUser(){
        if(user == null){
            user = DUserModel.getByEMail(address);
        }
        return user;
    }

    /**
     * For example, an empty personal name with an address that belongs to a local user shows that
     * user's name, and an address with no local user shows the address itself.
     */
    public String getEmailDisplay() {
        if(emailDisplay == null){
            if(TextUtils.isEmpty(personal)){
                if(isLocalUser()){
                    emailDisplay = getUser().getName();
                }
                else
                    emailDisplay = address;
            }
            else
                emailDisplay = personal;
        }
        return emailDisplay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }
}
