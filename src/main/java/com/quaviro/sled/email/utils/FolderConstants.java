/*
 * Supplies fixed lists of default folder names for two enterprise mail systems. FolderHelper
 * removes these names from a server's folder list so that only folders the user created remain.
 * Matching is by exact full name, so a default folder that the server names differently is kept as
 * a user folder.
 */
package com.quaviro.sled.email.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱辅助文件夹
 */
public class FolderConstants {
    /**
     * 企业邮箱默认的邮箱文件夹名称
     */
    public static List<String> getLanveVanDefaultFolders() {
        // A new list is built on each call, so callers may modify it without affecting later
        // calls.
        List<String> defaultFolders = new ArrayList<String>();
        defaultFolders.add("RSS 源");
        defaultFolders.add("便笺");
        defaultFolders.add("草稿");
        defaultFolders.add("发件箱");
        defaultFolders.add("垃圾箱");
        defaultFolders.add("垃圾邮件");
        defaultFolders.add("联系人");
        defaultFolders.add("任务");
        defaultFolders.add("日历");
        defaultFolders.add("日志");
        defaultFolders.add("INBOX");
        defaultFolders.add("同步问题");
        defaultFolders.add("已发送");
        defaultFolders.add("已发送邮件");
        defaultFolders.add("已删除邮件");
        return defaultFolders;
    }

    /**
     * 另一企业邮箱默认的邮箱文件夹名称
     */
    public static List<String> getYueXiuDefaultFolders() {
        // Differs from the first list: it has 日记 and lacks 垃圾箱, 日志 and 同步问题.
        List<String> defaultFolders = new ArrayList<String>();
        defaultFolders.add("RSS 源");
        defaultFolders.add("便笺");
        defaultFolders.add("草稿");
        defaultFolders.add("发件箱");
        defaultFolders.add("垃圾邮件");
        defaultFolders.add("联系人");
        defaultFolders.add("任务");
        defaultFolders.add("日记");
        defaultFolders.add("日历");
        defaultFolders.add("INBOX");
        defaultFolders.add("已发送");
        defaultFolders.add("已发送邮件");
        defaultFolders.add("已删除邮件");
        return defaultFolders;
    }
}
