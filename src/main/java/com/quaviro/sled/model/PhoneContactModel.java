/*
 * Holds a phone contact's name, mobile number and the pinyin spelling of the name. It offers a
 * substring search over those three fields and a case-insensitive identity built from name and
 * mobile.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.util.StringUtil;

import java.io.Serializable;

public class PhoneContactModel implements Serializable {
    protected String name;

    protected String mobile;

    protected String namePinYin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    /**
     * The fields are lowercased here but value is not, so callers must pass an already lowercased
     * query. Fields are tried in the order name, mobile, pinyin, and the first hit returns true.
     */
    public boolean match(String value) {
        if (null != name && name.toLowerCase().contains(value)) {
            return true;
        } else if (null != mobile && mobile.toLowerCase().contains(value)) {
            return true;
        } else if (null != namePinYin && namePinYin.toLowerCase().contains(value)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PhoneContactModel))
            return false;

        PhoneContactModel other = (PhoneContactModel) obj;
        // Contacts count as the same when name and mobile both match ignoring case. namePinYin is
        // not compared. hashCode follows the same rule.
        return (StringUtil.isEqualsNoCaseEmptyOrNull(name, other.name)
                && StringUtil.isEqualsNoCaseEmptyOrNull(mobile, other.mobile));
    }

    @Override
    public int hashCode() {
        // Combines the two case-folded hashes the way String.hashCode combines characters, so
        // contacts that differ only in letter case hash alike.
        return 31 * noCaseHash(name) + noCaseHash(mobile);
    }

    private static int noCaseHash(String s) {
        int h = 0;
        if (null != s) {
            for (int i = 0; i < s.length(); i++) {
                // Each char is folded up and then down, so Ab and aB both give 97, then 31*97+98 =
                // 3105. Null and empty strings both hash to 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
        }
        return h;
    }
}
