/*
 * Runs the create-group and join-group flows against the contact module and a remote group-update
 * endpoint. makeCreateGroupIntent reads optional preselected users from the Properties, either
 * using them directly or first resolving IDs through ContactServiceApi. It then builds a
 * multi-select Intent whose callbacks enforce the member cap via maxPass and hand the selection to
 * the Activity-based createGroup. createGroup and joinGroup do their work on a new Thread behind a
 * non-cancelable ProgressDialog and report the outcome through the dialog's success or error.
 * joinGroup relies on updateGroup, which sends a PUT of add/del user actions and throws
 * CustomException when the returned result is not a success.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupHelper {

	/**
	 * jsParams.userSelected: 启动时所要选择的用户列表, 可以是纯ID列表
	 * ["userId1"], 也可以是已查询好的模型列表
	 * [{userId:'u001',name:'userName'}], 两者不可同时存在
	 */
	public static void makeCreateGroupIntent(final Context context, Properties jsParams, final Method.Action1<Intent> action1) {

		// userSelected collects JSON-object entries as SelectorModels, and selectIdArray collects
		// every other entry as a string ID; each stays null until an entry of its kind appears.
		List<SelectorModel> userSelected = null;
		List<String> selectIdArray = null;

		JSONArray userSelectedArray = null;
		// 如果启动时带有预加载的成员列表
		if (jsParams != null && jsParams.containsKey("userSelected")) {
			try {
				userSelectedArray = new JSONArray(jsParams.getProperty("userSelected"));
				// Entries are split by type, so [{"userId":"u001","name":"A"},"u002"] puts u001
				// into userSelected and "u002" into selectIdArray. A JSONException from bad JSON
				// or a missing userId/name field stops the loop, but entries gathered so far are
				// kept.
				for (int i = 0; i < userSelectedArray.length(); i++) {
					Object userUid = userSelectedArray.get(i);
					if (userUid instanceof JSONObject) {
						JSONObject user = (JSONObject) userUid;
						if (userSelected == null)
							userSelected = new ArrayList<SelectorModel>();
						userSelected.add(new SelectorModel(user.getString("userId"), user.getString("name"), 1));
					} else {
						if (selectIdArray == null)
							selectIdArray = new ArrayList<String>();
						selectIdArray.add(userSelectedArray.getString(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Preloaded models take priority: if any object entry was found, the collected IDs are
		// ignored. In the ID branch, action1 runs only from the getUsersByIds callback, so the
		// Intent arrives asynchronously; otherwise it is delivered before this method returns.
		if (userSelected != null) {
			final IContactApi.SelectorParamContext selectorParamContext = createSelectorParamContext();
			selectorParamContext.setUserSelectedList(userSelected);
			action1.invoke(makeIntent(selectorParamContext, context));
		} else if (selectIdArray != null && !selectIdArray.isEmpty()) {
			ContactServiceApi.getUsersByIds(selectIdArray, new Method.Action1<List<DUserModel>>() {
				@Override
				public void invoke(List<DUserModel> param) {
					IContactApi.SelectorParamContext selectorParamContext = createSelectorParamContext();
					selectorParamContext.setUserModelSelectedList(param);
					action1.invoke(makeIntent(selectorParamContext, context));
				}
			}, null);
		} else {
			IContactApi.SelectorParamContext selectorParamContext = createSelectorParamContext();
			action1.invoke(makeIntent(selectorParamContext, context));
		}
	}

	private static IContactApi.SelectorParamContext createSelectorParamContext() {
		IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
		// Every branch starts from this same context, with the create-group title and data type 1.
		selectorParamContext.setTitle(UITools.getLocaleTextResource(R.string.create_group));
		selectorParamContext.setDataType(1);

		return selectorParamContext;
	}

	private static Intent makeIntent(final IContactApi.SelectorParamContext selectorParamContext, final Context context) {
		List<String> userIgnoreList = new ArrayList<String>();
		// The login user's ID is added to the list held here, which is built for every selector
		// Intent.
		userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());

		return ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, selectorParamContext, new IContactApi.OnMulitSelectedListener() {

			@Override
			public boolean onSelectBefore(int selectedCount, Object selectedUser) {
				// 新勾选用户时才进行数量判断
				if (Reflector.get(selectedUser, "isChecked").equals(false)) {
					boolean maxPass = maxPass(context, selectedCount + 2);
					return !maxPass;
				}
				return false;
			}

			@Override
			public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
				createGroup(selectorActivity, resultContext);
				return true;
			}
		});
	}

	protected static void createGroup(final Activity selectorActivity, IContactApi.MulitSelectedResultContext selectedUsereContext) {
		try {
			final DUserModel loginUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

			// The login user is removed before the emptiness check, so a selection containing only
			// oneself shows the please-select toast. The user is then re-inserted at index 0, so
			// the creator is always first in the list sent to ContactBusiness.createGroup. The
			// removal depends on SelectorModel equality.
			final ArrayList<SelectorModel> selectedList = selectedUsereContext.getUserList();
			selectedList.remove(new SelectorModel(loginUserModel));
			if (selectedList.size() == 0) {
				Toast.makeText(selectorActivity, UITools.getLocaleTextResource(R.string.contact_group_create_please_select), Toast.LENGTH_LONG).show();
				return;
			}

			selectedList.add(0, new SelectorModel(loginUserModel));

			final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					try {
						// On success, the dialog's action returns the group JSON under "groupJson"
						// with RESULT_OK and finishes the selector. Any Throwable is shown as an
						// error, with handle_fail as the fallback text.
						final DGroupModel group = ContactBusiness.createGroup(selectedList);

						progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), new Method.Action() {
							@Override
							public void invoke() {
								Intent intent = new Intent();
								intent.putExtra("groupJson", group.toJSON().toString());

								selectorActivity.setResult(Activity.RESULT_OK, intent);
								selectorActivity.finish();
							}
						});
					} catch (Throwable e) {
						e.printStackTrace();
						progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), null);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a group whose only member list is the login user, passing params and isThirdGroup
	 * through to ContactBusiness. The callback receives the group JSON from the dialog's success
	 * action, and no selector is involved.
	 */
	public static void createGroup(final Context context, final boolean isThirdGroup, final Properties params, final Method.Action1<JSONObject> callback) {
		try {
			final DUserModel loginUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

			final ArrayList<SelectorModel> selectedList = new ArrayList<SelectorModel>();

			selectedList.add(0, new SelectorModel(loginUserModel));

			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					try {
						final DGroupModel group = ContactBusiness.createGroup(selectedList, params, isThirdGroup);
						progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), new Method.Action() {
							@Override
							public void invoke() {
								callback.invoke(group.toJSON());
							}
						});
					} catch (Throwable e) {
						e.printStackTrace();
						progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), null);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断群成员数量是否合法，不合法返回false
	 */
	public static boolean maxPass(Context context, int count) {
		// A cap of zero or below disables the limit. For example, a cap of 0 always returns true,
		// while a cap of 10 with a count of 11 shows the toast with "10" and returns false.
		int maxCount = ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT;
		if (maxCount > 0 && count > maxCount) {
			Toast.makeText(context,
					StringUtil.format(UITools.getLocaleTextResource(R.string.maximum_number_of_groups), "" + maxCount),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static void joinGroup(Context context, String groupId, String uId, String joinCode) {
		// Delegates with no success or error actions.
		joinGroup(context, groupId, uId, joinCode, null, null);

	}

	/**
	 * 加入群组
	 * 
	 * @param uId
	 *            有值同意入群，没有该uid的为申请入群
	 */
	public static void joinGroup(final Context context, final String groupId, final String uId, final String joinCode, final Method.Action action, final Method.Action action2) {
		try {
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {
				// x carries any failure from the worker to the UI-thread runnable, which is posted
				// in both cases and picks success or error from it.
				Throwable x ;
				
				@Override
				public void run() {
					try {
						final String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
						List<String> addUsers = new ArrayList<String>();
						// A blank uId means the login user applies to join; a non-blank uId adds
						// that user instead, which approves their request.
						if (!StringUtil.isNullOrWhiteSpace(uId)) {
							// 同意入群
							addUsers.add(uId);
						}
						else {
							// 申请入群
							addUsers.add(userId);
						}
						// The server update comes first. If it throws, the sync, change
						// notifications and invalid-group removal are all skipped, and only the
						// error dialog follows.
						ContactGroupHelper.updateGroup(groupId, addUsers, null, joinCode);
						ModuleApiManager.getContactApi().syncGroupData(groupId);
						Model.notifyDChange(DGroupModel.class);
						Model.notifyDChange(DGroupUserRelationModel.class);
						Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DGroupModel.class, null), null);
						SharedPrefManager.getInstance(CMBaseApplication.Instance).removeInvalidGroupId(groupId);
					} catch (Throwable e) {
						x = e;
						e.printStackTrace();
					}
					// Unlike createGroup, the dialog result here is posted through uiHandler.
					BaseApplication.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (x == null) {
								progressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), action);
							}
							else {
								progressDialog.error(CustomException.formatMessage(x, UITools.getLocaleTextResource(R.string.handle_fail)), action2);
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject updateGroup(String groupId, List<String> addUsers, List<String> delUsers, String joinCode) throws Exception {
		DataResult<String> dataResult = new DataResult<String>();
		// The message is preset to the generic failure text before init parses the response.
		dataResult.setM(UITools.getLocaleTextResource(R.string.handle_fail));

		String url = "odata/updateGroup?$format=json";

		// The body is {"group": "<json string>"}, where the string holds joinCode, group {groupId}
		// and users [{"userId":"u1","action":"add"}, ...]. The inner object is sent as a
		// serialized string, not as nested JSON.
		JSONObject param = new JSONObject();
		JSONObject groupObj = new JSONObject();
		JSONObject groupObj1 = new JSONObject();
		JSONArray userArray = new JSONArray();

		// A null joinCode leaves the key out, because org.json removes a key that is put with
		// null.
		groupObj.put("joinCode", joinCode);
		groupObj.put("group", groupObj1);
		groupObj.put("users", userArray);

		// groupObj1 is filled after it is placed in groupObj. This still reaches the payload
		// because put keeps the same object, and serialization only happens at toString.
		groupObj1.put("groupId", groupId);

		// Adds are listed before deletes, and a null list contributes nothing.
		if (addUsers != null) {
			for (String userId : addUsers) {
				JSONObject userItem = new JSONObject();
				userItem.put("userId", userId);
				userItem.put("action", "add");
				userArray.put(userItem);
			}
		}

		if (delUsers != null) {
			for (String userId : delUsers) {
				JSONObject userItem = new JSONObject();
				userItem.put("userId", userId);
				userItem.put("action", "del");
				userArray.put(userItem);
			}
		}

		param.put("group", groupObj.toString());

		JSONObject responseJson = HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, param.toString(), null);

		// The response field "updateGroup" is a string that DataResult parses. A non-success
		// result throws with its message; a success broadcasts the group change and returns the R
		// payload parsed as JSON.
		String resultString = responseJson.getString("updateGroup");
		dataResult.init(resultString);

		if (!dataResult.isS()) {
			throw new CustomException(dataResult.getM());
		}
		
		DGroupModel.sendGroupChangedBroadcast(groupId);
		
		return new JSONObject(dataResult.getR());
	}

}
