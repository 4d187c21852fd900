/*
 * Collects the state of a blog post while it is being composed. It holds the text and posting
 * account, the forward, comment and private flags as int TRUE or FALSE, and the visibility type
 * with its group, department or service target. It also holds picture paths, file links, source
 * references, topics, mentions, labels and location. Most members are plain accessors, but a few
 * keep fields in step: setAccountModel copies the account id and type into their own fields,
 * setPrivateType recomputes isPrivate, and the location is kept as JSON text and parsed again on
 * each read. Pictures, files and resources start as empty lists, while the other lists stay null
 * until set.
 */
package com.quaviro.link.model;

import com.quaviro.sled.fragment.BlogSelectVisibleRangeFragment;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.BlogSecurityModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TweetInfo implements Serializable {
	public static final String IS_PERSONAL_BLOG_FLAG = "IS_PERSONAL_BLOG_FLAG";
	/**
	 * Neither limit is checked by addTweetPic or addTweetFile, so callers that need them must
	 * compare them against the list sizes.
	 */
	public final static int MAX_FILE = 5;
	public final static int MAX_LINK = 1;
	/**
	 * Values stored by isForward, isComment and isPrivate, whose getters return these ints rather
	 * than a boolean.
	 */
	public final static int TRUE = 1;
	public final static int FALSE = 0;
	
	public final static int PRIVATE_TYPE_GROUP = 0; //分组可见
	public final static int PRIVATE_TYPE_DEPARTMENT = 1; //指定部门可见
	public final static int PRIVATE_TYPE_PRIVATE = 2; //仅自己可见
	public final static int PRIVATE_TYPE_PROJECT = 3; //仅项目组成员可见
	public final static int PRIVATE_TYPE_PUBLIC = 4; //公开
	public final static int PRIVATE_TYPE_ALL = 5; //全局
	public final static int PRIVATE_TYPE_BROWSE = 6; //浏览后可见
	public final static int PRIVATE_TYPE_SERVICE = 7; //服务
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Values for blogFromType, which starts as FROM_TYPE_SYSTEM.
	 */
	public static final int FROM_TYPE_SYSTEM = 0;
	public static final int FROM_TYPE_OTHER = 1;
	
	private String blogId;
	private BlogAccountModel accountModel;
	private String accountInstanceId;
	/**
	 * Kept in step with accountModel by setAccountModel; setAccountType alone changes just this
	 * copy.
	 */
	private int accountType;
	/**
	 * Starts as an empty string, so getContent returns a non-null value until setContent stores
	 * null.
	 */
	private String content = "";
	private int isForward = FALSE;
	private int isComment = FALSE;
	/**
	 * The defaults match each other: PRIVATE_TYPE_PUBLIC with isPrivate FALSE is the same pair
	 * that setPrivateType(PRIVATE_TYPE_PUBLIC) would produce.
	 */
	private int isPrivate = FALSE;
	private int privateType = PRIVATE_TYPE_PUBLIC;

	private String privateGroup;
	private String privateDepartment;
	private String privateService;
	
	/**
	 * Created empty here. setTweetPics swaps in the caller's list, and passing it null makes
	 * clearTweetPics, addTweetPic and removeTweetPic throw NullPointerException.
	 */
	private ArrayList<String> tweetPics = new ArrayList<String>();
	/**
	 * File links, kept free of duplicates by addTweetFile and read through getTweetFiles.
	 */
	private ArrayList<String> tweetFileLink = new ArrayList<String>();
	private String srcBlogId;
	private String baseBlogId;
	private int blogFromType = FROM_TYPE_SYSTEM;
	private String blogFromDisplay;
	private String blogFrom;
	/**
	 * Starts empty and is replaced, not copied, by setResource.
	 */
	private List<BlogResourceModel> resource = new ArrayList<BlogResourceModel>();
	private BlogSelectVisibleRangeFragment.BlogSecuritiesManagers blogSecurity;
	private String sourceModule;
	private String sourceId;
	private String sourceName;
	private JsonObject sourceLink;
	private BlogModelV1 srcBlog;
	private BlogProjectTopicModel projectModel;
	
	private String locationJson; // its text: a JsonObject does not serialize into a draft
	private List<BlogSecurityModel> security;
	private List<String> publicTopic;
	private List<String> atAccountName;
	private List<String> atAccountIds;
	private String replyCommentBlogId;
	private int blogScopeType;
	private List<String> labelIds;
	private BlogModelV1 blogModel;
	private String privateGroupName;
	private String privateDepartmentName;
	private String privateServiceName;
	private String actionParams;
	private JsonArray scopes;
	private boolean enableAtProjectMembers;
	private boolean showVisibleRange = false;
	private boolean projectType = false;
	/**
	 * Public and non-final, so any holder can change it directly; it starts at 2.
	 */
	public int editType = 2;
	
	
	public BlogModelV1 getBlogModel() {
		return blogModel;
	}

	public void setBlogModel(BlogModelV1 blogModel) {
		this.blogModel = blogModel;
	}
	
	/**
	 * Leaves every field at its declared default.
	 */
	public TweetInfo() {
	}
	public String getBlogId() {
		return blogId;
	}
	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
	public BlogAccountModel getAccountModel() {
		return accountModel;
	}
	/**
	 * A null model clears accountModel but leaves accountInstanceId and accountType at their old
	 * values; a non-null model overwrites both from itself before being stored.
	 */
	public void setAccountModel(BlogAccountModel model) {
		if (model != null) {
			accountInstanceId = model.getAccountId();
			accountType = model.getAccountType();
		}
		
		accountModel = model;
	}
	
	/**
	 * Empties the current list in place, so a list handed to setTweetPics is cleared too.
	 */
	public void clearTweetPics() {
		tweetPics.clear();
	}
	public void setTweetPics(ArrayList<String> pics) {
		tweetPics = pics;
	}
	public ArrayList<String> getTweetPics() {
		return tweetPics;
	}
	/**
	 * There is no duplicate or MAX_FILE check, so the same path added twice appears twice.
	 */
	public void addTweetPic(String path) {		
		tweetPics.add(path);
	}
	/**
	 * Removes only the first entry equal to path, using remove(Object) once the loop has found a
	 * match. An absent path leaves the list unchanged, and a null entry in the list throws when
	 * the loop reaches it.
	 */
	public void removeTweetPic(String path) {	
		for (int i = 0; i < tweetPics.size(); i++) {
			if (tweetPics.get(i).equals(path) == true) {
				tweetPics.remove(path);
				break;
			}
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller bypass the duplicate check in
	 * addTweetFile.
	 */
	public ArrayList<String> getTweetFiles() {
		return tweetFileLink;
	}
	
	/**
	 * Skips a path that is already present: adding a, b, a leaves [a, b]. A null entry already in
	 * the list would throw on equals.
	 */
	public void addTweetFile(String path) {	
		for (int i = 0; i < tweetFileLink.size(); i++) {
			if (tweetFileLink.get(i).equals(path) == true) {
				return;
			}
		}
		tweetFileLink.add(path);
	}


	public String getAccountInstanceId() {
		return accountInstanceId;
	}

	public void setAccountInstanceId(String accountInstanceId) {
		this.accountInstanceId = accountInstanceId;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSrcBlogId() {
		return srcBlogId;
	}
	public void setSrcBlogId(String srcBlogId) {
		this.srcBlogId = srcBlogId;
	}
	public String getBaseBlogId() {
		return baseBlogId;
	}
	public void setBaseBlogId(String baseBlogId) {
		this.baseBlogId = baseBlogId;
	}
	public int isForward() {
		return isForward;
	}
	/**
	 * Takes any int; nothing limits it to TRUE or FALSE.
	 */
	public void setForward(int isForward) {
		this.isForward = isForward;
	}
	public int isComment() {
		return isComment;
	}
	public void setComment(int isComment) {
		this.isComment = isComment;
	}
	public int isPrivate() {
		return isPrivate;
	}
	/**
	 * Sets only the flag and leaves privateType unchanged, so a later setPrivateType call
	 * overwrites this choice.
	 */
	public void setPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
	public int getPrivateType() {
		return privateType;
	}
	/**
	 * isPrivate becomes TRUE for every type except PRIVATE_TYPE_PUBLIC: setPrivateType(3) leaves
	 * it at 1, setPrivateType(4) sets it to 0, and out-of-range values such as 9 count as private.
	 */
	public void setPrivateType(int privateType) {
		this.privateType = privateType;
		this.isPrivate = TRUE;
		// The group, department and private types take no extra step here and keep the TRUE set
		// just above.
		if (privateType == PRIVATE_TYPE_GROUP || privateType == PRIVATE_TYPE_DEPARTMENT || privateType == PRIVATE_TYPE_PRIVATE) {

		} else if (privateType == PRIVATE_TYPE_PUBLIC) {
			this.isPrivate = FALSE;
		}
	}
	public String getPrivateGroup() {
		return privateGroup;
	}
	public void setPrivateGroup(String privateGroup) {
		this.privateGroup = privateGroup;
	}
	public String getPrivateDepartment() {
		return privateDepartment;
	}
	public void setPrivateDepartment(String privateDepartment) {
		this.privateDepartment = privateDepartment;
	}
	public int getBlogFromType() {
		return blogFromType;
	}
	public void setBlogFromType(int blogFromType) {
		this.blogFromType = blogFromType;
	}
	public String getBlogFromDisplay() {
		return blogFromDisplay;
	}
	public void setBlogFromDisplay(String blogFromDisplay) {
		this.blogFromDisplay = blogFromDisplay;
	}	
	public String getBlogFrom() {
		return blogFrom;
	}
	public void setBlogFrom(String blogFrom) {
		this.blogFrom = blogFrom;
	}
		
	/**
	 * Parses locationJson anew on every call, so edits to the returned object are not kept unless
	 * passed back through setLocation.
	 */
	public JsonObject getLocation() {
		return locationJson == null ? null : new JsonParser().parse(locationJson).getAsJsonObject();
	}
	public void setLocation(JsonObject location) {
		// Stores the object's JSON text, or null to clear the location; this text is what
		// getLocation parses later.
		this.locationJson = location == null ? null : location.toString();
	}
	public List<BlogResourceModel> getResource() {
		return resource;
	}
	public void setResource(List<BlogResourceModel> resource) {
		this.resource = resource;
	}
	
	public BlogSelectVisibleRangeFragment.BlogSecuritiesManagers getBlogSecurity() {		
		return blogSecurity;
	}
	public void setBlogSecurity(BlogSelectVisibleRangeFragment.BlogSecuritiesManagers blogSecurity) {
		this.blogSecurity = blogSecurity;
	}
	
	public List<BlogSecurityModel> getSecurity() {
		return security;
	}
	public void setSecurity(List<BlogSecurityModel> security) {
		this.security = security;
	}
	
	
	public List<String> getPublicTopic() {
		return publicTopic;
	}
	public void setPublicTopic(List<String> publicTopic) {
		this.publicTopic = publicTopic;
	}
	
	public List<String> getAtAccountName() {
		return atAccountName;
	}
	
	public void setAtAccountName(List<String> atAccountName) {
		this.atAccountName = atAccountName;
	}
	
	public List<String> getAtAccountIds() {
		return atAccountIds;
	}
	
	public void setAtAccountIds(List<String> atAccountIds) {
		this.atAccountIds = atAccountIds;
	}
	
	public List<String> getLabelIds() {
		return labelIds;
	}
	
	public void setLabelIds(List<String> labelIds) {
		this.labelIds = labelIds;
	}
	
	
	public BlogModelV1 getSrcBlog() {
		return srcBlog;
	}
	
	public void setSrcBlog(BlogModelV1 srcBlog) {
		this.srcBlog = srcBlog;
	}
	

	
	public BlogProjectTopicModel getProjectModel() {
		return projectModel;
	}
	
	public void setProjectModel(BlogProjectTopicModel projectModel) {
		this.projectModel = projectModel;
	}
	
	
	public String getPrivateGroupName() {
		return privateGroupName;
	}
	public void setPrivateGroupName(String privateGroupName) {
		this.privateGroupName = privateGroupName;
	}
	public String getPrivateDepartmentName() {
		return privateDepartmentName;
	}
	public void setPrivateDepartmentName(String privateDepartmentName) {
		this.privateDepartmentName = privateDepartmentName;
	}
	
	public String getPrivateServiceName() {
		return privateServiceName;
	}
	public void setPrivateServiceName(String privateServiceName) {
		this.privateServiceName = privateServiceName;
	}
	
	public String getPrivateService() {
		return privateService;
	}
	public void setPrivateService(String privateService) {
		this.privateService = privateService;
	}
	
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public JsonObject getSourceLink() {
		return sourceLink;
	}
	
	public void setSourceLink(JsonObject sourceLink) {
		this.sourceLink = sourceLink;
	}
	
	public String getSourceModule() {
		return sourceModule;
	}
	public void setSourceModule(String sourceModule) {
		this.sourceModule = sourceModule;
	}
	
	public String getReplyCommentBlogId() {
		return replyCommentBlogId;
	}
	public void setReplyCommentBlogId(String replyCommentBlogId) {
		this.replyCommentBlogId = replyCommentBlogId;
	}
	public String getSourceId() {
		return sourceId;
	}
	
	public String getActionParams() {
		return actionParams;
	}
	
	public void setActionParams(String actionParams) {
		this.actionParams = actionParams;
	}
	public int getBlogScopeType() {
		return blogScopeType;
	}
	public void setBlogScopeType(int blogScopeType) {
		this.blogScopeType = blogScopeType;
	}
	public JsonArray getScopes() {
		return scopes;
	}
	public void setScopes(JsonArray scopes) {
		this.scopes = scopes;
	}
	public boolean isEnableAtProjectMembers() {
		return enableAtProjectMembers;
	}
	public void setEnableAtProjectMembers(boolean enableAtProjectMembers) {
		this.enableAtProjectMembers = enableAtProjectMembers;
	}
	public boolean isShowVisibleRange() {
		return showVisibleRange;
	}
	public void setShowVisibleRange(boolean showVisibleRange) {
		this.showVisibleRange = showVisibleRange;
	}
	public boolean isProjectType() {
		return projectType;
	}
	public void setProjectType(boolean projectType) {
		this.projectType = projectType;
	}
	
}
