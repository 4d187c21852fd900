/*
 * Declares the blog service's HTTP API as one Retrofit interface, served from
 * ATCompileUtil.BLOG_URL through a static proxy built when the class loads. The requests cover
 * accounts and access rights, follows, pinning and feeds, comments, replies, praise, sharing,
 * reports, labels and posting. Most return a DataResult2 envelope; some return raw Object or JSON
 * types that the caller parses itself. Feeds take a query map, while other lists page either with
 * page and limit or with cursor and limit. A boxed parameter left null is omitted from the URL; an
 * int one is always sent.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.entity.NavigationModel;
import com.quaviro.sled.entity.TopBlogModel;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Holder for the shared proxy; all of its members are static.
 */
public class BlogServiceV1 {
    /**
     * Public and mutable, and init replaces it, so read it at each call instead of keeping a copy
     * that would still point at the old proxy.
     */
    public static IBlogService Instance;

    static {
        // Runs once when the class is first initialized, so the first read of Instance already
        // sees the proxy built by init.
        init();
    }

    /**
     * Can be called again to rebuild Instance; the static block calls it only once.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.BLOG_URL, IBlogService.class);
    }

    /**
     * Paths have no leading slash, so Retrofit resolves them against the path of BLOG_URL and
     * keeps any prefix it has. Each subscription to a returned Observable sends its own request.
     */
    public interface IBlogService {
        //--------------- begin 公共  --------

        /**
         * 获取 无权限的 组织机构内部成员
         * @param limit 每一页的记录数
         * @param page  页号
         * @return
         */
        @GET("v1/account/forbidden")
        Observable<DataResult2<List<BlogAccountModel>>> getAccountForbidden(@Query("limit") Integer limit, @Query("page") Integer page);

        /**
         * 获取 有权限的 组织机构内部成员,排除 自己
         *
         * @param limit 每一页的记录数
         * @param page  页号
         * @return
         */
        @GET("v1/account/ignored")
        Observable<DataResult2<List<BlogAccountModel>>> getAccountIgnored(@Query("limit") Integer limit, @Query("page") Integer page);

        /**
         * Fetches one account by its accountId query and returns a single BlogAccountModel, unlike
         * the paged member lists above, which return lists.
         */
        @GET("v1/account")
        Observable<DataResult2<BlogAccountModel>> getUnitAccount(@Query("accountId") String accountId);

        /**
         * The user id goes into the URL path. The raw DataResult2 leaves the data type open, so
         * callers must inspect or cast whatever data comes back.
         */
        @GET("v1/account/{userId}/access")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2> getAccountAccess(@Path("userId") String userId);

        /**
         * Writes access settings with a PUT whose JSON body the caller builds. Unlike the read
         * above, the URL carries no user id; only the body does.
         */
        @PUT("v1/account/access")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2> setAccountAccess(@Body JsonObject jsonObject);

        /**
         * 内容置顶
         *
         * @param contentId
         * @param level
         * @param remain
         * @return
         */
        @POST("v1/info/top")
        Observable<DataResult2> addBlogTop(@Query("blogId") String contentId, @Query("level") Integer level, @Query("remain") String remain);

        /**
         * 取消内容置顶
         *
         * @param contentId
         * @return
         */
        @DELETE("v1/info/top")
        Observable<DataResult2> deleteBlogTop(@Query("blogId") String contentId);

        /**
         * 添加成员关注
         *
         * @param attentionId
         * @return
         */
        @POST("v1/account/follow")
        Observable<DataResult2<Object>> addAccountFollow(@Query("accountId") String attentionId, @Query("accountType") Integer accountType);

        /**
         * 删除成员关注
         *
         * @param funId
         * @return
         */
        @DELETE("v1/account/follow")
        Observable<DataResult2<Object>> deleteAccountFollow(@Query("accountId") String funId, @Query("accountType") Integer accountType);

        /**
         * 批量添加成员关注
         *
         * @param accountFollowModels
         * @return
         */
        @POST("v1/account/follows")
        Observable<Object> addAccountFollows(@Body JsonArray accountFollowModels);

        //--------------- end 公共  --------

        //--------------- begin 首页  --------

        /**
         * 查询 需要强制加关注的置顶列表
         *
         * @return
         */
        @GET("v1/blog/list/top")
        Observable<DataResult2<List<TopBlogModel>>> getTopBlogList();

        /**
         * 获取 用户和内容关系
         *
         * @param blogId
         * @return
         */
        @GET("v1/blog/list/security")
        Observable<DataResult2> getBlogSecurities(@Query("blogId") String blogId, @Query("offset") String offset, @Query("limit") String limit);

        /**
         * 获取 最新内容
         *
         * @param params
         * @return
         */
        @GET("v1/blog/list/all")
        Observable<DataResult2<List<JsonObject>>> getAllBlogList(@QueryMap(encoded = true) Map<String, Object> params);


        /**
         * 获取 有新内容的话题
         *
         * @return
         */
        @GET("v1/topic/list/newest")
        Observable<DataResult2<Object>> getNewestTopic(@Query("keyword") String keyword, @Query("cursor") Long cursor, @Query("limit") Integer limit);


        /**
         * 根据 话题名称 获取 内容列表
         *
         * @param params
         * @return
         */
        @GET("v1/blog/list/topic")
        Observable<DataResult2<List<JsonObject>>> getTopicBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 删除主题
         *
         * @param topicId
         * @return
         */
        @DELETE("v1/topic/{topicId}")
        Observable<DataResult2<DataResult2>> deleteTopic(@Path("topicId") String topicId);

        /**
         * 获取有新内容的关注
         *
         * @return
         */
        @GET("v1/blog/list/hasnew")
        Observable<DataResult2<Boolean>> getHasNewBlog();

        /**
         * With encoded = true, Retrofit puts the map's keys and values into the URL as given, so
         * callers must percent-encode characters such as spaces or ampersands. Each value is
         * written through its string form, and a null key or value makes Retrofit throw while
         * building the request. This holds for each feed here that takes a query map.
         */
        @GET("v1/blog/list/navigation")
        Observable<DataResult2<List<JsonObject>>> getNavigationBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * Takes no parameters and returns typed NavigationModel objects rather than the JsonObject
         * items that the feed requests return.
         */
        @GET("v1/navigation/list")
        Observable<DataResult2<List<NavigationModel>>> getNavigationLabel();

        /**
         * The data is typed as org.json's JSONArray, not the Gson JsonArray used by
         * addAccountFollows. Every parameter here is an object type, so passing null leaves it out
         * of the URL.
         */
        @GET("v1/account/list/attention")
        Observable<DataResult2<JSONArray>> getAttentionAccounts(@Query("accountId") String accountId, @Query("page") Integer page, @Query("limit") Integer limit, @Query("accountType") Integer accountType);

        /**
         * 设置 内容选择的标签
         *
         * @param blogId
         * @param labelIds
         * @return
         */
        @PUT("v1/info/label")
        Observable<Object> setLabel(@Query("blogId") String blogId, @Query("labelIds") String labelIds);

        //--------------- begin 某内容流转(评论/转发)列表  --------

        /**
         * 获取 某内容的转发列表
         *
         * @param blogId
         * @return
         */
        @GET("v1/blog/list/forward")
        Observable<Object> getForwardList(@Query("blogId") String blogId, @Query("limit") int limit, @Query("cursor") String cursor);

        /**
         * 获取 某动态的评论列表
         *
         * @param blogId
         * @param limit
         * @param cursor
         * @return
         */
        @GET("v1/blog/list/comment")
        Observable<DataResult2<List<Object>>> getCommentList(@Query("blogId") String blogId, @Query("limit") Integer limit, @Query("cursor") Long cursor);

        /**
         * 获取动态评论
         * @param blogId 动态id
         * @param cursor
         * @param limit
         * @return
         */
        @GET("v2/info/{blogId}/comments")
        Observable<DataResult2<List<Object>>> getCommentListV2(@Path("blogId") String blogId, @Query("cursor") Long cursor, @Query("limit") Integer limit);

        /**
         * 获取 动态的热门评论
         * @param blogId
         * @return
         */
        @GET("v2/blog/list/comment/hot")
        Observable<DataResult2<List<Object>>> getCommentHot(@Query("blogId") String blogId);


        /**
         * 获取 评论的回复列表
         *
         * @param commentId
         * @param cursor
         * @param limit
         * @return
         */
        @GET("v2/comments/{commentId}/replys")
        Observable<DataResult2<List<Object>>> getReplyList(@Path("commentId") String commentId, @Query("cursor") Long cursor, @Query("limit") Integer limit);

        /**
         * 获取 内容的点赞列表
         *
         * @param blogId 内容id
         * @return
         */
        @GET("v2/blog/list/praise")
        Observable<Object> getPraiseList(@Query("blogId") String blogId, @Query("limit") int limit, @Query("cursor") String cursor);

        /**
         * 评论点赞
         * @param commentId 评论id
         * @return
         */
        @POST("v1/info/comment/praise")
        Observable<DataResult2> postCommentPraise(@Query("commentId")String commentId);

        /**
         * 删除评论点赞
         * @param commentId 评论id
         * @return
         */
        @DELETE("v1/info/comment/praise")
        Observable<DataResult2> deleteCommentPraise(@Query("commentId")String commentId);

        /**
         * 回复点赞
         * @param commentId 评论id
         * @return
         */
        @POST("v1/info/comment/reply/praise")
        Observable<DataResult2> postReplyPraise(@Query("commentId")String commentId);

        /**
         * 删除回复点赞
         * @param commentId 评论id
         * @return
         */
        @DELETE("v1/info/comment/reply/praise")
        Observable<DataResult2> deleteReplyPraise(@Query("commentId")String commentId);

        /**
         *评论
         * @param jsonObject 评论结构
         * @return
         */
        @POST("v1/info/comment")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2> comment(@Body JsonObject jsonObject);

        /**
         * 删除评论
         *
         * @param commentId 评论id
         * @return
         */
        @DELETE("v1/info/comment")
        Observable<DataResult2> deleteComment(@Query("commentId") String commentId);

        /**
         * 获取 动态详情
         *
         * @param blogId
         * @param commentNum
         * @param forwardNum
         * @param praiseNum
         * @return
         */
        @GET("v1/info/detail")
        Observable<DataResult2> getBlogDetail(@Query("blogId") String blogId, @Query("commentNum") Integer commentNum, @Query("forwardNum") Integer forwardNum, @Query("praiseNum") Integer praiseNum);

        /**
         * 动态详情获取
         * @param blogId        动态id
         * @param commentNum    评论数量
         * @param forwardNum    转发数量
         * @param praiseNum     点赞数量
         * @return
         */
        @GET("v2/info/detail")
        Observable<DataResult2> getBlogDetailV2(@Query("blogId") String blogId, @Query("commentNum") Integer commentNum, @Query("forwardNum") Integer forwardNum, @Query("praiseNum") Integer praiseNum);

        /**
         * Posts a JSON object body. Unlike comment and the send methods, it declares no
         * Content-Type header, so the content type comes from how the body is converted.
         */
        @POST("v1/info/scope")
        Observable<DataResult2> changeBlogScope(@Body JsonObject postChangeExtranetId);

        /**
         * Identifies the blog by a query parameter rather than the path, as do the other DELETE
         * calls in this interface except deleteTopic.
         */
        @DELETE("v1/info")
        Observable<DataResult2> deleteBlog(@Query("blogId") String blogId);

        /**
         * Shares the v1/info/praise path with blogPraise below. That call posts blogId as a form
         * field, but Retrofit allows form encoding only on methods with a body, which excludes
         * DELETE, so here blogId travels as a query parameter.
         */
        @DELETE("v1/info/praise")
        Observable<DataResult2<Object>> blogCancelPraise(@Query("blogId") String blogId);

        /**
         * 动态点赞
         * @param blogId 动态id
         * @return
         */
        @POST("v1/info/praise")
        @FormUrlEncoded
        Observable<DataResult2<Object>> blogPraise(@Field("blogId") String blogId);

        /**
         * 动态转发
         * @param blogId 动态id
         * @return
         */
        @POST("v1/info/share")
        @FormUrlEncoded
        Observable<Object> shareBlog(@Field("blogId") String blogId);

        /**
         * 评论转发
         *
         * @param commentId 评论id
         * @return
         */
        @POST("v2/comments/share")
        @FormUrlEncoded
        Observable<Object> shareComment(@Field("commentId") String commentId);

        /**
         * Counterpart of setLabel for comments: a single labelIds string carries the labels, so
         * the caller must combine multiple ids before the call.
         */
        @PUT("v1/info/comment/label")
        Observable<Object> setCcommentLabel(@Query("commentId") String commentId, @Query("labelIds") String labelIds);

        /**
         * Comment praise list on the v3 path. limit is a primitive int and always sent, a null
         * cursor is left out, and the Object result leaves parsing to the caller.
         */
        @GET("v3/comments/{commentId}/praises")
        Observable<Object> getCommentPraiseList(@Path("commentId") String commentId, @Query("limit") int limit, @Query("cursor") String cursor);

        /**
         * Takes the same commentId, limit and cursor as the praise list above but on a v2 path,
         * with the same rule that a null cursor is omitted and limit is always sent.
         */
        @GET("v2/comments/{commentId}/forwards")
        Observable<Object> getCommentForwardList(@Path("commentId") String commentId, @Query("limit") int limit, @Query("cursor") String cursor);

        /**
         * 查询评论详情
         * @param commentId 评论id
         * @return
         */
        @GET("v2/comments/detail")
        Observable<DataResult2<BlogCommentV2Model>> getCommentDetail(@Query("commentId") String commentId, @Query("commentNum") Integer commentNum, @Query("forwardNum") Integer forwardNum, @Query("praiseNum") Integer praiseNum);

        /**
         * Posts a blog entry for a user and returns a BlogModelV1 inside DataResult2. This method
         * and the three below share the body type, header and result type and differ only in the
         * path segment, so the caller chooses the target by choosing the method.
         */
        @POST("v1/info/user")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<BlogModelV1>> sendUserBlog(@Body JsonObject jsonObject);

        /**
         * Project variant of sendUserBlog; the URL carries no id, so the JSON body alone describes
         * the post.
         */
        @POST("v1/info/project")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<BlogModelV1>> sendProjectBlog(@Body JsonObject jsonObject);

        /**
         * Group variant, with the same request shape as sendUserBlog apart from the path.
         */
        @POST("v1/info/group")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<BlogModelV1>> sendGroupBlog(@Body JsonObject jsonObject);

        /**
         * Service variant, with the same request shape apart from the path.
         */
        @POST("v1/info/service")
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<BlogModelV1>> sendServiceBlog(@Body JsonObject jsonObject);

        /**
         * 评论内容举报
         *
         * @param commentId
         * @return
         */
        @POST("v2/comments/inform")
        @FormUrlEncoded
        Observable<Object> blogCommentInform(@Field("commentId") String commentId, @Field("reason") String reason);

        /**
         * 动态内容举报
         *
         * @param blogId
         * @return
         */
        @POST("v1/info/inform")
        @FormUrlEncoded
        Observable<Object> blogInform(@Field("blogId") String blogId, @Field("reason") String reason);

        /**
         * Reads the v1 label list; getLabelList2 below calls the v2 path and returns the same
         * result type.
         */
        @GET("v1/label/list")
        Observable<DataResult2<List<DBlogLabelModel>>> getLabelList();

        /**
         * Returns the same DBlogLabelModel list type as getLabelList, so callers can switch
         * between the two without changing how they parse the result.
         */
        @GET("v2/label/list")
        Observable<DataResult2<List<DBlogLabelModel>>> getLabelList2();

        //根据标签id查询与之相关的标签的列表
        @GET("v1/blog/list/label")
        Observable<DataResult2<List<JsonObject>>> getLabelBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //获得我发布的动态列表
        @GET("v1/blog/list/myprofile")
        Observable<DataResult2<List<JsonObject>>> getMyProfileBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //获得我关注的人发布的动态
        @GET("v1/blog/list/attention")
        Observable<DataResult2<List<JsonObject>>> getAttentionBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //通过动态id查询动态列表
        @GET("v1/blog/list/detail")
        Observable<DataResult2<List<JsonObject>>> getBlogListDetail(@QueryMap(encoded = true) Map<String, Object> params);

        //collect 收藏
        @GET("v1/blog/list/favor")
        Observable<DataResult2<List<JsonObject>>> getFavorBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //search 搜索
        @GET("v1/blog/list/search")
        Observable<DataResult2<List<JsonObject>>> getSearchBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //get share blog list 获取分享的动态列表
        @GET("v1/blog/list/share")
        Observable<DataResult2<List<JsonObject>>> getShareBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //根据项目id获得项目下面的动态
        @GET("v1/blog/list/project")
        Observable<DataResult2<List<JsonObject>>> getProjectBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //获取我的个人主页的动态列表
        @GET("v1/blog/list/profile")
        Observable<DataResult2<List<JsonObject>>> getProfileBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //获得我所在的组织机构的动态列表
        @GET("v1/blog/list/org")
        Observable<DataResult2<List<JsonObject>>> getOrgBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //获得群下面的动态列表
        @GET("v1/blog/list/group")
        Observable<DataResult2<List<JsonObject>>> getGroupBlogList(@QueryMap(encoded = true) Map<String, Object> params);

        //是否已关注该账号
        @GET("v1/account/isfollow")
        Observable<DataResult2<Boolean>> isFollow(@Query("accountId") String accountId);

        /**
         * Follower listing on v1/account/list/fun, with the same parameters and JSONArray data
         * type as getAttentionAccounts. It is page-based, so later pages are requested by raising
         * page rather than by passing a cursor.
         */
        @GET("v1/account/list/fun")
        Observable<DataResult2<JSONArray>> getFollowAccounts(@Query("accountId")String accountId, @Query("page")Integer page, @Query("limit")Integer limit, @Query("accountType") Integer accountType);
    }
}
