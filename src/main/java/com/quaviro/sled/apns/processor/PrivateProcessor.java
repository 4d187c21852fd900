/*
 * Handles control messages carried as JSON with an integer cmd. onProcess first lets processCommon
 * claim the message, then sends control-type messages to processPrivateCtr, and then hands the
 * message to the base class. Commands addressed to the logged-in user trigger upgrade checks,
 * device toasts, data syncs, account-disable logout, enterprise switching and group invite
 * updates. Friend approval and removal, PC online state and common commands are handled for any
 * recipient. Most network work runs on new threads so the caller is not blocked, and the message
 * is then saved and its visibility reconciled with the message center.
 */
package com.quaviro.sled.apns.processor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.http.UsersBlacklistHelper;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps the context it was built with so it can pass it to the static command
 * handler.
 */
public class PrivateProcessor extends ProcessorBase {

	/**
	 * The same context that was given to the superclass constructor, reused for processCommon and
	 * processPrivateCtr.
	 */
	Context mContext;
	
	public PrivateProcessor(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Returns false on every path. When processCommon claims the message, both the command
	 * handling and super.onProcess are skipped.
	 */
	@Override
	public boolean onProcess(DMessageModel msg) {
		
		if(processCommon(mContext,msg))
			return false;
		
		// Only control-type messages are parsed as commands. needSendBr is true here, so device
		// toasts for cmd 2 to 4 may be broadcast.
		if(msg.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL){
			processPrivateCtr(mContext,msg,true);
		}
		
		// Runs after processPrivateCtr, whose returned visibility is ignored here.
		super.onProcess(msg);
		return false;
	}
	
	/**
	 * Codes compared against the cmd field of the JSON content. The smaller codes 1, 2, 3, 4, 6
	 * and 7 are matched as literals below.
	 */
	protected static final int CMD_SYNC_SELF = 14;
	protected static final int CMD_CHANGE_ECODE = 18;
	protected static final int CMD_DISABLED = 19;
	protected static final int CMD_REVOKE_GROUP_INVITE = 20;
	protected static final int CMD_AGREE_GROUP_INVITE = 21;
	protected static final int CMD_PC_ONLINE = 22;
	protected static final int CMD_PC_OFFLINE = 23;
	protected static final int CMD_PC_OFFLINE_FORCE = 24;
	protected static final int CMD_PC_MUTE_WHEN_PC_ONLINE = 25;
	protected static final int CMD_COMMON = 26;
	protected static final int CMD_FRIEND_REMOVE = 17;
	protected static final int CMD_FRIEND_APPLY_APPROVE = 16;
	
	/**
	 * Parses msg content as JSON, dispatches on cmd, saves msg and returns msg.isVisible(). Any
	 * exception thrown on the calling thread, such as bad JSON or a missing cmd or params key, is
	 * printed and skips the save and the visibility update. In that case the method returns the
	 * visibility the message already had. needSendBr only gates the toast broadcasts for cmd 2 to
	 * 4.
	 */
	public static boolean processPrivateCtr(final Context context,DMessageModel msg,boolean needSendBr) {
		try{
			final JSONObject content = new JSONObject(msg.getContent());
            final int cmd = content.getInt("cmd");
            LogPrint.debug("cmd->" + cmd);
            // Set when the message targets the current user but no self-only branch matched. The
            // shared section then lets MessageHelper decide whether the message is shown.
            boolean unkonwForSelfCmd = false;
            // Self-only commands require the recipient to be the logged-in user. cmd 0 is
            // excluded, so it falls through to the shared section with unkonwForSelfCmd still
            // false.
            if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getToId())&&cmd != 0){
            	if (cmd == 1) {
					// Fetches remote upgrade info on the calling thread. With no info, the
					// last-check time is reset to 0. Otherwise it is stamped with the current time
					// and an alert is attempted.
					AppUpgradeManager.UpgradeInfo info = AppUpgradeManager.getRemoteUpgradeInfo();
            		if(info == null){
						CMBaseActivity.setLastCheckUpgradeTime(0);
					}else{
            			CMBaseActivity.setLastCheckUpgradeTime(System.currentTimeMillis());
						AppUpgradeManager.tryShowAlert(info);
					}
				} else if (cmd == 2 || cmd == 3 || cmd == 4) {
					JSONObject params = JsonUtil.getJSONObject(content, "params");
					String deviceId = params.getString("deviceId");
					LogPrint.debug("deviceId->" + deviceId);
					// Device commands act only when params.deviceId equals this device's generated
					// id. Other devices ignore them without any broadcast.
					if(DeviceUniqueIdFactory.generateDeviceUniqueId(context).equals(deviceId)){
						if(needSendBr){
							boolean typeToastSent = false;
							if(cmd == 2){
								// type defaults to -1 when absent, which sends cmd 2 to the
								// generic action_unbind_toast path below.
								final int type = JsonUtil.getInteger(params, "type", -1);
								if(type == 1 || type == 2){
									new Thread(){
										@Override
										public void run() {
											super.run();
											String action = "action_other_device_bind_toast";
											if(type == 2){
												action = "action_change_password_unbind_toast";
											}
											try{ 
												// The broadcast is skipped only when the server
												// reports device status 1. If the status call
												// throws, the broadcast is still sent.
												int deviceStatus = HttpRequestClient.getDeviceStatus();
												if(deviceStatus != 1){
													CMBaseApplication.Instance.sendLocalBroadcast(new Intent(action)); 
												}
											}catch (Throwable e) {
												e.printStackTrace();
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent(action));
											}
										}
									}.start();
									// Records that the type-specific toast was queued, so the
									// generic one below is not sent as well.
									typeToastSent = true;
								}
							}
							if(!typeToastSent){
								// Generic toast per cmd: 2 sends action_unbind_toast, 3 sends
								// action_forbid_load_toast and 4 sends action_device_lost_toast.
								// The same status-1 skip and send-on-failure rule applies.
								new Thread(){
									@Override
									public void run() {
										super.run();
										try{ 
											int deviceStatus = HttpRequestClient.getDeviceStatus();
											if(deviceStatus == 1){
												return;
											}
											if(cmd == 2){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_unbind_toast"));
											}else if(cmd == 3){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_forbid_load_toast"));
											}else if(cmd == 4){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_device_lost_toast"));
											}
										}catch (Throwable e) { 
											e.printStackTrace();
											if(cmd == 2){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_unbind_toast"));
											}else if(cmd == 3){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_forbid_load_toast"));
											}else if(cmd == 4){
												CMBaseApplication.Instance.sendLocalBroadcast(new Intent("action_device_lost_toast"));
											} 
										}
									}
								}.start();
							}
						}
					}
				} else if(cmd == 6) {
					// Runs the friend company sync on a background thread; a failure is only
					// printed.
					new Thread() {
						@Override
						public void run() {
							try {
								ModuleApiManager.getContactApi().syncFriendCompanyData(true);
							}catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}.start();

				} else if(cmd == 7) {
					// Here params is a JSON array string of keys. Each recognised key starts its
					// own sync thread, unknown keys are skipped, and a repeated key starts a
					// second thread.
					JSONArray list = new JSONArray(content.getString("params"));
					int length = list.length();
					for (int i = 0; i < length; i++) {
						String key = list.getString(i);
						if("user".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getContactApi().syncUserData();
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						else if("group".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getContactApi().syncGroupData(true);
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						else if("organization".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getContactApi().syncOrganizationData(true);
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						else if("account".equals(key) || "serviceNo".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getContactApi().syncAccountData(true);
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						else if("service".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getDiscoveryApi().syncService();
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
							
						}
						else if("msgStick".equals(key)) {
							new Thread() {
								@Override
								public void run() {
									try {
										ModuleApiManager.getMsgCenterApi().syncData();
									}catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						else if("blacklist".equals(key)) {
							// Called directly on the calling thread, unlike every other key in
							// this loop.
							UsersBlacklistHelper.syncData(true);
						}
					}
				} else if(cmd == CMD_SYNC_SELF) {
					SharedPrefManager.getInstance(BaseApplication.Instance);//初始化单例存取方法
					new Thread() {
						@Override
						public void run() {
							super.run();
							// Order matters. User data is synced first so getUserById reads the
							// refreshed local row, which then replaces the login user model and
							// supplies the ecode for the enterprise fetch. A null user throws at
							// getECode, which is printed and skips the broadcast.
							try {
								ModuleApiManager.getContactApi().syncUserData();
								DUserModel user = DUserModel.getUserById(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
								ModuleApiManager.getAuthApi().getLoginInfo().setUserModel(user);
								ModuleApiManager.getContactApi().getSelfEnterpriseSync(user.getECode());
								// 更新用户信息
								Intent intent = new Intent("action_user_context_change");
								com.quaviro.sled.BaseApplication.Instance.sendLocalBroadcast(intent);
							}catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else if(cmd == CMD_DISABLED) {
					//账号被禁用或查询失败时提示并退出登录
					final Method.Action logoutAction = new Method.Action() {
						@Override
						public void invoke() {
							// Supplies a one-button dialog built with the disable message, using
							// whatever context the auth API passes in.
							ModuleApiManager.getAuthApi().showLoginAlertDialog(new Method.Func1<Context, AlertDialog>() {

								@Override
								public AlertDialog invoke(Context context) {
									return new AlertDialog.Builder(context)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
											.setTitle(R.string.reminder)
											.setMessage(R.string.account_disable_please_contact_admin)
											.create();
								}
							});
							ModuleApiManager.getAuthApi().logout();
						}
					};
					
					// Only a remote user that is found and enabled avoids logout. An exception
					// thrown while building the subscription is printed without logging out.
					try {
						ModuleApiManager.getContactApi().getUserByIdRemote(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
							.subscribe(new Consumer<DUserModel>() {
								@Override
								public void accept(DUserModel user) throws Exception {
									if(!user.isEnable()) {
										logoutAction.invoke();
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable e) throws Exception {
									logoutAction.invoke();
								}
							});
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if (cmd == CMD_CHANGE_ECODE) {
					try {
						// Skipped while CommonStatic.isRequestEnterpriseChanging is set. The toId
						// check repeats the outer one.
						if (!CommonStatic.isRequestEnterpriseChanging
								&& ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getToId())) {
							new Thread() {
								@Override
								public void run() {
									super.run();
									try {
										JSONObject params = JsonUtil.getJSONObject(content, "params");
										String targetECode = JsonUtil.getString(params, "targetECode");//目标ecode
										String sourceECode = JsonUtil.getString(params, "sourceECode");//原ecode
										String sourceEptName = JsonUtil.getString(params, "sourceEptName");//原ecode name
										String targetEptName = JsonUtil.getString(params, "targetEptName");//目标ecode name
										int type = JsonUtil.getInteger(params, "type");

										String currentECode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();//当前登录的eCode

										// Switches enterprise and logs out only when the message's
										// source ecode matches the stored current ecode, as judged
										// by StringUtil.
										if (StringUtil.isEqualsNoCaseEmptyOrNull(sourceECode, currentECode)) {
											EnterpriseUtil.changeEnterpriseAndLogout(targetECode, targetEptName);
										}
									}catch (Exception e) {
										e.printStackTrace();
									}

								}
							}.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (cmd == CMD_AGREE_GROUP_INVITE) {
					JSONObject params = JsonUtil.getJSONObject(content, "params");
					final String groupId = params.getString("groupId");
					int status = JsonUtil.getInteger(params, "status");
					// Collects every local invite row for this group and the current user.
					List<GroupInviteModel> dataList = GroupInviteModel.getByGroupId(groupId, 
																				  ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
					// The status is saved on the calling thread, so it is stored locally before
					// the background group sync starts.
					for (GroupInviteModel inviteModel : dataList) {
						inviteModel.setStatus(status);
						inviteModel.save();
					}
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								ModuleApiManager.getContactApi().syncGroupData(groupId);
							} catch (Exception e) {
								e.printStackTrace();
							}catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}.start();
				}  else if (cmd == CMD_REVOKE_GROUP_INVITE) {
					JSONObject params = JsonUtil.getJSONObject(content, "params");
					String groupId = params.getString("groupId");
					// Only the invite sent by the message's fromId is touched. When no such row
					// exists, nothing changes.
					GroupInviteModel inviteModel = GroupInviteModel.getSingle(groupId, 
																			msg.getFromId(), 
																			ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
					if (inviteModel != null) {
						inviteModel.setStatus(3);
						inviteModel.save();
					}
				} else {
					unkonwForSelfCmd = true;
				}
            }

            // 以下命令无论接收者是否为当前用户都会处理
            boolean isVisible = false;
            // isVisible stays false for every shared command except CMD_COMMON and unknown self
            // commands that MessageHelper accepts.
            if(cmd == CMD_FRIEND_APPLY_APPROVE) {
					
					JSONObject params = JsonUtil.getJSONObject(content, "params");
					// approve defaults to true when the key is absent.
					boolean approve = JsonUtil.getBoolean(params, "approve", true);
					final String approverId = params.getString("approverId");
					String approverName = params.getString("approverName");
					


                    // User data is synced in the background for any recipient. The approver's user
                    // URI is notified afterwards even if the sync failed.
                    new Thread() {
                        @Override
                        public void run() {
							super.run();
                            try {
                                ModuleApiManager.getContactApi().syncUserData();
                            }catch (Throwable e) {
                                e.printStackTrace();
                            }

                            com.quaviro.sled.BaseApplication.Instance.getContentResolver().notifyChange(ContentProvider.createDUri(DUserModel.class, approverId), null);
                        }
                    }.start();

					// Local friend records and the synthetic chat message are written only when
					// the current user is the recipient.
					if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getToId())) {
						if(approve) {
							// Prevents a second apply record when the same approval arrives again.
							if(!ApplyFriendUserModel.isExists(approverId)) {
								ApplyFriendUserModel applyModel = new ApplyFriendUserModel();
								applyModel.setTargetUserId(approverId);
								applyModel.setTargetUserName(approverName);
								applyModel.setContent(StringUtil.format(UITools.getLocaleTextResource(R.string.accept_your_friend_invitation), approverName));
								applyModel.setReceiver(false);
								applyModel.setCreatedDate(msg.getSendTime());
								applyModel.save();
							}

                            DUserModel user = DUserModel.getUserById(approverId);
                            if(user != null) {
                                user.setFriend(true);
                                user.save();
                            }

							// Builds a synthetic, already-read incoming text from the approver so
							// the chat shows the acceptance. Its times are one millisecond after
							// the control message's send time, so a send time of 1000 becomes
							// 1001.
							MessageModel autoMessageModel = new MessageModel();
							RandomGUID guid = new RandomGUID();
							autoMessageModel.setMsgId(guid.valueAfterMD5);
							autoMessageModel.setSendTime(msg.getSendTime().getTime()+1);
							autoMessageModel.setCreatedTime(msg.getSendTime().getTime()+1);
							autoMessageModel.setIsReceived(1);
							autoMessageModel.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
							autoMessageModel.setIsRead(1);
							autoMessageModel.setToId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
							autoMessageModel.setToName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
							autoMessageModel.setToType(1);
							autoMessageModel.setFromId(approverId);
							autoMessageModel.setFromName(approverName);
							autoMessageModel.setFromType(1);
							autoMessageModel.setTalkWithId(approverId);
							autoMessageModel.setTalkWithName(approverName);
							autoMessageModel.setTalkWithType(1);
							autoMessageModel.setMsgType(1);
							autoMessageModel.setContent(UITools.getLocaleTextResource(R.string.i_agree_request_now_can_chat));

							// Set after the other fields because generateKeyword takes the
							// filled-in model.
							autoMessageModel.setKeyword(BaseMessageModel.generateKeyword(autoMessageModel, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));


							// Passed to MessageService as a received message instead of being
							// saved directly.
							MessageService.getClient().receiveMessage(autoMessageModel);
						}else {
							// On refusal, the apply record is dropped and a refusal text is
							// injected using the same timing rule.
							if(ApplyFriendUserModel.isExists(approverId)) {
								ApplyFriendUserModel.remove(approverId);
							}

							MessageModel autoMessageModel = new MessageModel();
							RandomGUID guid = new RandomGUID();
							autoMessageModel.setMsgId(guid.valueAfterMD5);
							autoMessageModel.setSendTime(msg.getSendTime().getTime() + 1);
							autoMessageModel.setCreatedTime(msg.getSendTime().getTime() + 1);
							autoMessageModel.setIsReceived(1);
							autoMessageModel.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
							autoMessageModel.setIsRead(1);
							autoMessageModel.setToId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
							autoMessageModel.setToName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
							autoMessageModel.setToType(1);
							autoMessageModel.setFromId(approverId);
							autoMessageModel.setFromName(approverName);
							autoMessageModel.setFromType(1);
							autoMessageModel.setTalkWithId(approverId);
							autoMessageModel.setTalkWithName(approverName);
							autoMessageModel.setTalkWithType(1);
							autoMessageModel.setMsgType(1);
							autoMessageModel.setContent(UITools.getLocaleTextResource(R.string.other_refused_your_friend_request));

							autoMessageModel.setKeyword(BaseMessageModel.generateKeyword(autoMessageModel, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));

							MessageService.getClient().receiveMessage(autoMessageModel);
						}
					}

					//创建和关联答复消息

				} else if (cmd == CMD_FRIEND_REMOVE) {
					// The removed friend is taken from the conversation id, not from params.
					String userId = msg.getTalkWithId();



					// Local friend state is cleared and observers notified at once; the full user
					// sync follows on a background thread.
					ApplyFriendUserModel.remove(userId);

					DUserModel user = DUserModel.getUserById(userId);
					if (user != null) {
						user.setFriend(false);
						user.save();
						user.notifyChange();
					}

					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								ModuleApiManager.getContactApi().syncUserData();
							}catch (Exception e) {
								e.printStackTrace();
							}catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}.start();

				} else if(cmd == CMD_PC_ONLINE) {
					// The PC online flag is stored locally and APNSMessageProcessor is told.
					// Offline and forced offline are treated alike.
					UserSettingUtil.setPcOnline(true);
					APNSMessageProcessor.getInstance(com.quaviro.sled.BaseApplication.Instance).setPcOnlineChanged();
				} else if(cmd == CMD_PC_OFFLINE || cmd == CMD_PC_OFFLINE_FORCE) {
					UserSettingUtil.setPcOnline(false);
					APNSMessageProcessor.getInstance(com.quaviro.sled.BaseApplication.Instance).setPcOnlineChanged();
				} else if (cmd == CMD_PC_MUTE_WHEN_PC_ONLINE) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								// Settings are synced before the processor is told, so it sees the
								// updated values.
								UserSettingUtil.syncUserSetting();
								APNSMessageProcessor.getInstance(com.quaviro.sled.BaseApplication.Instance).setPcOnlineChanged();
							}catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					if(cmd == CMD_COMMON) {
	                    // Common commands become visible and use their app brief as the keyword.
	                    msg.setKeyword(msg.getAppBrief());
						isVisible = true;
					} else if(unkonwForSelfCmd){
						isVisible = MessageHelper.processUnkonwMsg(msg);
					}
				}

				msg.save();//缓存做好后，切记消息保存本地
			
				// The message center and unread count are updated only when visibility changed or
				// the message type is -1, which avoids needless reloads.
				if(msg.isVisible() != isVisible || msg.getMsgType() == -1) {
					ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, isVisible);//更新可见性
					ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, in which case the message's existing visibility is
		// returned.
		return msg.isVisible();
	}

}
