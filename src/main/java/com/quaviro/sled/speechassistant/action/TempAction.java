/*
 * Maps a recognized voice phrase to one of several quick operations: starting a chat, adding a
 * friend, opening CRM quick forms for schedule, task, check-in, request and report, scanning a
 * code, or opening online service. isMatch tries each keyword group against the base-class match
 * and stores an action for a group that matches, and invoke later runs that stored action. Every
 * stored action first shows a localized preparing tip through quickInvokeWithPrepareTip. It then
 * sends a bracketed command string to the discovery module API with the current context.
 */
package com.quaviro.sled.speechassistant.action;

import android.content.Context;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

public class TempAction extends SpeechAssistantBaseAction{

	/**
	 * Starts empty, so getKeywords returns nothing before isMatch runs. Afterwards it keeps the
	 * last group assigned there, the customer-service/help group, whether or not that group
	 * matched.
	 */
	protected String[] keywords = {};
	/**
	 * Stays null until a keyword group matches in isMatch; a later matching group replaces an
	 * earlier one.
	 */
	protected Method.ActionE action;

	public TempAction(Context context, SpeechAssistantActionBridge bridge, String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext paramsContext) {
		super(context, bridge, recognizerString, paramsContext);
	}

	@Override
	public String[] getKeywords() {
		return keywords;
	}

	// Each keyword group is checked in turn; the last matching group decides the action.
	@Override
	public boolean isMatch() {
		// Each group repeats the same step: assign the field, then call super.isMatch(). During
		// each call the group in place is the only one set at that moment.
		keywords = new String[] {"发起聊天","创建聊天","新建聊天", "新建会话"};
		if (super.isMatch()){
			// The outer action only wraps the work: quickInvokeWithPrepareTip receives the
			// localized tip text and the inner action that sends the command.
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_star_chat), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[StartChat]", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"添加好友", "新加好友", "加好友"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_add_friend), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[StartAddFriend]", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"发起日程", "新建日程", "创建日程"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_new_schedule), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							// The CRM quick-form commands share the [OpenApp] verb, appCode and
							// appUrl, and differ only in entityName. Each key=value pair sits on
							// its own line after the bracketed verb.
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=crm \n entityName=ExtendSchedule \n appUrl=LinkOl/Modular/quick/quickForm.html", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"发起任务", "新建任务", "创建任务"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_new_task), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=crm \n entityName=ExtendWorktask \n appUrl=LinkOl/Modular/quick/quickForm.html", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"发起签到", "新建签到", "创建签到"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_check_in), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=crm \n entityName=ExtendQianDao \n appUrl=LinkOl/Modular/quick/quickForm.html", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"发起请示", "新建请示", "创建请示"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_new_request), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=crm \n entityName=ExtendQingShi \n appUrl=LinkOl/Modular/quick/quickForm.html", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"发起汇报", "新建汇报", "创建汇报"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_new_report), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenApp] \n appCode=crm \n entityName=ExtendHuiBao \n appUrl=LinkOl/Modular/quick/quickForm.html", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"扫一扫", "扫二维码", "扫码", "二维码"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_scan_qr_code), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							// Built-in features use the [OpenBuiltIn] verb with a key line instead
							// of app fields.
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenBuiltIn] \n key=ScanCode", null);
						}
					});
				}
			};
		}
		keywords = new String[] {"客服", "帮助"};
		if (super.isMatch()){
			action = new Method.ActionE() {
				@Override
				public void invoke() throws Exception {
					quickInvokeWithPrepareTip(UITools.getLocaleTextResource(R.string.opening_application_online_service), new Method.ActionE() {
						@Override
						public void invoke() throws Exception {
							ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenBuiltIn] \n  key = OnlineServicer", null);
						}
					});
				}
			};
		}
		// True when at least one group has matched and stored an action.
		return action != null;
	}

	@Override
	public void invoke() throws Throwable {
		// isMatch must have returned true first; otherwise action is null and this call throws
		// NullPointerException.
		action.invoke();
	}
}
