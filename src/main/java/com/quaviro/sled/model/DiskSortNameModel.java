/*
 * Holds the names and on/off flags for the disk's top-level categories, plus a list of
 * resource-library classes, and turns them into the ordered list of SortModel entries that
 * getSortModels returns. Each call builds a new list. Fixed categories come first, in private,
 * team, organization and open order, and each is added only when its flag is set. One entry per
 * class model follows. Every entry carries an int type taken from the constants declared here, so
 * callers can branch on the type instead of on the shown name.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sdk.disk.R;
import com.quaviro.sled.util.UITools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiskSortNameModel implements Serializable {
    /**
     * These values are what getSortModels stores in SortModel.type. NO_STATIC_TYPE marks the
     * entries built from publicListClassModels rather than from a fixed category.
     */
    public final static int STATIC_TYPE_PRIVATE = 0;
    public final static int STATIC_TYPE_TEAM = 1;
    public final static int STATIC_TYPE_ORG = 2;
    public final static int STATIC_TYPE_PUBLIC = 3;
    public static final int NO_STATIC_TYPE = 4;
    public static final int STATIC_TYPE_OPEN = 5;
    public static final int TYPE_MY_ATTENTION = 6;
    /**
     * These are custom category names. When one is null or empty, getSortModels uses a localized
     * default string in its place.
     */
    protected String privateName;
    protected String teamName;
    protected String orgName;
    protected String publicName;
    /**
     * getSortModels reads these flags to decide which fixed entries appear in the list.
     */
    protected boolean enabledTeam;
    protected boolean enabledOrg;
    protected boolean enabledPublic;
    protected boolean enableAttention;
    protected boolean enabledPrivate;
    protected boolean enableOpen; //开放目录
    /**
     * Each element becomes one NO_STATIC_TYPE entry at the end of the list built by getSortModels.
     */
    private List<PublicListClassModel> publicListClassModels;
    protected String title;//资源库标题,app分享时需要用到

    public String getPrivateName() {
        return privateName;
    }

    public void setPrivateName(String privateName) {
        this.privateName = privateName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public boolean isEnabledTeam() {
        return enabledTeam;
    }

    public void setEnabledTeam(boolean enabledTeam) {
        this.enabledTeam = enabledTeam;
    }

    public boolean isEnabledOrg() {
        return enabledOrg;
    }

    public void setEnabledOrg(boolean enabledOrg) {
        this.enabledOrg = enabledOrg;
    }

    public boolean isEnabledPublic() {
        return enabledPublic;
    }

    public void setEnabledPublic(boolean enabledPublic) {
        this.enabledPublic = enabledPublic;
    }

    public List<PublicListClassModel> getPublicListClassModels() {
        return publicListClassModels;
    }

    public void setPublicListClassModels(List<PublicListClassModel> publicListClassModels) {
        this.publicListClassModels = publicListClassModels;
    }

    /**
     * Builds a new list on every call, so changes made to a returned list do not affect later
     * calls. For example, with enabledPrivate and enabledTeam set and two class models, the result
     * has four entries: private (type 0), team (type 1), then both classes (type 4) in list order.
     */
    public ArrayList<SortModel> getSortModels() {
        ArrayList<SortModel> sortModels = new ArrayList<>();

        // The private entry is created before the flag check but is added only when enabledPrivate
        // holds.
        SortModel selfSortModel = new SortModel();
        if (enabledPrivate) {
            // An empty privateName gives the localized "personal" text, while a privateName of
            // "Mine" is shown as "Mine".
            selfSortModel.setName(TextUtils.isEmpty(privateName) ? UITools.getLocaleTextResource(R.string.personal) : privateName);
            selfSortModel.setType(DiskSortNameModel.STATIC_TYPE_PRIVATE);
            sortModels.add(selfSortModel);
        }

        if (enabledTeam) {
            SortModel teamSortModel = new SortModel();
            teamSortModel.setName(TextUtils.isEmpty(teamName) ? UITools.getLocaleTextResource(R.string.team) : teamName);
            teamSortModel.setType(DiskSortNameModel.STATIC_TYPE_TEAM);
            sortModels.add(teamSortModel);
        }

        if (enabledOrg) {
            SortModel orgSortModel = new SortModel();
            orgSortModel.setName(TextUtils.isEmpty(orgName) ? UITools.getLocaleTextResource(R.string._contact_tab_organization_text) : orgName);
            orgSortModel.setType(DiskSortNameModel.STATIC_TYPE_ORG);
            sortModels.add(orgSortModel);
        }
        // The open entry has no custom-name field, so it always shows the localized string.
        if(enableOpen){
            // 开放文库
            SortModel publicSortModel = new SortModel();
            publicSortModel.setName(UITools.getLocaleTextResource(R.string.open_document));
            publicSortModel.setType(DiskSortNameModel.STATIC_TYPE_OPEN);
            sortModels.add(publicSortModel);
        }
        enabledPublic = false;
        if (enabledPublic) {
            SortModel publicSortModel = new SortModel();
            publicSortModel.setName(TextUtils.isEmpty(publicName) ? UITools.getLocaleTextResource(R.string.resource_lib) : publicName);
            publicSortModel.setType(DiskSortNameModel.STATIC_TYPE_PUBLIC);
            sortModels.add(publicSortModel);
        }
        enableAttention = false;
        if(enableAttention){
            SortModel publicSortModel = new SortModel();
            publicSortModel.setName(UITools.getLocaleTextResource(R.string.str_microblog_my_attention));
            publicSortModel.setType(DiskSortNameModel.TYPE_MY_ATTENTION);
            sortModels.add(publicSortModel);
        }
        // 资源库的 分类
        if (publicListClassModels != null && publicListClassModels.size() > 0) {
            // Each class entry keeps the class id as classId and also holds a reference to its
            // source model, so a selection can be mapped back to that class. A null or empty list
            // adds nothing.
            for (int i = 0; i < publicListClassModels.size(); i++) {
                final PublicListClassModel publicListClassModel = publicListClassModels.get(i);
                final SortModel publicListClassSortModel = new SortModel();
                publicListClassSortModel.setType(DiskSortNameModel.NO_STATIC_TYPE);
                publicListClassSortModel.setName(publicListClassModel.getName());
                publicListClassSortModel.setClassId(publicListClassModel.getId());
                publicListClassSortModel.setPublicListClassModel(publicListClassModel);
                sortModels.add(publicListClassSortModel);
            }
        }
        return sortModels;
    }

    /**
     * The share title reads and writes the title field.
     */
    public String getShareWebPageTitle() {
        return title;
    }

    public void setShareWebPageTitle(String shareWebPageTitle) {
        this.title = shareWebPageTitle;
    }

    /**
     * One row of the category list. Its type is one of the DiskSortNameModel constants, and
     * classId and publicListClassModel are filled only for NO_STATIC_TYPE rows.
     */
    public static class SortModel implements Serializable {
        private String name;
        private int type;
        private String classId;
        private PublicListClassModel publicListClassModel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public PublicListClassModel getPublicListClassModel() {
            return publicListClassModel;
        }

        public void setPublicListClassModel(PublicListClassModel publicListClassModel) {
            this.publicListClassModel = publicListClassModel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SortModel sortModel = (SortModel) o;

            if (type != sortModel.type) return false;
            if (name != null && !name.equals(sortModel.name)) return false;
            return classId != null ? classId.equals(sortModel.classId) : true;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + type;
            if (classId != null) result = 31 * result + classId.hashCode();
            return result;
        }
    }
}
