/*
 * Turns group control messages into chat notices and local state changes. onProcess hands off to
 * processCommon first and sends only control messages to processGroupCtr. That method wraps
 * processGroupCtrCore, which reads the integer "cmd" from the JSON content and switches on it.
 * Each branch writes a display keyword and may delete or update local group, invite and
 * location-share records, broadcast a group change, or start a delayed background sync. The
 * branches that run to the end then mark the message read, save it and update its visibility. The
 * helper classes share no state; each sync helper starts its own thread.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LocationShare.LocationShareHelper;
import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.dao.MessageOperateApi;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和群组有关的APN
 */
public class GroupProcessor extends ProcessorBase {

	private final String Tag;

	public GroupProcessor(Context context) {
		super(context);
		Tag = "GroupProcessor";
	}

	/**
	 * Returns false on both paths. If processCommon reports the message as handled, the group
	 * handling and the base processing are both skipped.
	 */
	@Override
	public boolean onProcess(DMessageModel msg) {
		if(processCommon(mContext, msg))
			return false;
		// 0 为控制消息
		if(msg.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL)
			processGroupCtr(mContext, msg);
		super.onProcess(msg);
		return false;
	}

	/**
	 * Any exception from the core, such as content that is not JSON or has no "cmd", is caught
	 * here. The raw content then becomes the keyword, the message is saved and true is returned.
	 * The read flag and the visibility update in the core's tail do not run on this path.
	 */
	public static boolean processGroupCtr(Context context, DMessageModel msg) {
		try {
			LogPrint.debug("ctrl msg content: " + msg.getContent());
			return processGroupCtrCore(context, msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.setKeyword(msg.getContent());
			msg.save();
			return true;
		}
	}

	/**
	 * Returns whether the notice should be shown. Branches that return early skip the common tail
	 * (setRead, save, visibility update). Every other branch falls through to that tail, so it is
	 * the only place the core saves the message.
	 */
	public static boolean processGroupCtrCore(Context context, DMessageModel msg) throws Exception {
		JSONObject json = new JSONObject(msg.getContent());
		int cmd = json.getInt("cmd");
		String loginUserId;
		try {
			// Any failure along the auth-API chain falls back to the user id kept in shared
			// preferences.
			loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
		} catch (Exception e) {
			e.printStackTrace();
			loginUserId = SharedPrefManager.getInstance(context).getLoginUserId();
		}
		// Normalised to empty so that the many loginUserId.equals(...) calls below always have a
		// non-null receiver.
		if(loginUserId == null) loginUserId = "";
		// Starts as visible. Commands that only trigger syncs or housekeeping switch it to false.
		boolean isVisible = true;
		Intent intent;
		switch (cmd) {
		// Join notice. "params" holds the users who have joined and "toJoinUsers" the users still
		// waiting. "joinType" selects which text is built.
		case 0://
		{
			msg.setKeyword("");
			StringBuilder text = new StringBuilder();
			String fromName = msg.getFromName();
			if(msg.getFromId().equals(loginUserId))
				fromName = UITools.getLocaleTextResource(R.string.you);
			String joinedUsersString = JsonUtil.getString(json, "params");
			String toJoinUsersString = JsonUtil.getString(json, "toJoinUsers");
			// When "joinType" is absent it is inferred from "params". One entry whose raw JSON
			// text contains the sender id gives 1; anything else gives 0. For example,
			// [{"user_id":"u7",...}] sent by u7 gives 1. The check is a substring match on the
			// whole string, not a field comparison.
			Integer joinType = JsonUtil.getInteger(json, "joinType", null);
			if(joinType == null && joinedUsersString != null) {
				JSONArray joinedUsers = new JSONArray(joinedUsersString);
				if(joinedUsers.length() == 1 && joinedUsersString.contains(msg.getFromId()))
					joinType = 1;
				else
					joinType = 0;
			}
			// Reached when both "joinType" and "params" are absent; the notice is then built by
			// the list branch below.
			if(joinType == null) joinType = 0;
			// Types 3 and 2 read only the first element of "params". An empty or missing array
			// throws, and the wrapper's fallback then applies.
			if(joinType == 3) {
				JSONObject user = new JSONArray(joinedUsersString).getJSONObject(0);
				String receiverId = user.getString("user_id");
				String receiverName = user.getString("user_name");
				if(receiverId.equals(loginUserId)) {
					text.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
				} else {
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.__joined_group_by_code), receiverName));
				}
			} else if(joinType == 2) {
				JSONObject user = new JSONArray(joinedUsersString).getJSONObject(0);
				String receiverId = user.getString("user_id");
				String receiverName = user.getString("user_name");
				// Three viewpoints: the sender gets a text naming the receiver, the receiver gets
				// their own text, and everyone else gets a text naming both.
				if(msg.getFromId().equals(loginUserId)) {
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.group_invite_success_for_sender), receiverName));
				} else if(loginUserId.equals(receiverId)) {
					text.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
				} else {
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.group_invite_success_for_normal), msg.getFromName(), receiverName));
				}
			} else if(joinType == 1) {
				if(loginUserId.equals(msg.getFromId()))
					text.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
				else
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.join_a_group), fromName));
			} else {
				// Lists every joined user. The login user is not named but becomes a lowercased
				// "you" placed first, and the others are joined with "、". For example, joined [me,
				// Ann, Bo] added by Cy gives "you"+"and"+"Ann、Bo" inside the added_to_the_group
				// text with Cy.
				if(!TextUtils.isEmpty(joinedUsersString)) {
					boolean containJoined = false;
					ArrayList<String> names = new ArrayList<>();
					JSONArray joinedUsers = new JSONArray(joinedUsersString);
					int len = joinedUsers.length();
					if(len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject user = joinedUsers.getJSONObject(i);
							String userId = user.getString("user_id");
							String userName = user.getString("user_name");
							if(loginUserId.equals(userId))
								containJoined = true;
							else
								names.add(userName);
						}
						String namesString = "";
						if(containJoined) {
							namesString = UITools.getLocaleTextResource(R.string.you).toLowerCase();
							if(!names.isEmpty()) {
								namesString += UITools.getLocaleTextResource(R.string.and).toLowerCase() + ArrayUtil.join(names, "、");
							}
						} else {
							namesString = ArrayUtil.join(names, "、");
						}
						// A sender who appears in their own joined list gets the receiver-style
						// text instead of the list.
						if(msg.getFromId().equals(loginUserId) && containJoined)
							text.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
						else
							text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.added_to_the_group), fromName, namesString));
					}
				}
				
				// Only the inviter sees who is still pending. That line goes on a new line when
				// join text already exists.
				if(msg.getFromId().equals(loginUserId) && !TextUtils.isEmpty(toJoinUsersString)) {
					ArrayList<String> names = new ArrayList<>();
					JSONArray toJoinUsers = new JSONArray(toJoinUsersString);
					int len = toJoinUsers.length();
					for (int i = 0; i < len; i++) {
						JSONObject user = toJoinUsers.getJSONObject(i);
						user.getString("user_id");
						String userName = user.getString("user_name");
						names.add(userName);
					}
					if(!names.isEmpty()) {
						if(!TextUtils.isEmpty(text))
							text.append("\n");
						
						String namesString = ArrayUtil.join(names, "、");
						text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.invite_user_join_group_and_wait), namesString));
					}
				}
			}
			msg.setKeyword(text.toString());
			// The sync looks up the message's to-id, while the broadcast below carries the
			// talk-with id.
			sleepSyncGroup(msg.getToId());
			
			intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
			intent.putExtra("groupId", msg.getTalkWithId());
			CMBaseApplication.Instance.sendLocalBroadcast(intent);
		} break;
		// A member left. Fields missing from "params" become empty strings, so a missing group_id
		// looks up the group "" and finds nothing unless such a row exists.
		case 1: {
			String id = "";
			JSONObject params = new JSONObject(json.getString("params"));
			String userId = params.has("user_id") ? params.getString("user_id") : "";
			String userName = params.has("user_name") ? params.getString("user_name") : "";
			String group_id = params.has("group_id") ? params.getString("group_id") : id;
			DGroupModel groupModel = DGroupModel.getById(group_id);

			// Only when a location share for this chat is running and joined. If the login user
			// left, their own participation is closed; otherwise the remaining viewers are told
			// that this user left.
			if (userId.equals(loginUserId)) {
				if(DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
					&& DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
					LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(), msg.getFromId());
					List<DUserModel> list = new ArrayList<>();
					list.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
					LocationShareHelper.usersLeave(msg.getTalkWithType(),msg.getTalkWithId(), list);
				}
			} else if(DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
				&& DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))){
				DUserModel model = new DUserModel();
				model.setUserId(userId);
				model.setName(userName);
				LocationShareHelper.notifyUserLeave(msg.getTalkWithType(), msg.getTalkWithId(), model);
			}
			// Both early returns skip the keyword, the broadcast and the tail. The first covers
			// another user leaving a group that is not stored locally. The second covers a stored
			// group where the login user is neither owner nor admin; only a sync starts.
			if (!userId.equals(loginUserId) && groupModel == null) {
				return isVisible;
			} else if (groupModel != null && !loginUserId.equals(groupModel.getOwnerId()) && !groupModel.isAdmin(loginUserId) && !userId.equals(loginUserId)) {
				sleepSyncIncrement();
				return isVisible;
			}

			// The login user left. The group is recorded as invalid and its local group and invite
			// rows are deleted.
			if (userId.equals(loginUserId)) {
				SharedPrefManager.getInstance(context).saveInvalidGroupId(group_id);
				msg.setKeyword(UITools.getLocaleTextResource(R.string.you_has_existed_group));
				DGroupModel.delete(group_id);
				GroupInviteModel.deleteByGroupId(group_id);
			} else {
				sleepSyncIncrement();
				msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_has_existed_group), userName));
			}

			intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
			intent.putExtra("groupId", msg.getTalkWithId());
			CMBaseApplication.Instance.sendLocalBroadcast(intent);
			break;
		}
		case 2: { // 踢出组
			String paramsString = json.getString("params");
			DGroupModel groupModel = null;
			boolean isKicked = false;
			String groupId = null;
			// A "[" prefix selects the multi-user form; otherwise "params" is a single object. In
			// the array form the group id comes from the first element only. The login user found
			// anywhere in the list sets isKicked and is kept out of the names and models.
			if (paramsString.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(paramsString);
				ArrayList<String> userNames = new ArrayList<>();
				String userId = "";
				String userName = "";
				String groupId2 = "";
				ArrayList<DUserModel> userModels = new ArrayList<>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (i == 0) {
						groupId2 = jsonObject.has("group_id") ? jsonObject.getString("group_id") : "";
						groupId = groupId2;
						groupModel = DGroupModel.getById(groupId2);
					}
					userId = jsonObject.has("user_id") ? jsonObject.getString("user_id") : "";
					userName = jsonObject.has("user_name") ? jsonObject.getString("user_name") : "";
					if (userId.equals(loginUserId)) {
						isKicked = true;
					} else {
						userNames.add(userName);
						DUserModel userModel = new DUserModel();
						userModel.setName(userName);
						userModel.setUserId(userId);
						userModels.add(userModel);
					}
				}
				String users = ArrayUtil.join(userNames, "、");
				// When the login user did the kicking, only the keyword is set here; the
				// location-share and deletion steps are skipped.
				if (msg.getFromId().equals(loginUserId)) {
					msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.you_already_have_out_of_group), users));
				} else {
					if(DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
						&& DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))){
						LocationShareHelper.usersLeave(msg.getTalkWithType(),
							msg.getTalkWithId(),
							userModels);
					}
					// The login user was removed. The group and its invites are deleted, the group
					// is marked invalid, and any joined location share is closed for them.
					if (isKicked) {
						DGroupModel.delete(groupId);
						GroupInviteModel.deleteByGroupId(groupId2);
						SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId2);
						String namesString = UITools.getLocaleTextResource(R.string.you).toLowerCase();
						if(!TextUtils.isEmpty(users)) {
							namesString += UITools.getLocaleTextResource(R.string.and) + users;
						}
						// The final keyword names only the kicking user.
						namesString = StringUtil.format(UITools.getLocaleTextResource(R.string.you_were_kicked_out_of_the_group_by), msg.getFromName());
						msg.setKeyword(namesString);
						if(DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
							&& DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
							LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
							List<DUserModel> list = new ArrayList<>();
							list.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
							LocationShareHelper.usersLeave(msg.getTalkWithType(),msg.getTalkWithId(), list);
						}
					} else {
						// Owners and admins see who removed whom. Other members see the names as
						// having left.
						if (groupModel != null && (loginUserId.equals(groupModel.getOwnerId()) || groupModel.isAdmin(loginUserId))) {
							msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_already_have_out_of_group), msg.getFromName(), users));
						} else {
							msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_has_existed_group), users));
						}
					}
				}
				// Runs on every path of the array form, including when the login user did the
				// kicking.
				sleepSyncIncrement();
			} else {
				String id = "";
				JSONObject jsonObject = new JSONObject(paramsString);
				String userId = jsonObject.has("user_id") ? jsonObject.getString("user_id") : "";
				String userName = jsonObject.has("user_name") ? jsonObject.getString("user_name") : "";
				String groupId2 = jsonObject.has("group_id") ? jsonObject.getString("group_id") : id;
				groupModel = DGroupModel.getById(groupId2);
				// Three viewpoints for the single-user form. The kicker and bystanders start a
				// sync. The removed user instead gets the group and its invites deleted, with no
				// sync.
				if (msg.getFromId().equals(loginUserId)) {
					msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.you_already_have_out_of_group), userName));
					sleepSyncIncrement();
				} else if (userId.equals(loginUserId)) {
					isKicked = true;
					SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId2);
					msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_already_have_out_of_group), msg.getFromName(), UITools.getLocaleTextResource(R.string.you).toLowerCase()));
					DGroupModel.delete(groupId2);
					GroupInviteModel.deleteByGroupId(groupId2);
				} else {
					sleepSyncIncrement();
					msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_has_existed_group), userName));
				}
			}
			// The broadcast is sent only when the group was stored locally and the login user is
			// owner, admin or the one kicked. Otherwise the method returns early with the keyword
			// set but the message not saved here. For example, an ordinary member seeing someone
			// else kicked takes the inner return.
			if ((groupModel != null && loginUserId != null) || groupModel != null) {
				if (loginUserId != null && !loginUserId.equals(groupModel.getOwnerId()) && !groupModel.isAdmin(loginUserId) && !isKicked) {
					return isVisible;
				}
			} else {
				return isVisible;
			}

			intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
			intent.putExtra("groupId", msg.getTalkWithId());
			CMBaseApplication.Instance.sendLocalBroadcast(intent);
			break;
		}
		// Every recipient deletes the group, its invites and marks it invalid, whatever their
		// role. Only the keyword differs for the sender.
		case 3: {//群主解散了组
			JSONObject params = new JSONObject(json.getString("params"));
			String group_id = "";
			if(params.has("group_id"))
				group_id = params.getString("group_id");
			String name = msg.getFromName();
			if(msg.getFromId().equals(loginUserId))
				name = UITools.getLocaleTextResource(R.string.you);
			msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_broke_up_group), name));

			DGroupModel.delete(group_id);
			GroupInviteModel.deleteByGroupId(group_id);
			SharedPrefManager.getInstance(context).saveInvalidGroupId(group_id);
			
			intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
			intent.putExtra("groupId", msg.getTalkWithId());
			CMBaseApplication.Instance.sendLocalBroadcast(intent);
			// Any running, joined location share for the chat is ended after the change broadcast.
			if(DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
				&& DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
				LocationShareHelper.handleAPNLocationShareEnd(msg.getTalkWithType(), msg.getTalkWithId());
				LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(),msg.getFromId());
				LocationShareHelper.locationShareEnd(msg.getTalkWithType(), msg.getTalkWithId());
			}
			break;
		}
		// Built like the list branch of command 0, but reading "joinedUsers". The sender's own
		// entry is skipped, and the "and" joiner is not lowercased. For example, joined [me, Ann]
		// sent by Cy gives "you"+"and"+"Ann" in the added_to_the_group text with Cy.
		case 4: {
			msg.setKeyword("");
			StringBuilder text = new StringBuilder();
			String fromName = msg.getFromName();
			String joinedUsersString = JsonUtil.getString(json, "joinedUsers");
			String toJoinUsersString = JsonUtil.getString(json, "toJoinUsers");
			String usernamesString = JsonUtil.getString(json, "usernames");
			if(!TextUtils.isEmpty(joinedUsersString)) {
				boolean containJoined = false;
				ArrayList<String> names = new ArrayList<>();
				JSONArray joinedUsers = new JSONArray(joinedUsersString);
				int len = joinedUsers.length();
				for (int i = 0; i < len; i++) {
					JSONObject user = joinedUsers.getJSONObject(i);
					String userId = user.getString("user_id");
					String userName = user.getString("user_name");
					if(msg.getFromId().equals(userId))
						continue;
					if(loginUserId.equals(userId))
						containJoined = true;
					else
						names.add(userName);
				}
                if(msg.getFromId().equals(loginUserId)) {
					fromName = UITools.getLocaleTextResource(R.string.you);
				}
				if(containJoined || !names.isEmpty()) {
					String namesString = "";
					if (containJoined) {
						if(names.isEmpty())
							namesString = UITools.getLocaleTextResource(R.string.you).toLowerCase();
						else
							namesString = UITools.getLocaleTextResource(R.string.you).toLowerCase() + UITools.getLocaleTextResource(R.string.and);
					}
					if(!names.isEmpty()) {
						namesString += ArrayUtil.join(names, "、");
					}
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.added_to_the_group), fromName, namesString));
				}
			}
			
			// Only the inviter sees the pending invitees, appended on a new line.
			if(msg.getFromId().equals(loginUserId) && !TextUtils.isEmpty(toJoinUsersString)) {
				ArrayList<String> names = new ArrayList<>();
				JSONArray toJoinUsers = new JSONArray(toJoinUsersString);
				int len = toJoinUsers.length();
				for (int i = 0; i < len; i++) {
					JSONObject user = toJoinUsers.getJSONObject(i);
					user.getString("user_id");
					String userName = user.getString("user_name");
					names.add(userName);
				}
				if(!names.isEmpty()) {
					if(!TextUtils.isEmpty(text))
						text.append("\n");
					
					String namesString = ArrayUtil.join(names, "、");
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.invite_user_join_group_and_wait), namesString));
				}
			}

			//提示未安装客户端的用户可能收不到消息
			if (!TextUtils.isEmpty(usernamesString)) {
				// "usernames" is a comma-separated list of users without the client installed. The
				// notice is added only for the sender, whose id is compared with the auth API's id
				// rather than loginUserId.
				String[] usernames = usernamesString.split(",");
				ArrayList<String> names = new ArrayList<>();
				for (String username : usernames) {
					names.add(username);
				}
				if (!names.isEmpty() && msg.getFromId() != null && msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
					if (!TextUtils.isEmpty(text))
						text.append("\n");

					String namesString = ArrayUtil.join(names, "、");
					text.append(StringUtil.format(UITools.getLocaleTextResource(R.string.some_user_not_install_may_not_receive_msg), namesString));
				}
			}
			
			msg.setKeyword(text.toString());
			// Always starts a sync. No group-change broadcast is sent for this command.
			sleepSyncIncrement();
			break;
		}
		case 5: {//修改组名
			// The new name comes from the message's talk-with name. When it is null, the keyword
			// is cleared and no local data changes.
			String newName = msg.getTalkWithName();
			if(newName != null) {
				String fromName = msg.getFromName();
				if(msg.getFromId().equals(loginUserId))
					fromName = UITools.getLocaleTextResource(R.string.you);
				msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_modify_group_named), fromName, newName));
				
				//更新群名称
				MessageOperateApi.updateMsgTalkWithName(msg.getTalkWithId(), newName);
				DGroupModel groupModel = DGroupModel.getById(msg.getTalkWithId());
				if(groupModel != null) {
					groupModel.setName(newName);
					groupModel.save();
				}
				
				intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
				intent.putExtra("groupId", msg.getTalkWithId());
				CMBaseApplication.Instance.sendLocalBroadcast(intent);
				sleepSyncIncrement();
			} else {
				msg.setKeyword("");
			}
		} break;
		case 6: {	//转让群
			// Runs before the early return below, so every recipient starts a sync even when no
			// notice is built.
			sleepSyncIncrement();
			JSONObject params = new JSONObject(json.getString("params"));
			String fromName = msg.getFromName();
			String userId = params.getString("user_id");
			String toName = params.getString("user_name");
			
			//只有转让人或接收人是自己时才生成提示
			if(!ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getFromId()) 
					&& !ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId))
				return isVisible;
			if(msg.getFromId().equals(loginUserId))
				fromName = UITools.getLocaleTextResource(R.string.you);
			if(userId.equals(loginUserId))
				toName = UITools.getLocaleTextResource(R.string.you);
			
			// A silent group restarts its silent service after a transfer.
			if(GroupSilentMsgHelper.isSilentGroup(msg.getTalkWithId())) {
				ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
			}
			
			msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_transfered_the_group), fromName, toName));
		} break;
		// Hidden; only a sync is started.
		case 7: {
			isVisible = false;
			msg.getTalkWithId();
			sleepSyncIncrement();
		} break;
		case 8: {//设置、取消管理员
			msg.getTalkWithId();
			sleepSyncIncrement();
			// getJSONArray throws when any of "add", "addNames", "remove" or "removeNames" is
			// missing, which sends the message to the wrapper's fallback.
			JSONObject params = new JSONObject(json.getString("params"));
			JSONArray add = params.getJSONArray("add");
			JSONArray addNames = params.getJSONArray("addNames");
			JSONArray remove = params.getJSONArray("remove");
			JSONArray removeNames = params.getJSONArray("removeNames");
			int len;
			String text = "";

			// For other users' messages, only entries naming the login user produce text. The
			// remove check runs second, so if the login user is in both lists the removal text is
			// kept.
			if (!loginUserId.equals(msg.getFromId())) {
				String ownerName = msg.getFromName();
				len = add.length();
				for (int i = 0; i < len; i++) {
					String s = add.getString(i);
					if (loginUserId.equals(s)) {
						text = StringUtil.format(UITools.getLocaleTextResource(R.string.set_you_as_admin), ownerName);
						break;
					}
				}

				len = remove.length();
				for (int i = 0; i < len; i++) {
					String s = remove.getString(i);
					if (loginUserId.equals(s)) {
						text = StringUtil.format(UITools.getLocaleTextResource(R.string.have_cancel_your_admin_status), ownerName);
						break;
					}
				}
			} else {
				// Names are joined with "、" between entries; ["A","B","C"] gives "A、B、C". When
				// both lists are non-empty, the removal text is assigned over the add text rather
				// than appended.
				StringBuilder sb = new StringBuilder();
				len = addNames == null ? 0 : addNames.length();
				for (int i = 0; i < len; i++) {
					String addName = addNames.getString(i);
					sb.append(addName);
					if(len > 1 && i != len - 1)
						sb.append("、");
				}
				if (!TextUtils.isEmpty(sb.toString())) {
					text += StringUtil.format(UITools.getLocaleTextResource(R.string.you_set_who_as_admin), sb.toString());
				}
				StringBuilder sr = new StringBuilder();
				len = removeNames == null ? 0 : removeNames.length();
				for (int i = 0; i < len; i++) {
					String removeName = removeNames.getString(i);
					sr.append(removeName);
					if(len > 1 && i != len - 1) {
						sr.append("、");
					}
				}
				if (removeNames != null && removeNames.length() > 0 && !TextUtils.isEmpty(sr.toString())) {
					text = StringUtil.format(UITools.getLocaleTextResource(R.string.you_canceled_who_admin_status), sr.toString());
				}
			}

			// No applicable text means the message is hidden instead of shown with an empty
			// notice.
			if (!TextUtils.isEmpty(text)) {
				msg.setKeyword(text);
			} else {
				isVisible = false;
			}
			
			if(GroupSilentMsgHelper.isSilentGroup(msg.getTalkWithId())) {
				ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
			}
		} break;
		case 9: {//删除群公告
			// Hidden. Each listed bulletin is deleted from the top messages and broadcast
			// separately by id.
			isVisible = false;
			JSONArray params = new JSONArray(json.getString("params"));
			int len = params.length();
			for (int i = 0; i < len; i++) {
				JSONObject bulletin = params.getJSONObject(i);
				String bulletinId = bulletin.getString("bulletinId");
				TopMessageModel.deleteWithRefId(bulletinId);
				intent = new Intent(CommonStatic.ACTION_BULLETIN_DELETE);
				intent.putExtra("id", bulletinId);
				CMBaseApplication.Instance.sendLocalBroadcast(intent);
			}
			// The stored bulletin count drops by one per message, however many bulletins were
			// listed, and never below zero.
			DGroupModel groupModel = DGroupModel.getById(msg.getTalkWithId());
			if(groupModel != null) {
				int bulletinCount = groupModel.getBulletinCount();
				if(bulletinCount > 0) {
					groupModel.setBulletinCount(bulletinCount - 1);
					groupModel.save();
				}
			}
		} break;
		case 10: {
			// Hidden. "params" must contain "groupId", otherwise the parse throws into the
			// fallback.
			isVisible = false;
			JSONObject params = new JSONObject(json.getString("params"));
			params.getString("groupId");
			sleepSyncIncrement();
		} break;
		case 12: {
			isVisible = false;
			sleepSyncIncrement();
		} break;
		// The keyword is copied from the message's app brief.
		case 13: {
			isVisible = true;
			msg.setKeyword(msg.getAppBrief());
		} break;
		case 14: {
			// Gson maps the whole control JSON onto GroupSilentMsgHelper. With no users the
			// message is hidden. It is applied locally only when the login user is in the list.
			GroupSilentMsgHelper silentMsgHelper = new Gson().fromJson(json.toString(), GroupSilentMsgHelper.class);
			msg.setKeyword(silentMsgHelper.getText());
			if(silentMsgHelper.getUsers() != null && !silentMsgHelper.getUsers().isEmpty()) {
				if (silentMsgHelper.containsUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
					String groupId = msg.getTalkWithId();
					GroupSilentMsgHelper.notifyGroupSilent(groupId, silentMsgHelper.isSilent());
					ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
				}
			} else {
				isVisible = false;
			}
		} break;
		case 15: {
			// A true flag goes to notifyGroupSilent and a false flag starts the silent service.
			// Either way, a background thread then syncs this group and catches Throwable, so a
			// sync failure does not end the process.
			GroupSilentMsgHelper silentModel = new Gson().fromJson(json.toString(), GroupSilentMsgHelper.class);
			msg.setKeyword(silentModel.getText());
			final String groupId = msg.getTalkWithId();
			if(silentModel.isSilent()) {
				GroupSilentMsgHelper.notifyGroupSilent(groupId, silentModel.isSilent());
			} else {
				ModuleApiManager.getContactApi().startGroupSilentService(groupId);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ModuleApiManager.getContactApi().syncGroupData(groupId);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}).start();
		} break;

		// Sets the keyword only; this path returns through the common tail.
		case CMD_ROBOT_REMOVED:
			handleRobotRemoved(msg, json.optString("params"));
			break;
		// Unknown commands let MessageHelper decide visibility.
		default:
			isVisible = MessageHelper.processUnkonwMsg(msg);
			break;
		}
		// The message is saved before the "showTip" check. A value of 2 hides the message but does
		// not change what was saved here.
		msg.setRead(true);
		msg.save();
		if(isVisible) {
			Integer showTip = JsonUtil.getInteger(json, "showTip", 0);
			if(showTip == 2)
				isVisible = false;
		}
		// Visibility is pushed only when it changed or the message type is -1. Unread counts are
		// reloaded afterwards so they reflect the new state.
		if(msg.isVisible() != isVisible || msg.getMsgType() == -1) {
			ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, isVisible);
			ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
		}
		return isVisible;
	}

	/**
	 * Reads only the first array element. A missing or empty robotName leaves the keyword
	 * unchanged. Parse errors are swallowed so the caller's tail still saves the message.
	 */
	private static void handleRobotRemoved(DMessageModel msg, String params) {
		try {
			JSONArray jsonArray = new JSONArray(params);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String robotName = jsonObject.optString("robotName");
			if (!TextUtils.isEmpty(robotName)) {
				msg.setKeyword(String.format(UITools.getString(R.string.administrator_deleted_the_robot), robotName));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The command value 18 is matched by the switch in processGroupCtrCore.
	 */
	protected static final int CMD_ROBOT_REMOVED = 18;

	/**
	 * Each call starts its own thread: it waits 3000 ms, then syncs user data and then group data
	 * with false. Calls are not merged, so repeated messages start repeated syncs. Errors are only
	 * printed.
	 */
	protected static void sleepSyncIncrement() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					ModuleApiManager.getContactApi().syncUserData();
					ModuleApiManager.getContactApi().syncGroupData(false);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * After the same 3000 ms wait, the group is looked up by id. An unknown group is fetched by
	 * that id; a known one triggers the general group sync. Because the lookup happens after the
	 * wait, a group saved in the meantime takes the general path.
	 */
	protected static void sleepSyncGroup(final String id) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					ModuleApiManager.getContactApi().syncUserData();
					DGroupModel groupModel = DGroupModel.getById(id);
					if(groupModel == null) {
						ModuleApiManager.getContactApi().syncGroupData(id);
					} else {
						ModuleApiManager.getContactApi().syncGroupData(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}.start();
	}
}
