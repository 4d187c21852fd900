/*
 * User principal contract: profile fields with getters and setters, the roles held, a property map
 * and a per-user state store. The authenticator compares getPassword with the encrypted input. The
 * authorizer caches permission lists in getData, and UserVariable reads values by getter or by
 * getProperty.
 */
package bingo.security.principal;

import bingo.security.cache.IUserState;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用户的接口
 */
public interface IUser {

    String getId();

    void setId(String userId);

    String getSex();

    void setSex(String sex);

    String getLoginId();

    void setLoginId(String loginId);

    /**
     * Must hold the password in the form encryptPassword produces, since validateUser compares
     * against it directly.
     */
    String getPassword();

    void setPassword(String password);

    Date getBirthday();

    void setBirthday(Date birthday);

    String getName();

    void setName(String name);

    String getMobilePhone();

    void setMobilePhone(String mobilePhone);

    String getEmail();

    void setEmail(String email);

    /**
     * Must not return null, since the authorizer reads and writes its permission caches here
     * without checking.
     */
    IUserState getData();

    List<? extends IRole> getRoles();

    void setRoles(List<? extends IRole> roles);

    Map<String, Object> getProperties();

    /**
     * Fallback for UserVariable when the user class has no matching public getter.
     */
    Object getProperty(String name);

}
