/*
 * Builds requests to the blog server's odata endpoints through HttpRequestClient.doRequest and
 * turns the JSON replies into BlogProjectTopicModel lists, a BlogSquareHomePageModel, a
 * SquareSearchModel, integer status codes or a status map for the caller. The methods are static
 * and keep no shared state, so they can be called in any order; only detailsDataByName chains two
 * requests, by handing the topicId it finds to detailsData. Most POST bodies carry nested lists as
 * JSON text rather than as nested arrays, and most replies carry their payload as a string under a
 * key named after the endpoint, which has to be parsed a second time. Every method catches its
 * exceptions, prints the stack trace and returns a fallback value (null, 0 or 7) instead of
 * throwing.
 */
package com.quaviro.link.business;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.HttpRequest.HttpType;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogSquareHomePageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SquareSearchModel;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareData {

    /**
     * Values for the type argument of hotSearch, which maps them to the server type strings "1"
     * and "2".
     */
    public static final int LIST_TYPE_PROJECT = 0;
    public static final int LIST_TYPE_TOPIC = 1;

    /**
     * Values for the fromWhere argument of hotSearch; only FROM_TWEET is compared there, so
     * FROM_SQUARE and any other number behave the same way.
     */
    public static final int FROM_SQUARE = 0;
    public static final int FROM_TWEET = 1;

    /**
     * Fetches the hot topic list with a GET query and copies the same eleven string fields of each
     * row of "results" into a model, keeping the server's order. Each field is read with
     * getString, so one row missing any key throws a JSONException and the whole call returns null
     * rather than a partial list; an empty results array gives an empty list.
     */
    public static List<BlogProjectTopicModel> hotTopic() {
        try {
            String url = "/odata/$query?q=blog.getHotTopic&$inlinecount=allpages&x$verbose=1";
            // The request carries no body, and the reply holds the "results" array directly rather
            // than as a string that needs parsing again.
            JSONObject indexResult = HttpRequestClient.doRequest(url, HttpType.GET, null, null);
            JSONArray results = indexResult.getJSONArray("results");
            List<BlogProjectTopicModel> listTop = new ArrayList<BlogProjectTopicModel>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                blogProjectTopicModel.setTopicId(jsonObject.getString("topicId"));
                blogProjectTopicModel.setTitle(jsonObject.getString("title"));
                blogProjectTopicModel.setTopicStartTime(jsonObject
                        .getString("topicStartTime"));
                blogProjectTopicModel.setTotalCount(jsonObject
                        .getString("totalCount"));
                blogProjectTopicModel.setLastUpdateTime(jsonObject
                        .getString("lastUpdateTime"));
                blogProjectTopicModel.setTopicType(jsonObject
                        .getString("topicType"));
                blogProjectTopicModel.setTypeId(jsonObject.getString("typeId"));
                blogProjectTopicModel.setAuthorId(jsonObject
                        .getString("authorId"));
                blogProjectTopicModel.setAccountInstanceId(jsonObject
                        .getString("accountInstanceId"));
                blogProjectTopicModel.setAccountType(jsonObject.getString("accountType"));
                blogProjectTopicModel.setTopicDescription(jsonObject
                        .getString("topicDescription"));
                listTop.add(blogProjectTopicModel);
            }
            return listTop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches titles for one content type and flattens the "result" array of every reply group
     * into one list. With fromWhere FROM_TWEET and type LIST_TYPE_TOPIC, the typed title is put
     * first as a title-only model, and server rows with exactly the same title are skipped, so
     * that entry appears once at the top: title "abc" with rows "abc" and "abcd" yields [abc
     * (title only), abcd].
     */
    public static List<BlogProjectTopicModel> hotSearch(String title, int type, int fromWhere) {
        String url = "odata/searchBlogContext?$format=json";
        try {
            JSONObject param = new JSONObject();
            JSONArray typesArray = new JSONArray();
            JSONObject paramSon = new JSONObject();
            // LIST_TYPE_TOPIC is sent as "2" and LIST_TYPE_PROJECT as "1"; for any other type the
            // entry stays empty but is still added, so the server receives an object with no type.
            if (type == LIST_TYPE_TOPIC) {
                paramSon.put("type", "2");
            } else if (type == LIST_TYPE_PROJECT) {
                paramSon.put("type", "1");
            }
            typesArray.put(paramSon);
            param.put("title", title);
            // The types array is stored as JSON text, not as a nested array, which is the form the
            // POST bodies in this class use for lists.
            param.put("types", typesArray.toString());
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            // The payload under "searchBlogContext" is itself a JSON string and is parsed into an
            // array of groups before it can be walked.
            String searchBlogContext = result.getString("searchBlogContext");
            JSONArray searchObject = new JSONArray(searchBlogContext);
            List<BlogProjectTopicModel> listTop = new ArrayList<BlogProjectTopicModel>();

            // Placeholder row carrying only the title; its id, counts and other fields are never
            // set here.
            if (fromWhere == FROM_TWEET && type == LIST_TYPE_TOPIC) {
                BlogProjectTopicModel topicModeValue = new BlogProjectTopicModel();
                topicModeValue.setTitle(title);
                listTop.add(topicModeValue);
            }

            // Each group holds its own "result" array; groups are walked in reply order and all
            // their rows are appended to the same list.
            for (int i = 0; i < searchObject.length(); i++) {
                JSONArray jsonArray = searchObject.getJSONObject(i)
                        .getJSONArray("result");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                    // Exact, case-sensitive title match. A null title throws here once a row is
                    // reached, and the catch below then makes the method return null.
                    if (fromWhere == FROM_TWEET && type == LIST_TYPE_TOPIC && title.equals(jsonObject.getString("title"))) {
                        continue;
                    }

                    BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                    blogProjectTopicModel.setTopicId(jsonObject
                            .getString("topicId"));
                    blogProjectTopicModel.setTitle(jsonObject
                            .getString("title"));
                    blogProjectTopicModel.setTopicStartTime(jsonObject
                            .getString("topicStartTime"));
                    blogProjectTopicModel.setTotalCount(jsonObject
                            .getString("totalCount"));
                    blogProjectTopicModel.setLastUpdateTime(jsonObject
                            .getString("lastUpdateTime"));
                    blogProjectTopicModel.setTopicType(jsonObject
                            .getString("topicType"));
                    blogProjectTopicModel.setTypeId(jsonObject
                            .getString("typeId"));
                    blogProjectTopicModel.setAuthorId(jsonObject
                            .getString("authorId"));
                    blogProjectTopicModel.setAccountInstanceId(jsonObject
                            .getString("accountInstanceId"));
                    blogProjectTopicModel.setAccountType(jsonObject
                            .getString("accountType"));
                    blogProjectTopicModel.setTopicDescription(jsonObject
                            .getString("topicDescription"));
                    listTop.add(blogProjectTopicModel);
                }
            }
            return listTop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the projects the user may take part in, using a GET query parsed like hotTopic. The
     * one difference is totalCount, which goes through JsonUtil.getInteger with a default of 0 and
     * is then turned into decimal text, so 12 is stored as "12". Every other field is read
     * strictly, so any missing key turns the whole result into null.
     */
    public static List<BlogProjectTopicModel> myProjectData() {
        String url = "/odata/$query?q=blog.getAllowParticipantProject&x$verbose=1";
        try {
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.GET,
                    null, null);
            JSONArray results = result.getJSONArray("results");
            List<BlogProjectTopicModel> listTop = new ArrayList<BlogProjectTopicModel>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                blogProjectTopicModel.setTopicId(jsonObject.getString("topicId"));
                blogProjectTopicModel.setTitle(jsonObject.getString("title"));
                blogProjectTopicModel.setTopicStartTime(jsonObject
                        .getString("topicStartTime"));
                blogProjectTopicModel.setTotalCount(JsonUtil.getInteger(jsonObject, "totalCount", 0).toString());
                blogProjectTopicModel.setLastUpdateTime(jsonObject
                        .getString("lastUpdateTime"));
                blogProjectTopicModel.setTopicType(jsonObject.getString("topicType"));
                blogProjectTopicModel.setTypeId(jsonObject.getString("typeId"));
                blogProjectTopicModel.setAuthorId(jsonObject.getString("authorId"));
                blogProjectTopicModel.setAccountInstanceId(jsonObject
                        .getString("accountInstanceId"));
                blogProjectTopicModel.setAccountType(jsonObject.getString("accountType"));
                blogProjectTopicModel.setTopicDescription(jsonObject
                        .getString("topicDescription"));
                listTop.add(blogProjectTopicModel);
            }
            return listTop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 广场首页数据接口
    public static BlogSquareHomePageModel squareHomePage() {
        // Asks getSquareInfo for three groups in one POST: types "1" and "2" with top 4 and type
        // "3" with top 1. Rows in groups 1 and 2 are sorted by their own topicType, not by the
        // group they arrived in: topicType "0" goes to the topic list and any other value goes to
        // the project list. Groups of any other type add nothing to the model.
        try {
            String url = "/odata/getSquareInfo?$format=json";
            JSONObject param = new JSONObject();
            JSONArray typesArray = new JSONArray();
            JSONObject paramProject = new JSONObject();
            paramProject.put("type", "1");
            paramProject.put("top", "4");
            typesArray.put(paramProject);
            JSONObject paramHot = new JSONObject();
            paramHot.put("type", "2");
            paramHot.put("top", "4");
            typesArray.put(paramHot);
            JSONObject paramMicroblog = new JSONObject();
            paramMicroblog.put("type", "3");
            paramMicroblog.put("top", "1");
            typesArray.put(paramMicroblog);
            param.put("types", typesArray.toString());

            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            // The reply payload is a JSON string under "getSquareInfo", parsed into an array of
            // groups that each carry "type" and "result".
            String squareInfo = result.getString("getSquareInfo");
            JSONArray searchObject = new JSONArray(squareInfo);
            BlogSquareHomePageModel squareHomePageModel = new BlogSquareHomePageModel();
            List<BlogProjectTopicModel> projectModel = new ArrayList<BlogProjectTopicModel>();
            List<BlogProjectTopicModel> topicModel = new ArrayList<BlogProjectTopicModel>();

            for (int i = 0; i < searchObject.length(); i++) {
                JSONArray jsonArray = searchObject.getJSONObject(i).getJSONArray(
                        "result");

                // The group's type is read as an int; a group missing "result" or "type" throws
                // and the method returns null.
                if (searchObject.getJSONObject(i).getInt("type") == 1
                        || searchObject.getJSONObject(i).getInt("type") == 2) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        System.out.println("topicId===" + jsonObject.getString("topicId"));
                        BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                        blogProjectTopicModel.setTopicId(jsonObject
                                .getString("topicId"));

                        blogProjectTopicModel.setAccountType(jsonObject.getString("accountType"));
                        blogProjectTopicModel.setTitle(jsonObject
                                .getString("title"));
                        blogProjectTopicModel.setTopicStartTime(jsonObject
                                .getString("topicStartTime"));
                        blogProjectTopicModel.setTotalCount(jsonObject
                                .getString("totalCount"));
                        blogProjectTopicModel.setLastUpdateTime(jsonObject
                                .getString("lastUpdateTime"));
                        blogProjectTopicModel.setTopicType(jsonObject
                                .getString("topicType"));
                        blogProjectTopicModel.setTypeId(jsonObject
                                .getString("typeId"));
                        blogProjectTopicModel.setAccountInstanceId(jsonObject
                                .getString("accountInstanceId"));
                        blogProjectTopicModel.setAuthorId(jsonObject
                                .getString("authorId"));
                        blogProjectTopicModel.setTopicDescription(jsonObject
                                .getString("topicDescription"));

                        // topicType is compared as the string "0"; a row without topicType would
                        // already have thrown at setTopicType above.
                        if (jsonObject.getString("topicType").equals("0")) {
                            topicModel.add(blogProjectTopicModel);
                        } else {
                            projectModel.add(blogProjectTopicModel);
                        }
                    }
                    System.out.println("projectModel==" + projectModel.size());
                    // Both lists are shared across groups and set again after each group, so the
                    // final model holds rows from every type 1 and 2 group. If no such group
                    // arrives, these setters are never called and the model's lists stay as its
                    // constructor leaves them.
                    squareHomePageModel.setTopicModel(topicModel);
                    squareHomePageModel.setProjectModel(projectModel);
                } else {
                    for (int k = 0; k < jsonArray.length(); k++) {// 微博
                        jsonArray.getJSONObject(k);
                    }
                }
            }
            return squareHomePageModel;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 项目详情接口
    public static BlogProjectTopicModel detailsData(String id) {
        // Posts the topicId to getProjectDetail and builds one model from "projectTopic", with the
        // accountInstanceId of every entry in "participants" as its blogAccount list. Returns null
        // when the reply has no getProjectDetail key or when parsing fails. Unlike the list
        // parsers, most fields use JsonUtil defaults: a missing title, author, instance id,
        // account type or description becomes the text "null", and a missing time, count or type
        // becomes "0". topicId, "participants" and "projectTopic" are required.
        try {
            String url = "/odata/getProjectDetail?$format=json";
            JSONObject param = new JSONObject();
            param.put("topicId", id);
            JSONObject response = HttpRequestClient.doRequest(url, HttpType.POST, param,
                    null);
            System.out.println("d==" + response.toString());
            if (response.has("getProjectDetail")) {
                String projectDetailObject = response.getString("getProjectDetail");
                BlogProjectTopicModel projectDet = new BlogProjectTopicModel();
                ArrayList<String> projectModel = new ArrayList<String>();
                JSONObject jObject = new JSONObject(projectDetailObject);

                // Participant ids keep the server's order, and duplicates are kept as sent.
                JSONArray participants = jObject.getJSONArray("participants");
                for (int i = 0; i < participants.length(); i++) {
                    JSONObject participantJson = participants.getJSONObject(i);
                    String accountInstanceId = participantJson
                            .getString("accountInstanceId");
                    projectModel.add(accountInstanceId);
                }
                JSONObject projectTopic = jObject.getJSONObject("projectTopic");
                projectDet.setTopicId(projectTopic.getString("topicId"));
                projectDet.setTitle(JsonUtil.getString(projectTopic, "title", "null"));
                // JsonUtil.get keeps whatever value the server sent and toString turns it into
                // text, so a numeric value such as 1500 is stored as "1500".
                projectDet.setTopicStartTime(JsonUtil.get(projectTopic, "topicStartTime", 0).toString());
                projectDet.setTotalCount(JsonUtil.getInteger(projectTopic, "totalCount", 0).toString());
                projectDet.setLastUpdateTime(JsonUtil.get(projectTopic, "lastUpdateTime", 0).toString());
                projectDet.setTopicType(JsonUtil.getInteger(projectTopic, "topicType", 0).toString());
                projectDet.setAuthorId(JsonUtil.getString(projectTopic, "authorId", "null"));
                projectDet.setAccountInstanceId(JsonUtil.getString(projectTopic, "accountInstanceId", "null"));
                projectDet.setAccountType(JsonUtil.getString(projectTopic, "accountType", "null"));
                projectDet.setTopicDescription(JsonUtil.getString(projectTopic, "topicDescription", "null"));

                projectDet.setBlogAccount(projectModel);

                return projectDet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a project by its exact title in two round trips. A GET to getProjectDetailByTitle
     * is read into a DataResult; when dataResult.isS() returns true, the "topicId" read from
     * dataResult.getR() is passed to detailsData, whose result is returned unchanged. A missing
     * reply key, isS() returning false, or any exception gives null.
     */
    public static BlogProjectTopicModel detailsDataByName(String name) {
        try {
            // The title is URL-encoded before it is appended to the query string.
            String url = "/odata/getProjectDetailByTitle?$format=json&&title=" + URLEncoder.encode(name, "UTF-8");
            JSONObject response = HttpRequestClient.doRequest(url, HttpType.GET, null, null);
            System.out.println("d==" + response.toString());
            if(response.has("getProjectDetailByTitle")){
                DataResult<JSONObject> dataResult = new DataResult<>(response.getString("getProjectDetailByTitle"));
                if(dataResult.isS()){
                    String topicId = dataResult.getR().getString("topicId");
                    return detailsData(topicId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 发布服务器数据接口
    public static int releaseServerData(String tipId, String topicDescription,
                                        String title) {
        // Sends a new title and description for the project tipId to updateProject and returns the
        // integer "s" from the parsed reply. Any exception, including a reply without "s", returns
        // 0, so 0 covers both a server value of 0 and a failed call.
        try {
            String url = "/odata/updateProject?$format=json";

            JSONObject param = new JSONObject();
            param.put("topicId", tipId);
            param.put("topicDescription", topicDescription);
            param.put("title", title);
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            String updateProject = result.getString("updateProject");
            JSONObject objectAccount = new JSONObject(updateProject);
            return objectAccount.getInt("s");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 项目添加成员接口
    public static int addProjectParticipant(String topicId,
                                            ArrayList<String> participant) {
        // Builds a participant array with one {accountInstanceId} object per id in list order and
        // posts it with the topicId to editProjectParticipant. Returns the reply's "s", or 0 on
        // any exception. An empty list sends "[]", and a null list throws at size() and also ends
        // in 0.
        try {
            String url = "/odata/editProjectParticipant?$format=json";
            JSONObject param = new JSONObject();
            param.put("topicId", topicId);
            JSONArray participantPar = new JSONArray();
            for (int i = 0; i < participant.size(); i++) {
                JSONObject participantJson = new JSONObject();
                participantJson.put("accountInstanceId", participant.get(i));
                participantPar.put(participantJson);
            }
            param.put("participant", participantPar.toString());
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            String updateProject = result.getString("editProjectParticipant");
            JSONObject objectAccount = new JSONObject(updateProject);
            return objectAccount.getInt("s");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 项目删除成员接口
    public static int delProjectParticipant(String topicId, DUserModel account) {
        // Removes one member. The user's getUserId() becomes the only accountInstanceId in the
        // same participant array that the list overload builds, and it goes to the same
        // DelProjectParticipant endpoint. Returns "s" from the reply, or 0 on any exception,
        // including a null account.
        try {
            String url = "/odata/DelProjectParticipant?$format=json";
            JSONObject param = new JSONObject();
            param.put("topicId", topicId);
            JSONArray participantPar = new JSONArray();
            JSONObject participantJson = new JSONObject();
            participantJson.put("accountInstanceId", account.getUserId());
            participantPar.put(participantJson);
            param.put("participant", participantPar.toString());
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            String updateProject = result.getString("DelProjectParticipant");
            JSONObject objectAccount = new JSONObject(updateProject);
            return objectAccount.getInt("s");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 项目删除成员接口
    public static int delProjectParticipant(String topicId,
                                            ArrayList<String> participant) {
        // List form of the removal call, with one {accountInstanceId} object per id. Removing
        // ["a","b"] sends the participant text
        // [{"accountInstanceId":"a"},{"accountInstanceId":"b"}] in a single request; the return
        // value follows the same "s" or 0 rule.
        try {
            String url = "/odata/DelProjectParticipant?$format=json";
            JSONObject param = new JSONObject();
            param.put("topicId", topicId);
            JSONArray participantPar = new JSONArray();
            for (int i = 0; i < participant.size(); i++) {
                JSONObject participantJson = new JSONObject();
                participantJson.put("accountInstanceId", participant.get(i));
                participantPar.put(participantJson);
            }
            param.put("participant", participantPar.toString());
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            String updateProject = result.getString("DelProjectParticipant");
            JSONObject objectAccount = new JSONObject(updateProject);
            return objectAccount.getInt("s");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 项目创建接口

    public static int addProject(String title,
                                 ArrayList<String> participant) {
        // Creates a project with a title and initial members and maps the reply to this method's
        // own codes. A server "s" of 1 returns 0. A failing reply whose "m" text equals the
        // localized project_name_cannot_be_repeated string returns 6. Every other outcome falls
        // through to 7, including other messages, a missing "m" and any exception; for example, s
        // = 0 with a different message gives 7.
        try {
            String url = "/odata/createProject?$format=json";
            JSONObject param = new JSONObject();
            param.put("title", title);
            JSONArray participantPar = new JSONArray();
            for (int i = 0; i < participant.size(); i++) {
                JSONObject participantJson = new JSONObject();
                participantJson.put("accountInstanceId", participant.get(i));
                participantPar.put(participantJson);
            }
            param.put("participant", participantPar.toString());
            JSONObject response = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            LogPrint.debug(response.toString());
            String updateProject = response.getString("createProject");
            JSONObject objectAccount = new JSONObject(updateProject);
            LogPrint.debug(objectAccount.toString());
            if (objectAccount.getInt("s") == 1) {
                return 0;
            } else {
                if (objectAccount.has("m")) {
                    String msg = objectAccount.getString("m");
                    // The match needs the server to send exactly the text of the app's current
                    // locale resource; any difference in wording or language yields 7.
                    if (msg.equals(UITools.getLocaleTextResource(R.string.project_name_cannot_be_repeated))) {
                        return 6;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 7;
    }

    // 在广场搜索接口
    public static SquareSearchModel squareSearch(String title, int searchConditions) {
        // Runs a square search for title over the groups chosen by searchConditions and sorts the
        // reply groups into a SquareSearchModel. Type 1 rows go to the project list, and rows of
        // type 2 or any other type below 3 go to the topic list. Type 3 rows become
        // BlogAccountModel entries, and type 4 rows are read but not stored. A condition outside 0
        // to 4 matches no case and sends no "types" field at all.
        try {
            String url = "/odata/searchBlogContext?$format=json";
            JSONObject param = new JSONObject();
            JSONArray typesArray = new JSONArray();
            switch (searchConditions) {
                // Condition 0 asks for four groups at top 10 each, in the order 1, 2, 4, 3. The
                // reply is sorted by each group's own type, so that order does not affect the
                // parsing below.
                case 0:
                    JSONObject paramProject = new JSONObject();
                    paramProject.put("type", "1");
                    paramProject.put("top", "10");
                    typesArray.put(paramProject);
                    JSONObject paramHot = new JSONObject();
                    paramHot.put("type", "2");
                    paramHot.put("top", "10");
                    typesArray.put(paramHot);
                    JSONObject paramMicroblog = new JSONObject();
                    paramMicroblog.put("type", "4");
                    paramMicroblog.put("top", "10");
                    typesArray.put(paramMicroblog);
                    JSONObject paramPeople = new JSONObject();
                    paramPeople.put("type", "3");
                    paramPeople.put("top", "10");
                    typesArray.put(paramPeople);
                    param.put("types", typesArray.toString());
                    break;
                case 1:
                    JSONObject project = new JSONObject();
                    project.put("type", "1");
                    project.put("top", "10");
                    typesArray.put(project);
                    param.put("types", typesArray.toString());
                    break;
                case 2:
                    JSONObject hot = new JSONObject();
                    hot.put("type", "2");
                    hot.put("top", "10");
                    typesArray.put(hot);
                    param.put("types", typesArray.toString());
                    break;
                case 3:
                    JSONObject people = new JSONObject();
                    people.put("type", "3");
                    people.put("top", "10");
                    typesArray.put(people);
                    param.put("types", typesArray.toString());
                    break;
                case 4:
                    JSONObject microblog = new JSONObject();
                    microblog.put("type", "4");
                    microblog.put("top", "10");
                    typesArray.put(microblog);
                    param.put("types", typesArray.toString());
                    break;
            }
            param.put("title", title);
            JSONObject result = HttpRequestClient.doRequest(url, HttpType.POST,
                    param, null);
            String searchBlogDetailObject = result
                    .getString("searchBlogContext");

            JSONArray searchObject = new JSONArray(searchBlogDetailObject);
            SquareSearchModel searchModel = new SquareSearchModel();
            List<BlogProjectTopicModel> projectModel = new ArrayList<BlogProjectTopicModel>();
            List<BlogProjectTopicModel> topicModel = new ArrayList<BlogProjectTopicModel>();
            List<BlogAccountModel> accountModel = new ArrayList<BlogAccountModel>();
            for (int i = 0; i < searchObject.length(); i++) {
                JSONArray jsonArray = searchObject.getJSONObject(i)
                        .getJSONArray("result");
                int type = searchObject.getJSONObject(i).getInt("type");
                // Topic and project rows share one parser. Which list gets a row depends on the
                // group's type, not on the row's topicType as in squareHomePage.
                if (type < 3) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                        blogProjectTopicModel.setTopicId(jsonObject
                                .getString("topicId"));
                        blogProjectTopicModel.setTitle(jsonObject
                                .getString("title"));
                        blogProjectTopicModel.setTopicStartTime(jsonObject
                                .getString("topicStartTime"));
                        blogProjectTopicModel.setTotalCount(jsonObject
                                .getString("totalCount"));
                        blogProjectTopicModel.setLastUpdateTime(jsonObject
                                .getString("lastUpdateTime"));
                        blogProjectTopicModel.setTopicType(jsonObject
                                .getString("topicType"));
                        blogProjectTopicModel.setTypeId(jsonObject
                                .getString("typeId"));
                        blogProjectTopicModel.setAuthorId(jsonObject
                                .getString("authorId"));
                        blogProjectTopicModel.setAccountInstanceId(jsonObject
                                .getString("accountInstanceId"));
                        blogProjectTopicModel.setAccountType(jsonObject
                                .getString("accountType"));
                        blogProjectTopicModel.setTopicDescription(jsonObject
                                .getString("topicDescription"));

                        if (type == 1) {
                            projectModel.add(blogProjectTopicModel);
                        } else {
                            topicModel.add(blogProjectTopicModel);
                        }
                    }
                    // The lists are shared and set again after each group, so the last call holds
                    // rows from every group below type 3. With no such group, these setters never
                    // run.
                    searchModel.setTopicModel(topicModel);
                    searchModel.setProjectModel(projectModel);
                } else if (type == 3) {
                    for (int f = 0; f < jsonArray.length(); f++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(f);
                        BlogAccountModel blogAccountModel = new BlogAccountModel();
                        blogAccountModel.setAccountName(jsonObject
                                .getString("accountName"));
                        blogAccountModel.setAccountImage(jsonObject
                                .getString("accountImage"));
                        // accountType arrives as text and is parsed to an int; a non-numeric value
                        // throws NumberFormatException, which the generic catch turns into a null
                        // result for the whole search.
                        blogAccountModel.setAccountType(Integer
                                .parseInt(jsonObject.getString("accountType")));
                        blogAccountModel.setAccountId(jsonObject.getString("accountInstanceId"));
                        accountModel.add(blogAccountModel);
                    }
                    // Accounts from every type 3 group collect in one list; without a type 3 group
                    // the account setter is never called.
                    searchModel.setAccountModel(accountModel);
                } else if (type == 4) {
                    for (int k = 0; k < jsonArray.length(); k++) {// 微博
                        jsonArray.getJSONObject(k);
                    }
                }
            }
            return searchModel;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 删除项目
    public static HashMap<String, String> deleteProject(String topicId) {
        // Deletes a project and returns a map of strings. "s" always holds the reply's status as
        // text, and "m" is added only when that status is 0. For example, a reply {"s":0,"m":"x"}
        // gives {s=0, m=x}, while {"s":1} gives {s=1}. Any exception returns null instead of a
        // map, including s = 0 without "m".
        try {
            String url = "/odata/delProject?$format=json";
            JSONObject topicIdParam = new JSONObject();
            topicIdParam.put("topicId", topicId);
            JSONObject response = HttpRequestClient.doRequest(url, HttpType.POST, topicIdParam, null);
            LogPrint.debug(response.toString());
            String updateProject = response.getString("delProject");
            JSONObject objectAccount = new JSONObject(updateProject);
            LogPrint.debug(objectAccount.toString());
            HashMap<String, String> objectMap = new HashMap<String, String>();
            objectMap.put("s", String.valueOf(objectAccount.getInt("s")));
            // getInt("s") is read a second time here; when it is 0, "m" must be present or
            // getString throws.
            if (objectAccount.getInt("s") == 0) {
                objectMap.put("m", objectAccount.getString("m"));
                return objectMap;
            } else {
                return objectMap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
