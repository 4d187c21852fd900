package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import java.util.Date;
import java.util.List;

/**
 * A cookie of the single sign-on session (name and domain are the key), stored in the LoginCookie table.
 */
public class DLoginCookieModel extends BaseModel {
    @PrimaryKey
    protected String name;
    @PrimaryKey
    protected String domain;
    protected String value;
    protected String path;
    protected Date expires;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public static List<DLoginCookieModel> getList() {
        return new Select().from(DLoginCookieModel.class).queryList();
    }

    public static void deleteAll() {
        new Delete().from(DLoginCookieModel.class).execute();
    }
}
