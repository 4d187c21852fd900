/*
 * Wraps the team-work workflow server API in static calls that start a process, save or delete
 * drafts, abort, approve, fetch approval details and form metadata, page through lists, count
 * drafts and mark notices read. The class holds no state, so the calls can run in any order. Each
 * method builds a relative URL with URL-encoded query values, adds a JSON or form body, and sends
 * it through HttpRequestClient. doRequest hands back a parsed JSONObject, while doRequestCore
 * hands back raw text that the method parses itself. The four list methods page the same way: a
 * page size plus an optional lastCreatedTime cursor.
 */
package com.quaviro.link.business;

import android.text.TextUtils;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.model.TWFormModel;
import com.quaviro.link.model.TWSelfDraftModel;
import com.quaviro.link.model.TWShortProcInstModel;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.form.view.BaseFormItemView;
import com.quaviro.sled.http.FormItem;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.StringFormItem;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.teamwork.R;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only; every call blocks on the network and passes exceptions from the client or
 * JSON parsing up to the caller.
 */
public class TeamWorkBusiness {

    public static final int TODO_TYPE_APPROVE = 1;
    public static final int TODO_TYPE_READ    = 2;
    public static final int STATUS_PROCESSING = 2;
    public static final int STATUS_FINISH     = 10;

    /**
     * Starts a process. flowType is "countersign" when isCounterSingn is set, else "normal", so
     * procId "p 1" with counter-sign gives "freestyle/start?procId=p+1&flowType=countersign".
     * businessDataId is added only for a non-empty businessId. The candidate arrays and form data
     * go into the body as given; under org.json a null value removes the key instead of sending
     * null.
     */
    public static void createTeamWorkForm(boolean isCounterSingn, String procId, String businessId, String projectTitle,
                                          JSONArray candidaters, JSONArray ccCandidates, JSONObject formData) throws Exception {
        String counterSign = isCounterSingn ? "countersign" : "normal";
        procId = URLEncoder.encode(procId);
        counterSign = URLEncoder.encode(counterSign);

        String url = String.format("freestyle/start?procId=%s&flowType=%s", procId, counterSign);
        if(!TextUtils.isEmpty(businessId)){
            businessId = URLEncoder.encode(businessId);
            url += "&businessDataId=" + businessId;
        }

        JSONObject postObject = new JSONObject();
        postObject.put("procTitle", projectTitle);
        postObject.put("candidates", candidaters);
        postObject.put("ccCandidates", ccCandidates);
        postObject.put("formData", formData);
        HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, postObject, null);
    }

    public static void saveTeamWorkForm(String procId, String businessId, boolean isCounterSingn, String title,
                                        JSONArray candidaters, JSONArray ccCandidates, List<BaseFormItemView> formItemViews) throws Exception{

        // Only the URL copy is encoded; the draft body below keeps the raw procId.
        String encProcId = URLEncoder.encode(procId);
        String url = String.format("freestyle/saveDraft?procId=%s", encProcId);

        JSONObject postObject = new JSONObject();
        JSONObject draftObject = new JSONObject();

        draftObject.put("procId", procId);
        draftObject.put("title", title);
        if (!TextUtils.isEmpty(businessId)){
            draftObject.put("businessId", businessId);
        }

        JSONObject businessData = new JSONObject();
        businessData.put("isCounterSign", isCounterSingn);
        businessData.put("candidates", candidaters);
        businessData.put("ccCandidates", ccCandidates);
        // businessData is stored as a JSON string, not a nested object, so the server receives it
        // as text inside the draft.
        draftObject.put("businessData", businessData.toString());
        postObject.put("draft", draftObject);

        JSONObject formObject = new JSONObject();
        // Each view's model contributes one name to submit-value pair; two views with the same
        // name leave only the later value, since put replaces the key.
        for(BaseFormItemView itemView : formItemViews){
            Object val = itemView.getModel().getValueForSubmit();
            formObject.put(itemView.getModel().getName(), JsonUtil.checkNull(val));
        }
        postObject.put("formData", formObject);
        HttpRequestClient.doRequestCore(url, HttpRequest.HttpType.POST, postObject, null);

    }

    /**
     * Sends the delete with no parameters and discards the response; deleteDraftById targets a
     * single draft instead.
     */
    public static void clearTeamWorkForm() throws Exception{
        String url = "/freestyle/deleteMyDraft";
        HttpRequestClient.doRequestCore(url);
    }

    public static void deleteDraftById(String id) throws Exception{
        // The id is appended without encoding, so the caller must supply a value that is already
        // safe in a query string.
        String url = "freestyle/deleteMyDraftById?" + "id=" + id;
        HttpRequestClient.doRequestCore(url);
    }

    public static void endTeamWorkForm(String procInstId) throws Exception{
        procInstId = URLEncoder.encode(procInstId);
        // The abort reason is the localized abort_teamwork text, encoded and sent as a query
        // parameter on a POST with no body.
        String comment = URLEncoder.encode(UITools.getLocaleTextResource(R.string.abort_teamwork));
        String url = String.format("workflow/process/finish?instId=%s&comment=%s", procInstId, comment);
        HttpRequestClient.doRequestCore(url, HttpRequest.HttpType.POST, null, null);
    }

    public static void approveTweamWorkForm(
            String taskId,
            String flowType,
            boolean isCounterSingn,
            String formDataString,
            String userComment,
            List<SelectorModel> sendToUserSelectedList,
            List<SelectorModel> sendToGroupSelectedList,
            List<SelectorModel> sendToOrganizationSelectedList,
            List<SelectorModel> ccToUserSelectedList,
            List<SelectorModel> ccToGroupSelectedList,
            List<SelectorModel> ccToOrganizationSelectedList) throws Exception {

        // Counter-sign overrides whatever flowType the caller passed; otherwise the caller's
        // flowType is used unchanged.
        flowType = isCounterSingn ? "countersign" : flowType;

        taskId = URLEncoder.encode(taskId);
        flowType = URLEncoder.encode(flowType);

        String url = String.format("freestyle/approve?taskId=%s&flowType=%s", taskId, flowType);

        JSONObject postObject = new JSONObject();

        // Each send-to list becomes entries of {id, name, type}, with type "user", "group" or
        // "dept", in that order; a null list is skipped. One user and two groups yield three
        // entries typed user, group, group.
        JSONArray candidatesObject = new JSONArray();
        if(sendToUserSelectedList != null){
            for(SelectorModel selectorModel : sendToUserSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "user");
                candidatesObject.put(candidate);
            }
        }
        if(sendToGroupSelectedList != null){
            for(SelectorModel selectorModel : sendToGroupSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "group");
                candidatesObject.put(candidate);
            }
        }
        if(sendToOrganizationSelectedList != null){
            for(SelectorModel selectorModel : sendToOrganizationSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "dept");
                candidatesObject.put(candidate);
            }
        }

        // Built the same way as the candidates but from the cc lists, so an empty selection sends
        // an empty array rather than omitting the key.
        JSONArray ccCandidatesObject = new JSONArray();
        if(ccToUserSelectedList != null){
            for(SelectorModel selectorModel : ccToUserSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "user");
                ccCandidatesObject.put(candidate);
            }
        }
        if(ccToGroupSelectedList != null){
            for(SelectorModel selectorModel : ccToGroupSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "group");
                ccCandidatesObject.put(candidate);
            }
        }
        if(ccToOrganizationSelectedList != null){
            for(SelectorModel selectorModel : ccToOrganizationSelectedList){
                JSONObject candidate = new JSONObject();
                candidate.put("id", selectorModel.getId());
                candidate.put("name", selectorModel.getName());
                candidate.put("type", "dept");
                ccCandidatesObject.put(candidate);
            }
        }

        postObject.put("candidates", candidatesObject);
        postObject.put("ccCandidates", ccCandidatesObject);
        postObject.put("userComment", userComment);
        // Form data is sent only when present. It is parsed here, so malformed text throws a
        // JSONException before any request goes out.
        if (!TextUtils.isEmpty(formDataString)) {
            postObject.put("formData", new JSONObject(formDataString));
        }
        HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, postObject, null);
    }


    public static JSONObject approveTeamWorkDetail(String taskId, String procInstId)  throws Exception {

        // The fixed a=1 parameter lets both optional parameters be appended with '&' without
        // checking which came first; with both empty the URL carries only a=1.
        String url = "freestyle/approveDetails?a=1";
        if(!TextUtils.isEmpty(taskId)){
            url += "&taskId=" + URLEncoder.encode(taskId);
        }
        if(!TextUtils.isEmpty(procInstId)){
            url += "&procInstId=" + URLEncoder.encode(procInstId);
        }
        return HttpRequestClient.doRequest(url);
    }


    /**
     * Fetches form metadata, using the cached model's version as terminalVersion so the server can
     * tell what the client holds. A positive version asks for that specific version. The method
     * returns null when the returned version equals the cached one; with cached version 3, a reply
     * of 3 gives null and a reply of 4 builds, saves and returns a new model.
     */
    public static TWFormModel approveFormData(TWFormModel formModel, String procId, int version) throws Exception {

        // procId is appended without encoding, unlike the other methods that encode their ids.
        String url = "freestyle/approveFormMetadata?procId=" + procId;
        if (formModel != null)
            url += "&terminalVersion=" + formModel.getVersion();
        if (version > 0)
            url += "&version=" + version;

        String responseText = HttpRequestClient.doRequestCore(url);
        JSONObject jsonObject = new JSONObject(responseText);
        // getInt throws when the response lacks a numeric version, so no model is saved in that
        // case.
        int curVersion = jsonObject.getInt("version");
        if(formModel != null && curVersion == formModel.getVersion()){
            return null;
        }
        TWFormModel m = new TWFormModel();
        m.loadFromJSONObject(jsonObject);
        m.setProcId(procId);
        // Keeps the raw response text alongside the parsed fields on the saved model.
        m.setResponseText(responseText);
        m.save();
        return m;
    }

    /**
     * Pages through finished items: rows sets the page size, and lastCreatedTime is left out for
     * the first page and passed for later ones. The body is a bare JSON array, and each element is
     * filled into a TWShortProcInstModel in server order.
     */
    public static List<Object> getTeamWorkDoneList(int pageSize, Long lastCreatedTime) throws Exception{
        List<Object> data = new ArrayList<Object>();
        String url = "freestyle/queryTopNDone";

        List<FormItem> postData = new ArrayList<FormItem>();
        postData.add(new StringFormItem("rows", String.valueOf(pageSize)));
        if(lastCreatedTime != null)
            postData.add(new StringFormItem("lastCreatedTime", lastCreatedTime.toString()));

        String responseText = HttpRequestClient.doRequestCore(url, HttpRequest.HttpType.FORM, postData, null);

        // A response that is not a JSON array throws here, so no partial list is returned.
        JSONArray rows = new JSONArray(responseText);
        int len = rows.length();
        for(int i=0;i<len;i++){
            JSONObject jsonObject = rows.getJSONObject(i);
            TWShortProcInstModel flowTaskModel = new TWShortProcInstModel();
            ModelHelper.fill(flowTaskModel, jsonObject);
            data.add(flowTaskModel);
        }
        return data;

    }

    /**
     * Same paging as the done list, but doRequest returns an object whose "rows" array holds the
     * drafts, each filled into a TWSelfDraftModel.
     */
    public static List<Object> getWaitDraftList(int pageSize, Long lastCreatedTime) throws Exception{
        List<Object> data = new ArrayList<Object>();
        String url = "entities/WfDraft/query_top_n?view=list";

        List<FormItem> postData = new ArrayList<FormItem>();
        postData.add(new StringFormItem("rows", String.valueOf(pageSize)));
        if(lastCreatedTime != null)
            postData.add(new StringFormItem("lastCreatedTime", lastCreatedTime.toString()));

        JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.FORM, postData, null);
        // getJSONArray throws when "rows" is missing, so an empty page must still arrive as an
        // empty array.
        JSONArray rows = response.getJSONArray("rows");
        int len = rows.length();
        for(int i=0;i<len;i++){
            JSONObject jsonObject = rows.getJSONObject(i);
            TWSelfDraftModel model = new TWSelfDraftModel();
            ModelHelper.fill(model, jsonObject);
            data.add(model);
        }
        return data;

    }

    /**
     * Lists the user's own process instances with the same rows/lastCreatedTime paging and "rows"
     * wrapper as the draft list.
     */
    public static List<Object> getMyProjectList(int pageSize, Long lastCreatedTime) throws Exception{
        List<Object> data = new ArrayList<Object>();
        String url = "entities/WfProcInst/query_top_n?view=list";

        List<FormItem> postData = new ArrayList<FormItem>();
        postData.add(new StringFormItem("rows", String.valueOf(pageSize)));
        if(lastCreatedTime != null)
            postData.add(new StringFormItem("lastCreatedTime", lastCreatedTime.toString()));

        JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.FORM, postData, null);
        JSONArray rows = response.getJSONArray("rows");
        int len = rows.length();
        for(int i=0;i<len;i++){
            JSONObject jsonObject = rows.getJSONObject(i);
            TWShortProcInstModel model = new TWShortProcInstModel();
            ModelHelper.fill(model, jsonObject);
            data.add(model);
        }
        return data;

    }

    public static List<Object> getWaitTodoList(int pageSize, Long lastCreatedTime) throws Exception{
        List<Object> data = new ArrayList<Object>();

        String url = "/freestyle/queryTopNTodo";

        List<FormItem> postData = new ArrayList<FormItem>();
        postData.add(new StringFormItem("rows", String.valueOf(pageSize)));
        if(lastCreatedTime != null)
            postData.add(new StringFormItem("lastCreatedTime", lastCreatedTime.toString()));

        String responseText = HttpRequestClient.doRequestCore(url, HttpRequest.HttpType.FORM, postData, null);

        JSONArray rows = new JSONArray(responseText);
        int len = rows.length();
        for(int i=0;i<len;i++){
            JSONObject jsonObject = rows.getJSONObject(i);
            TWTodoTaskModel flowTaskModel = new TWTodoTaskModel();
            ModelHelper.fill(flowTaskModel, jsonObject);
            data.add(flowTaskModel);
        }
        return data;

    }

    public static int getDraftCount() throws Exception {
        String url = "freestyle/queryDraftSum";

        String queryDraftSumString = HttpRequestClient.doRequestCore(url);

        // The body must be a bare integer; any other text, including an empty body, throws
        // NumberFormatException.
        return Integer.parseInt(queryDraftSumString);
    }

    public static void setRead(String encNotifyId) throws Exception {
        // encNotifyId is appended as given with no encoding here, and the POST carries no body.
        String url = "workflow/process/read?notifyId=" + encNotifyId;
        HttpRequestClient.doRequestCore(url, HttpRequest.HttpType.POST, null, null);
    }
}
