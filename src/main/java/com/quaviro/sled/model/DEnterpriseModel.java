package com.quaviro.sled.model;

import android.text.TextUtils;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import java.io.Serializable;

/**
 * An enterprise (company) of the directory, stored in the Enterprise table.
 */
public class DEnterpriseModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Number of users, as the server reports it; not stored.
     */
    protected int userCount;

    @PrimaryKey
    protected String eCode;
    protected String shortName;
    protected String introduction;
    protected String name;
    protected String contactName;
    protected String ownerId;
    protected String ownerName;
    protected String managersName;
    protected String managersId;
    protected String industry;
    protected String scale;
    protected String address;
    protected String phone;
    protected String mail;
    protected String logo;
    protected String diskServiceUrl;
    protected String indiviConfig;

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getManagersName() {
        return managersName;
    }

    public void setManagersName(String managersName) {
        this.managersName = managersName;
    }

    public String getManagersId() {
        return managersId;
    }

    public void setManagersId(String managersId) {
        this.managersId = managersId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDiskServiceUrl() {
        return diskServiceUrl;
    }

    public void setDiskServiceUrl(String diskServiceUrl) {
        this.diskServiceUrl = diskServiceUrl;
    }

    public String getIndiviConfig() {
        return indiviConfig;
    }

    public void setIndiviConfig(String indiviConfig) {
        this.indiviConfig = indiviConfig;
    }

    public int getUserCount() {
        return userCount;
    }

    public static DEnterpriseModel getEnterpriseByECode(String eCode) {
        if (TextUtils.isEmpty(eCode))
            return null;
        return new Select().from(DEnterpriseModel.class).where(DEnterpriseModel_Table.eCode.eq(eCode)).querySingle();
    }
}
