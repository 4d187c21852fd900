/*
 * Checks a login by loading the user from the injected user store and comparing MD5.encrypt of the
 * given password with the password the store holds. Unknown login ids are logged and rejected
 * without any password work.
 */
package bingo.security.authentication;

import bingo.security.principal.IUser;
import bingo.security.store.IUserStore;
import bingo.security.utils.MD5;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过账号、密码验证用户
 */
public class SecurityAuthenticator implements ISecurityAuthenticator {

    private static final Logger log = LoggerFactory.getLogger(SecurityAuthenticator.class);

    /**
     * Must be set before validateUser runs; it is read through getUserStore, so a subclass can
     * override that getter instead.
     */
    protected IUserStore userStore;

    @Override
    public boolean validateUser(String userId, String pwd) {
        IUser user = getUserStore().getUserLoginInfo(userId);
        if (user == null) {
            log.info("User Not Found,LoginId='{}'", userId);
            return false;
        } else {
            log.debug("User Found,LoginId='{}'", userId);
            // The comparison is on encrypted text, so the store must hold passwords in the same
            // form encryptPassword returns.
            return encryptPassword(pwd).equals(user.getPassword());
        }
    }

    @Override
    public String encryptPassword(String password) {
        return MD5.encrypt(password);
    }

    public IUserStore getUserStore() {
        return userStore;
    }

    public void setUserStore(IUserStore userStore) {
        this.userStore = userStore;
    }


}
