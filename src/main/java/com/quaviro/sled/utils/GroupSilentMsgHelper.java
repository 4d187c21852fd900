/*
 * Builds the localized text for group mute events and decides, from locally cached group and mute
 * records, whether the logged-in user may post in a group. An instance holds one mute event.
 * getText branches on cmd: 15 is an all-members toggle read through silentStatus, and 14 is a
 * per-member change read through users and silentOperation. The static checks all go through the
 * private canSendMsg, which returns a three-slot array: the verdict plus the mute and group
 * records it looked up. canSendMsgInMsgApi reuses those records to tell an active mute from an
 * expired one. notifyGroupSilent writes a mute record and sends a local broadcast carrying the
 * group id.
 */
package com.quaviro.sled.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组禁言功能相关辅助类
 */
public class GroupSilentMsgHelper {

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public Operater getOperater() {
        return operater;
    }

    public void setOperater(Operater operater) {
        this.operater = operater;
    }

    /**
     * Only the value 1 counts as muted for isSilent; getText treats 0 as the all-members mute
     * being switched off.
     */
    private int silentStatus;
    private GroupSilentMsgHelper.Operater operater;

    /**
     * getText handles only 15 and 14; for any other value it returns null.
     */
    private int cmd;
    /**
     * Members affected by a cmd 14 event. A null list is treated as empty by containsUser and
     * getText.
     */
    private List<SelectorModel> users;
    /**
     * Code that selects among the per-member messages in getText. Any value other than 2, 3, 4, 5,
     * 0, -1 or -2 keeps the default five-minute text.
     */
    private int silentOperation;

    public List<SelectorModel> getUsers() {
        return users;
    }

    public void setUsers(List<SelectorModel> users) {
        this.users = users;
    }

    public boolean isSilent() {
        return silentStatus == 1;
    }

    public int getSilentOperation() {
        return silentOperation;
    }

    public void setSilentOperation(int silentOperation) {
        this.silentOperation = silentOperation;
    }

    /**
     * Matches by id only and skips null entries. A null or empty list, or an empty userId, gives
     * false.
     */
    public boolean containsUser(String userId) {
        if(users == null || users.isEmpty() || TextUtils.isEmpty(userId)){
            return false;
        }
        for(SelectorModel item : users){
            if(item != null && userId.equals(item.getId())){
                return true;
            }
        }
        return false;
    }

    private static class Operater {
        private String id;
        private String name;
    }

    /**
     * 获取状态描述信息
     *
     * @return
     */
    public String getText() {
        String mString = null;
        if (this.cmd == 15) {
            mString = UITools.getLocaleTextResource(R.string.group_has_enabled_all_members_silence);
            // Only exactly 0 switches to the disabled text; any other status keeps the enabled
            // text.
            if (silentStatus == 0) {
                mString = UITools.getLocaleTextResource(R.string.group_has_disabled_all_members_silence);
            }
        } else if (this.cmd == 14) {

            // A cmd 14 event with no members yields null, not an empty sentence.
            if(users == null || users.isEmpty()){
                return null;
            }

            StringBuilder sb = new StringBuilder();
            // When the only affected member is the logged-in user, a second-person string is used
            // as-is, with no names formatted into it.
            if (users.size() == 1 && ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(users.get(0).getId())) {
                mString = UITools.getLocaleTextResource(R.string.you_has_been_silenced_for_five_min_s);
                if (this.silentOperation == 2) {
                    mString = UITools.getLocaleTextResource(R.string.you_has_been_silenced_for_one_hour_s);
                } else if (this.silentOperation == 3) {
                    mString = UITools.getLocaleTextResource(R.string.you_has_been_silenced_for_one_day_s);
                } else if (this.silentOperation == 4) {
                    mString = UITools.getLocaleTextResource(R.string.you_has_been_silenced_for_seven_days);
                } else if (this.silentOperation == 5) {
                    mString = UITools.getLocaleTextResource(R.string.you_has_been_silenced_for_thirty_day_s);
                } else if (this.silentOperation == 0) {
                    mString = UITools.getLocaleTextResource(R.string.you_released_to_speak);
                } else if (this.silentOperation == -1) {
                    mString = UITools.getLocaleTextResource(R.string.you_are_disqualified_from_speaking_as_a_member);
                } else if (this.silentOperation == -2) {
                    mString = UITools.getLocaleTextResource(R.string.you_are_designated_as_a_speakable_member);
                }
            } else {
                // Third-person templates carry a placeholder that is filled with the joined names
                // at the String.format below.
                mString = UITools.getLocaleTextResource(R.string.who_has_been_silenced_for_five_min_s);
                if (this.silentOperation == 2) {
                    mString = UITools.getLocaleTextResource(R.string.who_has_been_silenced_for_one_hour_s);
                } else if (this.silentOperation == 3) {
                    mString = UITools.getLocaleTextResource(R.string.who_has_been_silenced_for_one_day_s);
                } else if (this.silentOperation == 4) {
                    mString = UITools.getLocaleTextResource(R.string.who_has_been_silenced_for_seven_days);
                } else if (this.silentOperation == 5) {
                    mString = UITools.getLocaleTextResource(R.string.who_has_been_silenced_for_thirty_day_s);
                } else if (this.silentOperation == 0) {
                    mString = UITools.getLocaleTextResource(R.string.who_released_to_speak);
                } else if (this.silentOperation == -1) {
                    mString = UITools.getLocaleTextResource(R.string.who_are_disqualified_from_speaking_as_a_member);
                } else if (this.silentOperation == -2) {
                    mString = UITools.getLocaleTextResource(R.string.who_are_designated_as_a_speakable_member);
                }
                // The list is copied so that removing the logged-in user below leaves the users
                // field untouched.
                List<SelectorModel> tempUsers = new ArrayList<>();
                tempUsers.addAll(users);
                SelectorModel self = null;
                // Finds the first entry whose id equals the login id; only that one entry is
                // removed.
                for(int i = 0 ; i < tempUsers.size(); i ++){
                    if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(tempUsers.get(i).getId())){
                        self = tempUsers.get(i);
                        break;
                    }
                }
                if(self != null){
                    tempUsers.remove(self);
                    // The logged-in user is written as the localized "you" plus "and", placed
                    // before the other names.
                    sb.append(UITools.getLocaleTextResource(R.string.you)).append(UITools.getLocaleTextResource(R.string.and));
                }
                // Joins the remaining names with 、 between them. For example, A, B, C gives
                // "A、B、C", and a single name gets no separator.
                for(int i = 0; i < tempUsers.size(); i ++){
                    sb.append(tempUsers.get(i).getName());
                    if(tempUsers.size() > 1 && i != tempUsers.size() - 1){
                        sb.append("、");
                    }
                }
                // Example: users [self, Bob] gives sb = you + and + "Bob", which is substituted
                // into the chosen template.
                mString = String.format(mString, sb.toString());
            }
        }
        return mString;
    }

    /**
     * 是否为群组禁言
     *
     * @param groupId
     * @return
     */
    public static boolean isSilentGroup(String groupId) {
        // True only when the group is cached, its all-mute flag is set and no mute record exists
        // for it. Any cached mute record makes this false, and admin or owner status is not
        // checked here.
        DGroupModel group = DGroupModel.getById(groupId);
        if (group == null) {
            return false;
        }
        DGroupSilentModel mGroupSilentModel = DGroupSilentModel.getById(groupId);
        if (group.isAllMute() && mGroupSilentModel == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据本地缓存判断禁言结果
     * @param groupId
     * @return
     */
    public static SilentResult canSendMsgInMsgApi(String groupId){
        // A false verdict from canSendMsg is final: SILENTING is returned without looking at the
        // records.
        Object[] result = canSendMsg(groupId);
        if(Boolean.FALSE.equals(result[0])){
            return SilentResult.SILENTING;
        }

        DGroupSilentModel sildeModel = (DGroupSilentModel)result[1];
        DGroupModel group = (DGroupModel)result[2];

        // With no mute record, only the group's all-mute flag and the user's admin or owner role
        // decide the result.
        if(sildeModel == null){
            if(group == null || !group.isAllMute()){
                return SilentResult.NO_SILENT;
            }
            String userid = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            if(group.isAdmin(userid) || group.isOwner(userid)){
                return SilentResult.NO_SILENT;
            }
            return SilentResult.SILENTING;
        }

        // Reached only when a record exists and passed the local expiry check; the record itself
        // then decides for the logged-in user.
        boolean checkOnDBResult = sildeModel.canSendMsg(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        if(!checkOnDBResult){
            // When the record refuses and both expiry fields are positive, the expire time picks
            // the result. Example: notifyGroupSilent stores 1 in both fields; 1 is earlier than
            // now, so the result is SILENT_ON_TIME_OUT.
            if(sildeModel.getSilentExpireTime()>0 && sildeModel.getSilentExpireIn() > 0){
                if(sildeModel.getSilentExpireTime() > System.currentTimeMillis()){  //还在禁言期内
                    return SilentResult.SILENTING;
                }else{//禁言时间已到期
                    return SilentResult.SILENT_ON_TIME_OUT;
                }
            }
            // A refusal without positive expiry fields counts as an ongoing mute.
            return SilentResult.SILENTING;
        }else{
            return SilentResult.NO_SILENT;
        }
    }

    /**
     * 优先本地时间 根据本地缓存结果判断是否可以发送消息
     *
     * @param groupId
     * @return true:可以发送;false:不可发送
     */
    public static boolean canSendMsgInLocalTime(String groupId) {
        // Slot 0 is always filled with a Boolean by canSendMsg, so the unboxing has a value.
        return (Boolean) canSendMsg(groupId)[0];
    }

    /**
     * 优先本地时间 根据本地缓存判断是否可以发送消息
     *
     * @param groupId
     * @return [Boolean,DGroupSilentModel,DGroupModel]
     * 第一个元素：true:可以发送;false:不可发送
     * 第二个元素：查询到群组禁言缓存数据
     * 第三个元素：查询到群组缓存数据
     */
    private static Object[] canSendMsg(String groupId) {

        // Defaults to allowed with both records absent; every early return keeps whatever slots
        // are filled so far.
        Object[] retVal = new Object[3];
        retVal[0] = true;
        retVal[1] = null;
        retVal[2] = null;

        // An empty group id is allowed without any cache lookup.
        if (TextUtils.isEmpty(groupId)) {
            return retVal;
        }

        // Both lookups happen before the null check so that callers receive the mute record even
        // when the group is not cached.
        DGroupSilentModel sildeModel = DGroupSilentModel.getById(groupId);
        DGroupModel group = DGroupModel.getById(groupId);

        retVal[1] = sildeModel;
        retVal[2] = group;

        //群在本地不存在，可以发消息
        if (group == null) {
            return retVal;
        }
        String userid = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        //本地没有禁言记录
        if (sildeModel == null) {

            //管理员及群主不受全员禁言影响
            if (group.isAllMute()) {
                // Under all-member mute, only admins and owners of the group get true.
                retVal[0] = group.isAdmin(userid) || group.isOwner(userid);
            } else {
                retVal[0] = true;
            }

            return retVal;
        }

        //禁言时间未到期，不可发送
        if (sildeModel.getSilentExpireTime() > 0 && System.currentTimeMillis() < sildeModel.getSilentExpireTime()) {
            retVal[0] = false;
            return retVal;
        }

        //不在本地禁言期内，可以发送
        retVal[0] = true;

        return retVal;
    }


    /**
     * 获取禁言中不可发送消息的提示文本
     *
     * @param selectorModels
     * @return
     */
    public static String getSilentMsgText(List<SelectorModel> selectorModels) {
        // Returns null for a null or empty list.
        if (selectorModels == null || selectorModels.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selectorModels.size(); i++) {
            SelectorModel selectorModel = selectorModels.get(i);
            names.add(selectorModel.getName());
            // Caps the list at 50 names; for example, 60 models produce only the first 50 names,
            // joined with 、 into the template.
            if (names.size() >= 50) {
                break;
            }
        }
        return String.format(UITools.getLocaleTextResource(R.string.s_groups_muteing_can_not_send_msg), ArrayUtil.join(names, "、"));
    }


    /**
     * 保存禁言记录并广播群组禁言状态变更
     *
     * @param groupId
     */
    public static void notifyGroupSilent(String groupId,boolean isSilement) {

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        DGroupSilentModel sildeModel = DGroupSilentModel.getById(groupId);

        // A missing record is created, so calling this always leaves a saved record for the group.
        if (sildeModel == null) {
            sildeModel = new DGroupSilentModel();
        }

        // The status is set only when muting. Passing false leaves the existing status, or a new
        // model's default, unchanged.
        if (isSilement){
            sildeModel.setGroupSilentStatus(1);
        }
        sildeModel.setGroupId(groupId);
        sildeModel.setLocalTime(System.currentTimeMillis());
        // Both expiry fields are set to 1, a positive time already in the past. canSendMsg
        // therefore passes the local expiry check, and a refusal by the record becomes
        // SILENT_ON_TIME_OUT in canSendMsgInMsgApi.
        sildeModel.setSilentExpireIn(1);
        sildeModel.setSilentExpireTime(1);

        sildeModel.save();

        // Receivers identify the affected group through the "groupId" extra.
        Intent intent = new Intent(CommonStatic.ACTION_GROUP_SILENT_STATUS_CHANGE);
        intent.putExtra("groupId", groupId);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * 禁言结果
     */
    public enum SilentResult {
        NO_SILENT, //未被禁言
        SILENTING, //禁言中
        SILENT_ON_TIME_OUT //禁言超时

        /**
         * SILENT_ON_TIME_OUT 仅在本地禁言记录不允许发送，且
         * SilentExpireTime>0&&SilentExpireIn>0&&SilentExpireTime<=System.currentTimeMillis() 时返回
         */

    }
}
