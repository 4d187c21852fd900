package com.quaviro.contact.selector;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;

import java.io.Serializable;
import java.util.Map;

/**
 * One selectable item of the contact selector: its id, name and talk-with type (IContactApi.TYPE_*),
 * the company it belongs to, and the model it was made from (raw). Two items are the same when their
 * type and id agree.
 */
public class SelectorModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Talk-with type of an enterprise (CommonStatic.TALK_WITH_TYPE_ENTERPRISE). */
    public static final int TYPE_ENTERPRISE = 101;

    protected String id;
    protected String name;
    protected int talkWithType;
    protected String eCode;
    protected Object raw;

    public SelectorModel() {
    }

    public SelectorModel(String id, String name, int talkWithType) {
        this.id = id;
        this.name = name;
        this.talkWithType = talkWithType;
    }

    /**
     * Takes id, name, type and company from a user, group, organisation, service account, enterprise or
     * chat conversation, or from a map with the keys id, name, type (and eCode); raw keeps the object.
     */
    public SelectorModel(Object raw) {
        this.raw = raw;
        if (raw instanceof DUserModel) {
            DUserModel user = (DUserModel) raw;
            set(user.getUserId(), user.getName(), IContactApi.TYPE_USER, user.getECode());
        } else if (raw instanceof DGroupModel) {
            DGroupModel group = (DGroupModel) raw;
            set(group.getGroupId(), group.getName(), IContactApi.TYPE_GROUP, group.getECode());
        } else if (raw instanceof DOrganizationModel) {
            DOrganizationModel org = (DOrganizationModel) raw;
            set(org.getOrgId(), org.getName(), IContactApi.TYPE_ORGANIZATION, null);
        } else if (raw instanceof DAccountModel) {
            DAccountModel account = (DAccountModel) raw;
            set(account.getAccountId(), account.getName(), IContactApi.TYPE_ACCOUNT, account.getECode());
        } else if (raw instanceof DEnterpriseModel) {
            DEnterpriseModel enterprise = (DEnterpriseModel) raw;
            set(enterprise.getECode(), enterprise.getName(), TYPE_ENTERPRISE, enterprise.getECode());
        } else if (raw instanceof CheckChatConversationModel) {
            DChatConversationModel chat = ((CheckChatConversationModel) raw).getChatConversationModel();
            if (chat != null)
                set(chat.getTalkWithId(), chat.getMessageModel() == null ? null : chat.getMessageModel().getTalkWithName(), chat.getTalkWithType(), null);
        } else if (raw instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) raw;
            Object type = map.get("type");
            set(string(map.get("id")), string(map.get("name")),
                    type instanceof Number ? ((Number) type).intValue() : type != null ? Integer.parseInt(type.toString()) : 0,
                    string(map.get("eCode")));
        }
    }

    protected void set(String id, String name, int talkWithType, String eCode) {
        this.id = id;
        this.name = name;
        this.talkWithType = talkWithType;
        this.eCode = eCode;
    }

    static String string(Object value) {
        return value == null ? null : value.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public Object getRaw() {
        return raw;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SelectorModel))
            return false;
        SelectorModel other = (SelectorModel) obj;
        return other.talkWithType == talkWithType && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return talkWithType * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return name;
    }
}
