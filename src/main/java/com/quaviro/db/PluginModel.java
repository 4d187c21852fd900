/*
 * Stores a downloadable plugin record and offers static queries over the plugin table: all plugins
 * by name, an existence check, an exact code and version lookup, and the latest version of a code.
 * toEntryInfo turns a record into launch data by choosing an engine from the stored type, falling
 * back to the stored entry point, and pointing the bundle path at the record's install directory.
 * The nested PluginType maps stored type numbers and names to plugin kinds.
 */
package com.quaviro.db;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginZipInstaller;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PluginModel extends BaseModel implements Serializable {
    protected String code;

    protected String name;

    protected String versionCode;

    protected int nativeVersionNum;

    protected String nativeCode;

    // PluginType 类型
    protected int type;

    protected String entryPoint;

    protected String downloadUrl;

    public static List<PluginModel> getList() {
        // The true argument orders the rows by name in ascending order.
        return new Select().from(PluginModel.class)
                .orderBy(PluginModel_Table.name,true)
                .queryList();
    }

    public static boolean isExists(String pCode){
        long count=new Select(Method.count())
                .from(PluginModel.class)
                .where(PluginModel_Table.code.eq(pCode))
                .count();
        return count>0;
    }

    /**
     * Both the code and the exact versionCode string must match, so "1.0" and "1.00" count as
     * different versions here.
     */
    public static PluginModel getByCode(String pCode,String pVersionCode) {
        PluginModel model=new Select()
                .from(PluginModel.class)
                .where(PluginModel_Table.code.eq(pCode))
                .and(PluginModel_Table.versionCode.eq(pVersionCode))
                .querySingle();
        return model;
    }
    public static PluginModel getLatestByCode(String pCode) {
        // versionCode is a string, so versions are compared part by part, numerically where both parts are digits.
        // Returns null when the code has no rows.
        List<PluginModel> models=new Select()
                .from(PluginModel.class)
                .where(PluginModel_Table.code.eq(pCode))
                .queryList();
        PluginModel model=null;
        // Only a strictly greater version replaces the current choice, so if two rows compare
        // equal the first one returned is kept.
        for (PluginModel m : models) {
            if (model == null || compareVersions(m.versionCode, model.versionCode) > 0) {
                model = m;
            }
        }
        return model;
    }

    /**
     * Missing parts count as "0", so "1" equals "1.0". A null string has no parts, so null equals
     * "0". Digit-only parts compare as BigInteger, so "1.10" is newer than "1.9" because 10 > 9,
     * and a part too long for an int cannot overflow. Any other pair of parts compares as plain
     * strings, so "1.a" is older than "1.b".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c = sa.matches("\\d+") && sb.matches("\\d+")
                    ? new java.math.BigInteger(sa).compareTo(new java.math.BigInteger(sb))
                    : sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
    public EntryInfo toEntryInfo(String entryPointI, Map<String,Object> args) {
        // A null or empty argument means the stored entryPoint is used instead.
        if (TextUtils.isEmpty(entryPointI)) {entryPointI = entryPoint;}
        EntryInfo info = new EntryInfo();
        PluginType pluginType = PluginType.fromType(type);
        // fromType returns null for an unknown type, and then no engine is set.
        // apk is not listed, so no engine is set for it.
        if (pluginType != null) switch (pluginType) {
            case weex:
                info.setEngine(EntryInfo.Engine.weex);
                break;
            case cordova:
                info.setEngine(EntryInfo.Engine.cordova);
                break;
            case cordova260:
                info.setEngine(EntryInfo.Engine.cordova260);
                break;
        }
        info.setEntryPoint(entryPointI);
        info.setBundlePath("file://" + new PluginZipInstaller(this).getInstallDir().getAbsolutePath());
        info.combineArguments(args);
        return info;
    }

    public PluginType getPluginType() {
        return PluginType.fromType(type);
    }

    public String downloadDescription(int progress) {
        // %% prints a literal percent sign, so the plugin name is followed by the progress number
        // and "%".
        return String.format("正在下载插件 %s:%s%%",getName(),progress);
    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeCode() {
        return nativeCode;
    }

    public void setNativeCode(String nativeCode) {
        this.nativeCode = nativeCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getNativeVersionNum() {
        return nativeVersionNum;
    }

    public void setNativeVersionNum(int nativeVersionNum) {
        this.nativeVersionNum = nativeVersionNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     插件类型, value 为存储的 type 值:
     1	cordova260
     2	cordova
     3	weex
     4	apk
     */
    public static enum PluginType {
        cordova260(1),
        cordova(2),
        weex(3),
        apk(4);

        public int value;

        PluginType(int value) {
            this.value = value;
        }

        /**
         * Scans every constant for a matching stored number. For example, 3 gives weex, and 0 or 5
         * gives null.
         */
        public static PluginType fromType(int value) {
            for (PluginType type : PluginType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Matches the exact constant name, case included. For example, "weex" gives weex, but
         * "Weex" gives null.
         */
        public static PluginType fromType(String value) {
            for (PluginType type : PluginType.values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
