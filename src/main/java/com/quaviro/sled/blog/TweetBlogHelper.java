/*
 * Builds the TweetInfo a compose screen starts from, out of an Android Intent, and checks tweet
 * and forward text before sending. getInfoFromIntent first picks one base source (a saved draft, a
 * passed TweetInfo, a single resource, a plain compose, or a blogParams string map), then layers
 * optional extras over it and ends by attaching a blog account. invalidateContent turns the
 * numeric codes of checkWbVailed into toasts and a boolean, so the two must agree on those codes.
 * checkBlogForwardVailed checks comment length on its own.
 */
package com.quaviro.sled.blog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DraftModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TweetBlogHelper {

	/**
	 * isPureModel may be null; it is set to true only on the plain-compose branch and left
	 * untouched otherwise. The 'account' extra is the starting account, which a draft's account or
	 * a looked-up author can replace.
	 */
	public static TweetInfo getInfoFromIntent(Context context, Intent intent, OObject<Boolean> isPureModel) {
		TweetInfo tweetInfo = null;
		boolean hasInfo = intent.getBooleanExtra("hasDrafts", false);
		BlogAccountModel account = (BlogAccountModel) intent.getSerializableExtra("account");
		
		// Draft path: needs a 'draft' extra whose data decodes, because the decoded TweetInfo is
		// dereferenced right away.
		if (hasInfo) {
			DraftModel draftModel = (DraftModel) intent.getParcelableExtra("draft");
			tweetInfo = DraftsUtil.StringTotweet(draftModel.getDraftData());
			tweetInfo.editType = draftModel.getDraftType();
			// Takes the account stored inside the draft; if that is null, the default lookup near
			// the end picks one.
			account = tweetInfo.getAccountModel();
			
		} else if (intent.hasExtra("info")){
			tweetInfo = (TweetInfo) intent.getSerializableExtra("info");

		} else if(intent.hasExtra("blogResourceModel")){
			BlogResourceModel model = (BlogResourceModel) intent.getSerializableExtra("blogResourceModel");
			tweetInfo = new TweetInfo();
			tweetInfo.getResource().add(model);

        } else if (!intent.hasExtra("blogParams")) {
			if (isPureModel != null) {
                isPureModel.set(true);
            }
			tweetInfo = new TweetInfo();
			tweetInfo.editType = intent.getIntExtra("type", 2);
			
			BlogModelV1 blogModelV1 = (BlogModelV1)intent.getSerializableExtra("blogModel");
			tweetInfo.setSrcBlog(blogModelV1);

            if (intent.hasExtra("picPath")) {
                File file = new File(intent.getStringExtra("picPath"));
                // A picture path is added only if that file exists, and it is stored as its
                // absolute path.
                if (file.exists()) {
                    tweetInfo.getTweetPics().add(file.getAbsolutePath());
                }
            }
		} else {
            tweetInfo = new TweetInfo();
            // blogParams branch: the map holds strings only, so numbers and booleans are parsed
            // here; a non-numeric privateType throws NumberFormatException.
            HashMap<String, String> params = (HashMap<String,String>)intent.getSerializableExtra("blogParams");
            tweetInfo.editType = intent.getIntExtra("type", 2);

            if(params.containsKey("authorID") && !StringUtil.isNullOrWhiteSpace(params.get("authorID"))){
                // authorID is tried first as an account id, then as a group id; if both miss,
                // account becomes null even when an 'account' extra was given, and the default
                // lookup below takes over.
                account = MicroblogOperateApi.getBlogAccountModel(params.get("authorID"));
                if(account == null){
                    account = MicroblogOperateApi.getBlogAccountModelByGroupId(params.get("authorID"));
                }
            }

            if(params.containsKey("privateType")){
                int privateType = Integer.parseInt(params.get("privateType"));
                tweetInfo.setPrivateType(privateType);

                // Codes as used here: 0 group, 1 department, 2 private with no target id, 3
                // project topic, 7 a service taken from the accountId extra; any other value only
                // stores the type.
                switch (privateType){
                    case 0:
                        tweetInfo.setPrivate(1);
                        tweetInfo.setPrivateGroup(params.get("privateInstanceID"));
                        tweetInfo.setPrivateGroupName(params.get("privateName"));

                        // The name set just above is kept only when privateName exists; otherwise
                        // the group is looked up by id, and a failed lookup shows a toast but
                        // keeps the id.
                        if(params.containsKey("privateName")){
                            tweetInfo.setPrivateGroupName(params.get("privateName"));
                        }else{
                            DGroupModel groupmodel = DGroupModel.getById(params.get("privateInstanceID"));
                            if(groupmodel != null){
                                tweetInfo.setPrivateGroupName(groupmodel.getName());
                            }else{
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.group_not_exist), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 1:
                        tweetInfo.setPrivate(1);
                        tweetInfo.setPrivateDepartment(params.get("privateInstanceID"));
                        if(params.containsKey("privateName")){
                            tweetInfo.setPrivateDepartmentName(params.get("privateName"));
                        }else{
                            // Same fallback as the group case, using the organization model and
                            // the department toast.
                            DOrganizationModel model = DOrganizationModel.getById(params.get("privateInstanceID"));
                            if(model != null){
                                tweetInfo.setPrivateDepartmentName(model.getName());
                            }else{
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.department_not_exist), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 2:
                        tweetInfo.setPrivate(1);
                        break;
                    case 3:
                        tweetInfo.setPrivate(1);
                        // The project model takes its id and optional title from the params and is
                        // attached after the scope settings; checkWbVailed later rejects it with
                        // code 5 if the title is blank.
                        BlogProjectTopicModel projectModel = new BlogProjectTopicModel();
                        projectModel.setTopicId(params.get("privateInstanceID"));
                        if(params.containsKey("privateName")){
                            projectModel.setTitle(params.get("privateName"));
                        }

                        if (intent.hasExtra("accountId")) {
                            tweetInfo.setAccountInstanceId(intent.getStringExtra("accountId"));
                        }

                        if (intent.hasExtra("accountType")) {
                            tweetInfo.setAccountType(intent.getIntExtra("accountType", 0));
                        }

						if(params.containsKey("blogScopeType")){
							int blogScopeType = Integer.parseInt(params.get("blogScopeType"));
							tweetInfo.setBlogScopeType(blogScopeType);
						}

						if(params.containsKey("scopes")){
							String scopes = params.get("scopes");
							// scopes must hold a JSON array string; Gson throws on malformed text.
							JsonArray jsonArray = new Gson().fromJson(scopes, JsonArray.class);
							tweetInfo.setScopes(jsonArray);
						}

						if(params.containsKey("enableAtProjectMembers")){
							boolean enableAtProjectMembers = Boolean.parseBoolean(params.get("enableAtProjectMembers"));
							tweetInfo.setEnableAtProjectMembers(enableAtProjectMembers);
						}

						tweetInfo.setProjectModel(projectModel);

                        break;
                    case 7:
                        if (intent.hasExtra("accountId")) {
                            tweetInfo.setPrivateService(intent.getStringExtra("accountId"));
                        }
                        break;

                }
            }

            if(params.containsKey("content")){
                tweetInfo.setContent(params.get("content"));
            }

            // images is a JSON array of path strings; a parse error is printed, and paths added
            // before it stay.
            if(params.containsKey("images")){
                String imagePaths = params.get("images");
                try {
                    JSONArray array = new JSONArray(imagePaths);
                    for(int i=0; i<array.length(); i++) {
                        String path = array.getString(i);
                        tweetInfo.addTweetPic(path);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
		// From here on, each extra that is present applies to every branch and can override what
		// the branch set.
		if (intent.hasExtra("sourceName")) {
			tweetInfo.setSourceName(intent.getStringExtra("sourceName"));
		}
		if (intent.hasExtra("sourceId")) {
			tweetInfo.setSourceId(intent.getStringExtra("sourceId"));
		}
		if (intent.hasExtra("sourceLink")) {
			tweetInfo.setSourceLink(new Gson().fromJson(intent.getStringExtra("sourceLink"), JsonObject.class));
		}

		if (intent.hasExtra("sourceModule")) {
			tweetInfo.setSourceModule(intent.getStringExtra("sourceModule"));
		}

		// Of the top-level privateType values, only 7 is acted on; it sets the service from
		// accountId, which is null if that extra is absent.
		if (intent.hasExtra("privateType")) {
			int privateType = intent.getIntExtra("privateType", 2);
			switch (privateType) {
				case 7:
					tweetInfo.setPrivateService(intent.getStringExtra("accountId"));
					tweetInfo.setPrivateType(7);
					break;
            }
		}

		if (intent.hasExtra("showVisibleRange")) {
			boolean showVisibleRange = intent.getBooleanExtra("showVisibleRange", false);
			tweetInfo.setShowVisibleRange(showVisibleRange);
		}

		BlogModelV1 srcBlog = tweetInfo.getSrcBlog();
		if(srcBlog != null)
			tweetInfo.setSrcBlogId(srcBlog.getBlogId());
		
		// topic and at each replace the whole content rather than appending, so with both present
		// the mention wins, e.g. topic 'a' and at 'b' end as '@b '.
		String topic = intent.getStringExtra("topic");
		if(topic != null){
			topic = "#" + topic + "#";
			tweetInfo.setContent(topic);
		}
		
		String at = intent.getStringExtra("at");
		if(at != null){
			at = "@" + at + " ";
			tweetInfo.setContent(at);
		}
		
		// proj, groupId and dprtId are applied in that order and each sets privateType, so the
		// last one present wins; e.g. groupId plus dprtId leaves type 1 with both ids stored.
		BlogProjectTopicModel projModel = (BlogProjectTopicModel) intent.getSerializableExtra("proj");
		if(projModel != null){
			tweetInfo.setProjectModel(projModel);
			tweetInfo.setPrivate(1);
		    tweetInfo.setPrivateType(3);
		}
		
		String groupId = intent.getStringExtra("groupId");
		if(groupId != null){
			tweetInfo.setPrivate(1);
			tweetInfo.setPrivateType(0);
			tweetInfo.setPrivateGroup(groupId);
			tweetInfo.setPrivateGroupName(intent.getStringExtra("groupName"));
		}
		
		String dprtId = intent.getStringExtra("dprtId");
		if(dprtId != null){
			tweetInfo.setPrivate(1);
			tweetInfo.setPrivateType(1);
			tweetInfo.setPrivateDepartment(dprtId);
			tweetInfo.setPrivateDepartmentName(intent.getStringExtra("dprtName"));
		}
		
		// Default account: start from the login's blog account, then prefer the user's own
		// microblog account whose id equals the login user id.
		if(account == null) {
			account = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();//微博账号
			List<BlogAccountModel> accountModels = MicroblogOperateApi.getSelfMicroblogAccount();
			if(accountModels != null && accountModels.size() > 0){
				String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
				for (int i = 0; i < accountModels.size(); i++) {
					if (accountModels.get(i).getAccountId().equals(userId)){
						account = accountModels.get(i);
						break;
					}
				}
			}
		}
		// Last resort: a personal account of type 0 built from the login's user id and name, so
		// the returned info always carries an account.
		if(account == null) {
			account = new BlogAccountModel();
			account.setAccountId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
			account.setAccountName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
			account.setAccountType(0);
		}
		tweetInfo.setAccountModel(account);


		// labelIds is a JSON array string; any failure is printed and leaves the label list unset.
		if (intent.hasExtra("labelIds")) {
			try {
				JSONArray jsonArray = new JSONArray(intent.getStringExtra("labelIds"));
				List<String> labelIds = new ArrayList<>();
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						labelIds.add(jsonArray.getString(i));
					}
				}

				tweetInfo.setLabelIds(labelIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// resources replaces the whole list, including a resource added on the blogResourceModel
		// branch.
		if(intent.hasExtra("resources")){
			ArrayList<BlogResourceModel> blogResourceModels = (ArrayList<BlogResourceModel>)intent.getSerializableExtra("resources");
			tweetInfo.setResource(blogResourceModels);
		}

		return tweetInfo;
	}
	
	/**
	 * Returns true only when checkWbVailed gives 0; every other outcome shows a toast. The first
	 * check runs only when a minimum length is configured and rejects empty content before any
	 * length counting.
	 */
	public static boolean invalidateContent(TweetInfo tweetInfo) {
	    String content = tweetInfo.getContent();
	    
	    if (MicroblogTweetManager.MIN_CONTENT_LENGTH > 0 && TextUtils.isEmpty(content)) {
		  String toastStr = StringUtil.format(UITools.getLocaleTextResource(R.string.no_less_than_n_character), MicroblogTweetManager.MIN_CONTENT_LENGTH+"");
		  BaseApplication.Instance.postToast(toastStr, Toast.LENGTH_LONG);
	      return false;
	    }
		
		// Codes from checkWbVailed: 1 missing info or account, 2 too long, 22 too short, 3 no
		// department, 4 no group, 5 no project title; any other code falls through to the final
		// toast.
		int state = checkWbVailed(tweetInfo);
	    if (state == 2) {
		  String toastStr = StringUtil.format(UITools.getLocaleTextResource(R.string.no_more_than_n_character), MicroblogTweetManager.MAX_CONTENT_LENGTH+"");
		  LogPrint.debug(toastStr);
		  BaseApplication.Instance.postToast(toastStr, Toast.LENGTH_LONG);
	      return false;
	    }
		
		if (state == 22) {
			String toastStr = StringUtil.format(UITools.getLocaleTextResource(R.string.no_less_than_n_character), MicroblogTweetManager.MIN_CONTENT_LENGTH+"");
			BaseApplication.Instance.postToast(toastStr, Toast.LENGTH_LONG);
		  return false;
		}
		
	    if (state == 3) {
		  LogPrint.debug(UITools.getLocaleTextResource(R.string.please_select_a_department));
		  BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select_a_department), Toast.LENGTH_LONG);
	      return false;
		}
	    if (state == 4) {
		  LogPrint.debug(UITools.getLocaleTextResource(R.string.please_select_a_group));
		  BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select_a_group), Toast.LENGTH_LONG);
	      return false;
		}
	    if (state == 5) {
		  LogPrint.debug(UITools.getLocaleTextResource(R.string.please_select_a_project));
		  BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_select_a_project), Toast.LENGTH_LONG);
			return false;
		}
	    if (state == 1) {
		  LogPrint.debug(UITools.getLocaleTextResource(R.string.parameter_error));
		  BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.parameter_error), Toast.LENGTH_LONG);
			return false;
		}
	    if (state == 0) {
	      return true;
		}
		
		BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.please_input_content), Toast.LENGTH_LONG);
	    return false;
	}
	
	/**
	 * Trims first. Empty or null text passes when no minimum is set. With a minimum, null fails
	 * without a toast, while empty text is measured and checked against the minimum. A limit of 0
	 * turns that bound off.
	 */
	public static boolean checkBlogForwardVailed(String content){
		if(content != null)
			content = content.trim();
		if(TextUtils.isEmpty(content) && MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH == 0)
			return true;
		else if(content == null && MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH > 0)
			return false;
		
		int length = BlogHelper.getBlogTextLength(content, true);
		
		if (MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH > 0 && length < MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH) {
			  BaseApplication.Instance.postToast(String.format(UITools.getLocaleTextResource(R.string.no_less_than_n_character), MicroblogTweetManager.MIN_COMMENT_CONTENT_LENGTH +""), Toast.LENGTH_SHORT);
		      return false;
		}
		if (MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH > 0 && length > MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH) {
			 BaseApplication.Instance.postToast(String.format(UITools.getLocaleTextResource(R.string.no_more_than_n_character), MicroblogTweetManager.MAX_COMMENT_CONTENT_LENGTH +""), Toast.LENGTH_SHORT);
		      return false;
		}
		
		return true;
	}

	/**
	 * Length comes from BlogHelper.getBlogTextLength rather than String.length, and the maximum is
	 * checked before the minimum. Target checks run only when isPrivate is 1; type 2 and unlisted
	 * types need no target.
	 */
	public static int checkWbVailed(TweetInfo info) {
		if (info == null)
			return 1;

		BlogAccountModel account = info.getAccountModel();
		if (account == null)
			return 1;
		
		int length = BlogHelper.getBlogTextLength(info.getContent(), true);
		if (length > MicroblogTweetManager.MAX_CONTENT_LENGTH) {
			return 2;
		}
		if(length < MicroblogTweetManager.MIN_CONTENT_LENGTH){
			return 22;
		}
		if (info.isPrivate() == 1) {
			// 0: group, 1: department, 3: project topic
			switch (info.getPrivateType()) {
			case 0:
				String group = info.getPrivateGroup();
				if (group == null || group.trim().equals(""))
					return 4;
				break;
			case 1:
				String dpt = info.getPrivateDepartment();
				if (dpt == null || dpt.trim().equals(""))
					return 3;
				break;
            case 2:
                break;
			case 3:
				BlogProjectTopicModel projModel = info.getProjectModel();
				// A project counts as chosen only by a non-blank title; its topic id is not
				// checked.
				if (projModel == null || projModel.getTitle() == null || projModel.getTitle().trim().equals(""))
					return 5;
				break;
			}
		}
		
		return 0;
	}
}
