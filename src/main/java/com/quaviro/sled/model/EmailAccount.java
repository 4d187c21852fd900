/*
 * Stores one mail account per row (address, password, login flag, owning app user id, sender
 * nickname and signature) through ActiveAndroid. The static queries limit results to the user id
 * that the auth API's login info reports, except getLastEmailAccount. setLoginAccount and
 * updateLoginState both clear the login flag on every row before setting it on one, so afterwards
 * at most one row is flagged as logged in. A single static listener is told about logins, but only
 * updateLoginState calls it.
 */
package com.quaviro.sled.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.module.ModuleApiManager;

import java.io.Serializable;
import java.util.List;

/**
 * 邮箱账号表
 */
@Table(name = "EmailAccount")
public class EmailAccount extends Model implements Serializable {

    /**
     * Called after updateLoginState has saved the newly logged-in row.
     */
    public interface ILoginChangeListenner{
        public void onLoginChange();
    }
    /**
     * One process-wide slot, so a new registration replaces the previous listener.
     */
    private static ILoginChangeListenner loginChangeListenner;

    // 邮箱名称
    @Column(name = "userName")
    public String userName;
    // 邮箱密码
    @Column(name = "passWord")
    public String passWord;
    // 是否登录
    @Column(name = "isLogin")
    public boolean isLogin;
    // 所属用户id
    @Column(name = "belongUserId")
    public String belongUserId;
    // 发送时昵称
    @Column(name = "senderName")
    public String senderName;
    // 邮箱签名
    @Column(name = "signed")
    public String signed;

    public EmailAccount() {
    }

    /**
     * Writes the row at once with save(), so any other fields changed in memory are persisted as
     * well.
     */
    public void unLogin() {
        this.isLogin = false;
        save();
    }

    /**
     * Messages are matched on EmailMessageModel's emailAccount column equal to this userName, not
     * on the owning user id.
     */
    public List<EmailMessageModel> getAllEmail() {
        return new Select()
            .from(EmailMessageModel.class)
            .where("emailAccount=?", userName)
            .execute();
    }

    /**
     * Takes the first row of an unfiltered query across all app users and returns its userName, or
     * null when the table is empty.
     */
    public static String getLastEmailAccount() {
        List<EmailAccount> accounts = new Select()
            .from(EmailAccount.class)
            .execute();
        if(accounts == null || accounts.isEmpty()){
            return null;
        }
        return accounts.get(0).getUserName();
    }

    /**
     * Only accounts whose belongUserId equals the current auth user's id are returned.
     */
    public static List<EmailAccount> getAllAccount() {
        return new Select()
            .from(EmailAccount.class)
            .where("belongUserId=?", ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
            .execute();

    }
    /**
     * Returns the first row matching both the address and the current user, or null when none
     * matches.
     */
    public static EmailAccount getAccountByEmail(String email) {
        List<EmailAccount> list = new Select()
            .from(EmailAccount.class)
            .where("userName=? AND belongUserId=?", email, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
            .execute();
        return list != null && list.size() != 0 ? list.get(0) : null;
    }

    /**
     * ActiveAndroid stores booleans as integers, so the login flag is matched with 1.
     */
    public static EmailAccount getLoginAccount() {
        List<EmailAccount> list = new Select()
            .from(EmailAccount.class)
            .where("isLogin=? AND belongUserId=?", 1, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
            .execute();
        return list != null && list.size() != 0 ? list.get(0) : null;
    }

    /**
     * In one transaction, clears isLogin on all rows of every user, then flags the current user's
     * account for loginUser and records it in LoginEnvironment. If no such account exists, the
     * table is left with no logged-in row and LoginEnvironment is untouched. The listener is not
     * called.
     */
    public static void setLoginAccount(String loginUser) {
        ActiveAndroid.beginTransaction();
        new Update(EmailAccount.class)
            .set("isLogin=0")
            .execute();
        EmailAccount loginAccout = getAccountByEmail(loginUser);
        if(loginAccout != null){
            loginAccout.isLogin = true;
            loginAccout.save();
            LoginEnvironment.getInstance().setcurrentLoginUser(loginUser);
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Upserts the login: clears every flag, reuses the current user's row for loginUser or creates
     * one, then overwrites the owner, password and name and sets the flag. Unlike setLoginAccount,
     * it runs without a transaction, does not touch LoginEnvironment and notifies the listener.
     */
    public static void updateLoginState(String loginUser, String passWord){
        new Update(EmailAccount.class)
        .set("isLogin=0")
        .execute();
        EmailAccount loginAccout = getAccountByEmail(loginUser);
        String belLoginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        if(loginAccout == null){
            loginAccout = new EmailAccount();
        }
        loginAccout.isLogin = true;
        loginAccout.belongUserId = belLoginUserId;
        loginAccout.passWord = passWord;
        loginAccout.userName = loginUser;
        loginAccout.save();
        if(loginChangeListenner != null){
            loginChangeListenner.onLoginChange();
        }
    }




    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getBelongUserId() {
        return belongUserId;
    }

    public void setBelongUserId(String belongUserId) {
        this.belongUserId = belongUserId;
    }

    /**
     * Passing null stops notifications, because updateLoginState checks the listener for null.
     */
    public static void setOnLoginChangeListnner(ILoginChangeListenner listnner) {
        loginChangeListenner = listnner;
    }

    public static ILoginChangeListenner getOnLoginChangeListnner(){
        return loginChangeListenner;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSigned() {
        return signed;
    }

    public void setSigned(String signed) {
        this.signed = signed;
    }
}
