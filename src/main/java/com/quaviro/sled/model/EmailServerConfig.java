/*
 * Stores mail server settings (receive and send host and port, kept as strings, plus an enabled
 * flag) as rows of the EmailServerConfig table. Static helpers look up a row by name, fetch the
 * enabled row, disable every row, or replace the whole table with one config.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

/**
 * 邮箱服务器配置
 */
@Table(name = "EmailServerConfig")
public class EmailServerConfig extends Model
{
    @Column(name = "emailName")
    public String emailName;        //邮件名

    @Column(name = "receiveHost")
    public String receiveHost;      //接收服务器

    @Column(name = "receivePort")
    public String receivePort;      //接收服务器端口

    @Column(name = "sendHost")
    public String sendHost;     //发送服务器

    @Column(name = "sendPort")
    public String sendPort;     //发送服务器端口

    @Column(name = "isEnabled")
    public boolean isEnabled;   //是否启用服务器

    /**
     * Uses LIKE, so % and _ in the name act as wildcards. executeSingle returns the first match,
     * or null when nothing matches.
     */
    public static EmailServerConfig getByServerName(String serverName)
    {
        return new Select()
                .from(EmailServerConfig.class)
                .where("emailName like ?", serverName)
                .executeSingle();
    }

    public static EmailServerConfig getConfig()
    {
        return new Select()
                .from(EmailServerConfig.class)
                .where("isEnabled =1")
                .executeSingle();
    }

    /**
     * Disables every row, so getConfig finds nothing until an enabled config is saved again.
     */
    public static void clean()
    {
        new Update(EmailServerConfig.class)
                .set("isEnabled =0")
                .execute();
    }

    /**
     * Deletes every row before saving, so afterwards the table holds only this config. Its
     * isEnabled value decides whether getConfig returns it.
     */
    public static void saveConfig(EmailServerConfig config)
    {
        new Delete().from(EmailServerConfig.class).execute();
        config.save();
    }

    public String getEmailName() {
        return emailName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    public String getReceiveHost() {
        return receiveHost;
    }

    public void setReceiveHost(String receiveHost) {
        this.receiveHost = receiveHost;
    }

    public String getReceivePort() {
        return receivePort;
    }

    public void setReceivePort(String receivePort) {
        this.receivePort = receivePort;
    }

    public String getSendHost() {
        return sendHost;
    }

    public void setSendHost(String sendHost) {
        this.sendHost = sendHost;
    }

    public String getSendPort() {
        return sendPort;
    }

    public void setSendPort(String sendPort) {
        this.sendPort = sendPort;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
