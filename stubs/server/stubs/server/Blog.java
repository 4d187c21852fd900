// Stand-in for the enterprise blog service (BlogServiceV1 on the blog URL, the blog OData functions), the group and organisation bulletins and the service accounts' announcements; everything kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backend.Call;
import stubs.server.Backend.Refused;
import stubs.server.Backend.Reply;

/**
 * The blog service under /blog/: blogs posted by users (to everyone or to a group), newest first
 * and paged by a time cursor; comments and replies, praises, favourites, forwards, follows, the
 * labels (backend.json "blogLabels"), the topics the posts name (#topic#), and the OData functions
 * praiseBlog, cancelBlogPraise, favorBlog, cancelFavorBlog (a favourite is a post entry of the
 * user's favourites, uamapi/v1/favorites), periodicExecute, getMentionMeBlogByAccount and
 * getCommentMeBlogByAccount under /uam/odata/. A group's blog
 * is seen only by the group's members. The post page's comments, forwards and praisers
 * (blog.get*BlogByBlogId queries, getBlogPraisers), the read mark of the comments on the user
 * (setCommentMeBlogIsRead) and each blog's share count (info/share).
 */
public class Blog {
    static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

    final Backend backend;
    /** The blogs, newest last. */
    final List<JsonObject> blogs = new CopyOnWriteArrayList<>();
    final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();
    final Map<String, List<String>> praises = new ConcurrentHashMap<>();
    final Map<String, List<String>> follows = new ConcurrentHashMap<>();
    final Map<String, String> labels = new ConcurrentHashMap<>();
    /** The group bulletins, newest last. */
    final List<JsonObject> bulletins = new CopyOnWriteArrayList<>();
    /** The organisation bulletins, newest last. */
    final List<JsonObject> orgBulletins = new CopyOnWriteArrayList<>();
    /** The announcements sent from service accounts (the leader bulletins), oldest first. */
    public final List<JsonObject> announcements = new CopyOnWriteArrayList<>();
    /** Publish times strictly increase, so the time cursor never skips a blog. */
    final AtomicLong clock = new AtomicLong();

    Blog(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        String b = "/blog/v[0-9]/";
        backend.on("GET", b + "account", call -> ok(account(call.param("accountId"), me(call))));
        backend.on("POST", b + "account/follow", call -> follow(call, true));
        backend.on("DELETE", b + "account/follow", call -> follow(call, false));
        backend.on("GET", b + "account/(forbidden|ignored)", this::accessList);
        backend.on("GET", b + "account/([^/]+)/access", call -> {
            JsonObject access = new JsonObject();
            for (String kind : ACCESS) access.addProperty(kind, access(me(call), kind).contains(new JsonPrimitive(call.path.group(1))));
            return ok(access);
        });
        backend.on("PUT", b + "account/access", this::setAccess);
        backend.on("GET", b + "label/list", call -> ok(backend.data.has("blogLabels") ? backend.data.get("blogLabels") : new JsonArray()));
        backend.on("GET", b + "blog/list/top", call -> ok(new JsonArray()));
        backend.on("GET", b + "blog/list/hasnew", call -> ok(false));
        backend.on("GET", b + "blog/list/(all|myprofile|favor|topic|detail|label|attention|navigation)", this::list);
        backend.on("POST", b + "info/(user|group)", this::post);
        backend.on("DELETE", b + "info", call -> delete(call, call.param("blogId")));
        backend.on("POST", b + "info/comment", this::comment);
        backend.on("DELETE", b + "info/comment", this::deleteComment);
        // the post page's comments, forwards and praisers, the read mark of the comments on me, shares
        backend.on("GET", "/uam/odata/\\$query", query);
        backend.on("POST", "/uam/odata/getBlogPraisers", call -> {
            JsonObject r = new JsonObject();
            r.add("blogPraisers", users(praises.getOrDefault(call.param("blogId"), new ArrayList<>())));
            return Work.odataResult("getBlogPraisers", true, "", r);
        });
        backend.on("POST", "/uam/odata/setCommentMeBlogIsRead", call -> {
            commentsRead.put(me(call), System.currentTimeMillis());
            return Work.odataResult("setCommentMeBlogIsRead", true, "", null);
        });
        backend.on("POST", b + "info/share", call -> {
            me(call);
            if (blog(call.param("blogId")) == null) return fail("no such blog");
            shares.merge(call.param("blogId"), 1, Integer::sum);
            return ok(null);
        });
        backend.on("POST", b + "info/praise", call -> praise(me(call), call.param("blogId"), true));
        backend.on("DELETE", b + "info/praise", call -> praise(me(call), call.param("blogId"), false));
        backend.on("PUT", b + "info/(?:comment/)?label", call -> {
            labels.put(call.param(call.param("blogId") != null ? "blogId" : "commentId"), String.valueOf(call.param("labelIds")));
            return ok(null);
        });
        backend.on("GET", b + "blog/list/praise", call -> ok(accounts(praises, call.param("blogId"))));
        backend.on("GET", b + "blog/list/forward", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject blog : blogs)
                if (call.param("blogId").equals(str(blog, "forwardFrom"))) out.add(account(str(blog, "accountId"), null));
            return ok(out);
        });
        backend.on("GET", b + "comments/detail", this::commentDetail);
        backend.on("GET", b + "topic/list/newest", this::topics);
        backend.on("POST", "/uam/odata/(praiseBlog|cancelBlogPraise|favorBlog|cancelFavorBlog)", this::odata);
        backend.on("POST", "/uam/odata/(createGroupBulletin|listAndTotalGroupBulletin|detailGroupBulletin|deleteGroupBulletin)", this::bulletin);
        backend.on("POST", "/uam/api/group/bulletin/(important|unimportant)", this::bulletinImportant);
        backend.on("GET", "/uamapi/v1/org/([^/]+)/bulletins", this::orgBulletins);
        backend.on("POST", "/uamapi/v1/org/([^/]+)/bulletins/create", this::orgBulletinCreate);
        backend.on("GET", "/uamapi/v1/org/bulletins/([^/]+)()", this::orgBulletin);
        backend.on("POST", "/uamapi/v1/org/bulletins/([^/]+)/(delete|important|unimportant)", this::orgBulletin);
        backend.on("POST", "/uam/odata/sendAnnouncementWithType", this::announcement);
        backend.on("POST", "/uam/odata/periodicExecute", this::periodic);
        backend.on("POST", "/uam/odata/(getMentionMeBlogByAccount|getCommentMeBlogByAccount)", this::aboutMe);
    }

    // ---- envelopes ----

    static Reply ok(Object data) {
        return Reply.json(Backend.dataResult2(data));
    }

    static Reply fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 400);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    String me(Call call) throws Refused {
        return backend.sso.userId(call);
    }

    JsonObject blog(String blogId) {
        for (JsonObject blog : blogs) if (blog.get("blogId").getAsString().equals(blogId)) return blog;
        return null;
    }

    /** A user's or a group's blog account; isFollow from the viewer's follows. */
    JsonObject account(String accountId, String viewer) {
        JsonObject account = new JsonObject();
        JsonObject user = backend.user(accountId);
        JsonObject group = user == null ? backend.find("groups", "groupId", accountId) : null;
        account.addProperty("accountId", accountId);
        account.addProperty("accountInstanceId", accountId);
        account.addProperty("accountName", user != null ? str(user, "name") : group != null ? str(group, "name") : accountId);
        // BlogAccountModel's types: a user 0, a group 1, a department 2, any other account 3
        account.addProperty("accountType", user != null ? 0 : group != null ? 1 : backend.find("organisations", "orgId", accountId) != null ? 2 : 3);
        int count = 0;
        for (JsonObject blog : blogs) if (accountId != null && accountId.equals(str(blog, "accountId"))) count++;
        account.addProperty("blogCount", count);
        account.addProperty("isFollow", viewer != null && follows.getOrDefault(viewer, new ArrayList<>()).contains(accountId) ? 1 : 0);
        return account;
    }

    JsonArray accounts(Map<String, List<String>> marks, String id) {
        JsonArray out = new JsonArray();
        for (String userId : marks.getOrDefault(id, new ArrayList<>())) out.add(account(userId, null));
        return out;
    }

    boolean canSee(JsonObject blog, String viewer) {
        String author = str(blog, "accountId");
        if (access(author, "forbidden").contains(new JsonPrimitive(viewer)) || access(viewer, "ignored").contains(new JsonPrimitive(author))) return false;
        if (blog.has("groupId")) {
            JsonObject group = backend.find("groups", "groupId", blog.get("groupId").getAsString());
            return group != null && group.getAsJsonArray("members").toString().contains("\"" + viewer + "\"");
        }
        return true;
    }

    Reply follow(Call call, boolean follow) throws Refused {
        List<String> mine = follows.computeIfAbsent(me(call), k -> new CopyOnWriteArrayList<>());
        mine.remove(call.param("accountId"));
        if (follow) mine.add(call.param("accountId"));
        return ok(null);
    }

    // ---- post visibility ----

    static final String[] ACCESS = {"forbidden", "ignored"};

    /** Whom the user keeps from his posts ("forbidden"), or whose posts he doesn't see ("ignored"): backend.json "blogAccess". */
    synchronized JsonArray access(String userId, String kind) {
        if (!backend.data.has("blogAccess")) backend.data.add("blogAccess", new JsonObject());
        JsonObject all = backend.data.getAsJsonObject("blogAccess");
        if (!all.has(userId)) all.add(userId, new JsonObject());
        if (!all.getAsJsonObject(userId).has(kind)) all.getAsJsonObject(userId).add(kind, new JsonArray());
        return all.getAsJsonObject(userId).getAsJsonArray(kind);
    }

    /** A page (page from 1, limit of them) of the signed-in user's list of the kind, as blog accounts. */
    Reply accessList(Call call) throws Refused {
        JsonArray ids = access(me(call), call.path.group(1)), out = new JsonArray();
        int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
        int from = call.param("page") == null ? 0 : (Integer.parseInt(call.param("page")) - 1) * limit;
        for (int i = from; i < Math.min(ids.size(), from + limit); i++) out.add(account(ids.get(i).getAsString(), null));
        return ok(out);
    }

    /** The signed-in user puts a user on (true) or off (false) each list the body names: {"userId", "forbidden", "ignored"}. */
    Reply setAccess(Call call) throws Refused {
        String me = me(call), userId = call.json == null ? null : str(call.json, "userId");
        if (backend.user(userId) == null) return fail("no such user");
        for (String kind : ACCESS) {
            if (!call.json.has(kind)) continue;
            JsonArray list = access(me, kind);
            list.remove(new JsonPrimitive(userId));
            if (call.json.get(kind).getAsBoolean()) list.add(userId);
        }
        return ok(null);
    }

    // ---- blogs ----

    /** A blog as the lists show it to the viewer: the blog, its counts, its comments, whether praised and favoured. */
    JsonObject view(JsonObject blog, String viewer) {
        String id = blog.get("blogId").getAsString();
        JsonObject v = new JsonObject();
        v.add("blogInfo", blog);
        if (blog.has("forwardFrom")) {
            JsonObject base = blog(blog.get("forwardFrom").getAsString());
            if (base != null) v.add("baseBlog", base);
        }
        List<JsonObject> all = comments.getOrDefault(id, new ArrayList<>());
        JsonArray list = new JsonArray();
        int count = 0;
        for (JsonObject c : all) {
            list.add(c);
            if (!c.has("srcCommentId")) count++;
        }
        v.add("commentList", list);
        v.addProperty("commentCount", count);
        v.addProperty("commentAndReplyCount", all.size());
        List<String> forwarders = new ArrayList<>();
        for (JsonObject other : blogs) if (id.equals(str(other, "forwardFrom"))) forwarders.add(str(other, "accountId"));
        v.addProperty("forwardCount", forwarders.size());
        v.add("forwardList", users(forwarders));
        List<String> praisers = praises.getOrDefault(id, new ArrayList<>());
        v.addProperty("praiseCount", praisers.size());
        v.add("praiseList", users(praisers));
        v.addProperty("isPraise", praisers.contains(viewer));
        v.addProperty("isFavor", favourite(viewer, id) != null);
        v.addProperty("shareCount", shares.getOrDefault(id, 0));
        JsonArray topics = new JsonArray();
        Matcher m = TOPIC.matcher(String.valueOf(str(blog, "content")));
        while (m.find()) topics.add(m.group(1));
        v.add("topicList", topics);
        v.add("resourceList", blog.has("resources") ? blog.get("resources") : new JsonArray());
        JsonArray labelList = new JsonArray();
        for (String labelId : String.valueOf(labels.get(id)).split(","))
            for (JsonElement label : backend.data.has("blogLabels") ? backend.data.getAsJsonArray("blogLabels") : new JsonArray())
                if (labelId.equals(str(label.getAsJsonObject(), "labelId"))) labelList.add(label);
        v.add("labelList", labelList);
        return v;
    }

    /** The users as a blog's praise and forward lists name them. */
    JsonArray users(List<String> userIds) {
        JsonArray out = new JsonArray();
        for (String userId : userIds) {
            JsonObject p = new JsonObject();
            p.addProperty("userId", userId);
            p.addProperty("userName", str(account(userId, null), "accountName"));
            out.add(p);
        }
        return out;
    }

    /** A page of a list, newest first: the blogs older than the cursor (a publish time), limit of them. */
    Reply list(Call call) throws Refused {
        String viewer = me(call);
        String kind = call.path.group(1);
        String cursor = call.param("cursor");
        int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
        List<String> ids = call.param("blogIds") == null ? null : Arrays.asList(call.param("blogIds").split(","));
        List<JsonObject> page = new ArrayList<>();
        List<JsonObject> newestFirst = new ArrayList<>(blogs);
        newestFirst.sort(Comparator.comparingLong((JsonObject o) -> o.get("publishTime").getAsLong()).reversed());
        int total = 0;
        for (JsonObject blog : newestFirst) {
            if (!canSee(blog, viewer) || blog.has("isDeleted")) continue;
            String id = blog.get("blogId").getAsString();
            String groupId = call.param("groupId");
            if (groupId != null && !groupId.equals(str(blog, "groupId"))) continue;
            if (groupId == null && kind.equals("all") && blog.has("groupId")) continue;
            if (kind.equals("myprofile") && !String.valueOf(call.param("accountId") != null ? call.param("accountId") : viewer).equals(str(blog, "accountId"))) continue;
            if (kind.equals("favor") && favourite(viewer, id) == null) continue;
            if (kind.equals("topic") && !String.valueOf(str(blog, "content")).contains("#" + call.param("topicName") + "#")) continue;
            if (kind.equals("detail") && (ids == null || !ids.contains(id))) continue;
            total++;
            if (cursor != null && blog.get("publishTime").getAsLong() >= Long.parseLong(cursor)) continue;
            if (page.size() < limit) page.add(view(blog, viewer));
        }
        JsonObject reply = Backend.dataResult2(page);
        reply.addProperty("total", total);
        if (!page.isEmpty())
            reply.addProperty("cursor", page.get(page.size() - 1).getAsJsonObject("blogInfo").get("publishTime").getAsString());
        return Reply.json(reply);
    }

    /** A new blog of the signed-in user, to everyone or (with groupId) to a group's members. */
    Reply post(Call call) throws Refused {
        String me = me(call);
        JsonObject in = call.json;
        if (in == null) return fail("no blog");
        String content = str(in, "content");
        boolean forward = in.has("forwardFrom");
        if ((content == null || content.trim().isEmpty()) && !in.has("resources") && !forward) return fail("empty blog");
        String groupId = str(in, "groupId");
        if (groupId != null) {
            JsonObject group = backend.find("groups", "groupId", groupId);
            if (group == null || !group.getAsJsonArray("members").toString().contains("\"" + me + "\"")) return fail("not a member of the group");
        }
        if (forward && blog(str(in, "forwardFrom")) == null) return fail("the blog is gone");
        JsonObject blog = new JsonObject();
        blog.addProperty("blogId", str(in, "blogId") != null ? str(in, "blogId") : UUID.randomUUID().toString());
        blog.addProperty("content", content == null ? "" : content);
        blog.addProperty("accountId", me);
        blog.addProperty("accountName", str(backend.user(me), "name"));
        blog.addProperty("accountType", 0);
        blog.addProperty("publishTime", Math.max(System.currentTimeMillis(), clock.get() + 1));
        clock.set(blog.get("publishTime").getAsLong());
        blog.addProperty("blogScopeType", in.has("blogScopeType") ? in.get("blogScopeType").getAsInt() : 1);
        if (groupId != null) blog.addProperty("groupId", groupId);
        if (forward) blog.addProperty("forwardFrom", str(in, "forwardFrom"));
        if (in.has("resources")) blog.add("resources", in.get("resources"));
        if (in.has("atAccountIds")) blog.add("atAccountIds", in.get("atAccountIds"));
        blogs.add(blog);
        return ok(view(blog, me));
    }

    Reply delete(Call call, String blogId) throws Refused {
        JsonObject blog = blog(blogId);
        if (blog == null) return fail("no such blog");
        if (!me(call).equals(str(blog, "accountId"))) return fail("not your blog");
        blogs.remove(blog);
        comments.remove(blogId);
        return ok(null);
    }

    Reply praise(String me, String blogId, boolean praise) {
        if (blog(blogId) == null) return fail("no such blog");
        List<String> praisers = praises.computeIfAbsent(blogId, k -> new CopyOnWriteArrayList<>());
        praisers.remove(me);
        if (praise) praisers.add(me);
        return ok(null);
    }

    // ---- comments ----

    /** A comment on a blog, or (with srcCommentId) a reply to one of its comments. */
    Reply comment(Call call) throws Refused {
        String me = me(call);
        JsonObject in = call.json;
        String blogId = in == null ? null : str(in, "blogId");
        String content = in == null ? null : str(in, "content");
        if (blogId == null || blog(blogId) == null) return fail("no such blog");
        if (content == null || content.trim().isEmpty()) return fail("empty comment");
        String src = str(in, "srcCommentId");
        JsonObject replied = src == null ? null : comment(src);
        if (src != null && replied == null) return fail("no such comment");
        JsonObject c = new JsonObject();
        c.addProperty("commentId", str(in, "commentId") != null ? str(in, "commentId") : UUID.randomUUID().toString());
        c.addProperty("blogId", blogId);
        c.addProperty("userId", me);
        c.addProperty("userName", str(backend.user(me), "name"));
        c.addProperty("content", content);
        c.addProperty("publishTime", System.currentTimeMillis());
        if (replied != null) {
            c.addProperty("srcCommentId", src);
            c.addProperty("repliedUserId", str(replied, "userId"));
            c.addProperty("repliedUserName", str(replied, "userName"));
        }
        comments.computeIfAbsent(blogId, k -> new CopyOnWriteArrayList<>()).add(c);
        return ok(c);
    }

    JsonObject comment(String commentId) {
        for (List<JsonObject> list : comments.values())
            for (JsonObject c : list) if (c.get("commentId").getAsString().equals(commentId)) return c;
        return null;
    }

    Reply deleteComment(Call call) throws Refused {
        JsonObject c = comment(call.param("commentId"));
        if (c == null) return fail("no such comment");
        if (!me(call).equals(str(c, "userId"))) return fail("not your comment");
        List<JsonObject> list = comments.get(str(c, "blogId"));
        list.removeIf(o -> o == c || c.get("commentId").getAsString().equals(str(o, "srcCommentId")));
        return ok(null);
    }

    /** A comment with its replies, as BlogCommentV2Model reads it. */
    Reply commentDetail(Call call) throws Refused {
        me(call);
        JsonObject c = comment(call.param("commentId"));
        if (c == null) return fail("no such comment");
        JsonObject detail = c.deepCopy();
        JsonArray replies = new JsonArray();
        for (JsonObject o : comments.get(str(c, "blogId")))
            if (c.get("commentId").getAsString().equals(str(o, "srcCommentId"))) {
                JsonObject r = o.deepCopy();
                r.addProperty("replyCommentId", str(o, "srcCommentId"));
                r.addProperty("replyUserId", str(o, "repliedUserId"));
                r.addProperty("replyUserName", str(o, "repliedUserName"));
                replies.add(r);
            }
        detail.add("replyList", replies);
        detail.addProperty("replyCount", replies.size());
        detail.add("blogInfo", blog(str(c, "blogId")));
        return ok(detail);
    }

    // ---- topics ----

    /** The topics the visible blogs name, the most recently used first; keyword filters, cursor pages. */
    Reply topics(Call call) throws Refused {
        String viewer = me(call);
        Map<String, JsonObject> byTitle = new ConcurrentHashMap<>();
        for (JsonObject blog : blogs) {
            if (!canSee(blog, viewer)) continue;
            Matcher m = TOPIC.matcher(String.valueOf(str(blog, "content")));
            while (m.find()) {
                JsonObject t = byTitle.computeIfAbsent(m.group(1), title -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("topicId", "t-" + title);
                    o.addProperty("title", title);
                    o.addProperty("totalCount", "0");
                    return o;
                });
                t.addProperty("totalCount", String.valueOf(Integer.parseInt(t.get("totalCount").getAsString()) + 1));
                t.addProperty("lastUpdateTime", blog.get("publishTime").getAsString());
            }
        }
        List<JsonObject> all = new ArrayList<>(byTitle.values());
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get("lastUpdateTime").getAsLong()).reversed());
        String keyword = call.param("keyword");
        String cursor = call.param("cursor");
        int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        String next = null;
        for (JsonObject t : all) {
            if (keyword != null && !t.get("title").getAsString().contains(keyword)) continue;
            if (cursor != null && t.get("lastUpdateTime").getAsLong() >= Long.parseLong(cursor)) continue;
            if (page.size() == limit) {
                next = page.get(limit - 1).getAsJsonObject().get("lastUpdateTime").getAsString();
                break;
            }
            page.add(t);
        }
        JsonObject reply = Backend.dataResult2(page);
        if (next != null) reply.addProperty("cursor", next);
        return Reply.json(reply);
    }

    // ---- OData ----

    Reply odata(Call call) throws Refused {
        String fn = call.path.group(1);
        String me = me(call);
        String blogId = call.param("blogId");
        if (blog(blogId) == null) return Work.odataResult(fn, false, "no such blog", null);
        if (fn.endsWith("raiseBlog") || fn.equals("cancelBlogPraise")) {
            praise(me, blogId, fn.equals("praiseBlog"));
        } else synchronized (backend.work) {
            backend.work.favorites.remove(favourite(me, blogId));
            if (fn.equals("favorBlog")) backend.work.favorites.add(0, favourite(me, blog(blogId)));
        }
        return Work.odataResult(fn, true, "", null);
    }

    /** The user's favourite of the blog among the favourites Me → Favorites lists (uamapi/v1/favorites), or null. */
    JsonObject favourite(String user, String blogId) {
        synchronized (backend.work) {
            for (JsonObject f : backend.work.favorites)
                if (user.equals(str(f, "owner")) && blogId.equals(str(f, "itemId")) && "8".equals(str(f, "contentType"))) return f;
        }
        return null;
    }

    /** A new favourite of the blog for the user: a post entry (content type 8) holding the blog as the lists show it. */
    JsonObject favourite(String user, JsonObject blog) {
        JsonObject f = new JsonObject();
        f.addProperty("id", UUID.randomUUID().toString());
        f.addProperty("owner", user);
        f.addProperty("createdDate", System.currentTimeMillis());
        f.addProperty("itemId", str(blog, "blogId"));
        f.addProperty("contentType", 8);
        f.addProperty("content", view(blog, user).toString());
        f.addProperty("keyword", str(blog, "content"));
        f.addProperty("sourceId", str(blog, "accountId"));
        f.addProperty("sourceType", 1);
        f.addProperty("sourceName", str(blog, "accountName"));
        return f;
    }

    /**
     * periodicExecute: an answer to each action asked, in their order: 1 the user's own blog
     * account, 2 the count of the blogs the user sees published after lastQueryTime, 3 the user's
     * counts of the blogs by others that mention the user and of others' comments on the user's
     * blogs or replies to the user since the user's read mark. The answer's value is a JSON string.
     */
    Reply periodic(Call call) throws Refused {
        String me = me(call);
        JsonArray answers = new JsonArray();
        for (JsonElement e : com.google.gson.JsonParser.parseString(String.valueOf(call.param("actions"))).getAsJsonArray()) {
            JsonObject action = e.getAsJsonObject(), answer = account(me, me);
            if ("1".equals(str(action, "action"))) answer.addProperty("isSelf", 1);
            else if ("2".equals(str(action, "action"))) {
                long after = Long.parseLong(str(action.getAsJsonObject("param"), "lastQueryTime"));
                answer = new JsonObject();
                answer.addProperty("count", blogs.stream().filter(b -> canSee(b, me) && b.get("publishTime").getAsLong() > after).count());
            } else {
                answer.addProperty("mentionCount", blogs.stream().filter(b -> mentions(b, me)).count());
                long count = 0;
                for (List<JsonObject> list : comments.values())
                    for (JsonObject c : list)
                        if (commentsOn(c, me) && c.get("publishTime").getAsLong() > commentsRead.getOrDefault(me, 0L)) count++;
                answer.addProperty("commentCount", count);
            }
            answers.add(answer);
        }
        return Reply.json(Backend.odata("periodicExecute", answers.toString()));
    }

    /** Whether the blog is by another and mentions the user, who sees it. */
    boolean mentions(JsonObject blog, String me) {
        return canSee(blog, me) && !me.equals(str(blog, "accountId")) && blog.has("atAccountIds") && blog.get("atAccountIds").toString().contains("\"" + me + "\"");
    }

    /** Whether the comment is another's, on the user's blog or in reply to the user. */
    boolean commentsOn(JsonObject comment, String me) {
        return !me.equals(str(comment, "userId")) && (me.equals(str(comment, "repliedUserId")) || me.equals(str(blog(str(comment, "blogId")), "accountId")));
    }

    /**
     * getMentionMeBlogByAccount: the blogs that mention the user, as the lists show them;
     * getCommentMeBlogByAccount: the comments on the user's blogs or replies to the user, each as
     * {srcBlog: the blog, commentBlog: the comment in a blog's form}. Newest first, top of those
     * published before lastQueryTime. The answer is a JSON string.
     */
    Reply aboutMe(Call call) throws Refused {
        String me = me(call), fn = call.path.group(1);
        long before = call.param("lastQueryTime") == null ? Long.MAX_VALUE : Long.parseLong(call.param("lastQueryTime"));
        int top = call.param("top") == null ? 25 : Integer.parseInt(call.param("top"));
        List<JsonObject> items = new ArrayList<>();
        if (fn.equals("getMentionMeBlogByAccount")) {
            for (JsonObject blog : blogs) if (mentions(blog, me)) items.add(view(blog, me));
        } else {
            for (List<JsonObject> list : comments.values())
                for (JsonObject c : list) {
                    if (!commentsOn(c, me)) continue;
                    JsonObject info = new JsonObject(), comment = new JsonObject(), item = new JsonObject();
                    info.add("blogId", c.get("blogId"));
                    info.add("content", c.get("content"));
                    info.add("accountId", c.get("userId"));
                    info.add("accountName", c.get("userName"));
                    info.add("publishTime", c.get("publishTime"));
                    comment.add("blogInfo", info);
                    item.add("commentBlog", comment);
                    item.add("srcBlog", view(blog(str(c, "blogId")), me));
                    items.add(item);
                }
        }
        java.util.function.ToLongFunction<JsonObject> time = o -> (o.has("commentBlog") ? o.getAsJsonObject("commentBlog") : o).getAsJsonObject("blogInfo").get("publishTime").getAsLong();
        items.sort(Comparator.comparingLong(time).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject item : items) if (time.applyAsLong(item) < before && page.size() < top) page.add(item);
        return Reply.json(Backend.odata(fn, page.toString()));
    }

    // ---- the post page's lists, read marks and shares ----

    /** userId → when the user last read the comments on him; blogId → times shared. */
    final Map<String, Long> commentsRead = new ConcurrentHashMap<>();
    final Map<String, Integer> shares = new ConcurrentHashMap<>();
    final Backend.Route query = this::query;

    /**
     * blog.getCommentBlogByBlogId: the blog's comments and replies, oldest first;
     * blog.getForwardBlogByBlogId: the blogs that forward it, each naming its writer as userId and
     * userName. Both as {"d":{"__count","results"}}; other queries go to the path's next route.
     */
    Reply query(Call call) throws Exception {
        String q = String.valueOf(call.param("q")), blogId = call.param("blogId");
        JsonArray results = new JsonArray();
        if (q.equals("blog.getCommentBlogByBlogId")) comments.getOrDefault(blogId, new ArrayList<>()).forEach(results::add);
        else if (q.equals("blog.getForwardBlogByBlogId")) {
            for (JsonObject blog : blogs)
                if (String.valueOf(blogId).equals(str(blog, "forwardFrom"))) {
                    JsonObject f = blog.deepCopy();
                    f.add("userId", blog.get("accountId"));
                    f.add("userName", blog.get("accountName"));
                    results.add(f);
                }
        } else return backend.next(call, query);
        me(call);
        return Backend.odataList(results.size(), results);
    }

    // ---- group bulletins ----

    /**
     * A group's bulletins: created and deleted by the group's owner, listed (newest first, paged by
     * the creation time lastQueryTime) and opened by its members. The answer's r is a JSON string.
     */
    Reply bulletin(Call call) throws Refused {
        String fn = call.path.group(1);
        String me = me(call);
        if (fn.equals("createGroupBulletin")) {
            JsonObject in = com.google.gson.JsonParser.parseString(String.valueOf(call.param("bulletin"))).getAsJsonObject();
            JsonObject group = backend.find("groups", "groupId", str(in, "groupId"));
            if (group == null || !me.equals(str(group, "ownerId"))) return Work.odataResult(fn, false, "only the group's owner sends bulletins", null);
            if (str(in, "title") == null || str(in, "title").trim().isEmpty()) return Work.odataResult(fn, false, "no title", null);
            JsonObject b = new JsonObject();
            b.addProperty("bulletinId", UUID.randomUUID().toString());
            b.addProperty("groupId", str(in, "groupId"));
            b.addProperty("title", str(in, "title"));
            b.addProperty("content", String.valueOf(str(in, "content")));
            b.addProperty("isImportant", in.has("isImportant") && in.get("isImportant").getAsBoolean());
            long now = Math.max(System.currentTimeMillis(), clock.get() + 1);
            clock.set(now);
            b.addProperty("createdDate", now);
            b.addProperty("createdBy", me);
            b.addProperty("createdName", str(backend.user(me), "name"));
            b.add("resources", com.google.gson.JsonParser.parseString(call.param("resources") == null ? "[]" : call.param("resources")));
            bulletins.add(b);
            notice(me, 2, group, str(b, "bulletinId"), b);
            return Work.odataResult(fn, true, "", b.toString());
        }
        if (fn.equals("listAndTotalGroupBulletin")) {
            JsonObject group = backend.find("groups", "groupId", call.param("groupId"));
            if (group == null || !group.getAsJsonArray("members").toString().contains("\"" + me + "\""))
                return Work.odataResult(fn, false, "not a member of the group", null);
            int top = call.param("top") == null ? 20 : Integer.parseInt(call.param("top"));
            String last = call.param("lastQueryTime");
            JsonArray page = new JsonArray();
            int total = 0;
            for (int i = bulletins.size() - 1; i >= 0; i--) {
                JsonObject b = bulletins.get(i);
                if (!call.param("groupId").equals(str(b, "groupId"))) continue;
                total++;
                if (last != null && b.get("createdDate").getAsLong() > Long.parseLong(last)) continue;
                if (page.size() < top) page.add(b);
            }
            JsonObject r = new JsonObject();
            r.addProperty("totalCount", total);
            r.add("pageList", page);
            return Work.odataResult(fn, true, "", r.toString());
        }
        JsonObject found = null;
        for (JsonObject b : bulletins) if (b.get("bulletinId").getAsString().equals(call.param("bulletinId"))) found = b;
        if (found == null) return Work.odataResult(fn, false, "no such bulletin", null);
        JsonObject group = backend.find("groups", "groupId", str(found, "groupId"));
        if (fn.equals("deleteGroupBulletin")) {
            if (!me.equals(str(group, "ownerId"))) return Work.odataResult(fn, false, "only the group's owner deletes bulletins", null);
            bulletins.remove(found);
            return Work.odataResult(fn, true, "", null);
        }
        if (!group.getAsJsonArray("members").toString().contains("\"" + me + "\"")) return Work.odataResult(fn, false, "not a member of the group", null);
        return Work.odataResult(fn, true, "", found.toString());
    }

    /** A group bulletin marked (un)important by the group's owner or one of its admins. */
    Reply bulletinImportant(Call call) throws Refused {
        String me = me(call);
        JsonObject found = null;
        for (JsonObject b : bulletins) if (str(b, "bulletinId").equals(call.param("bulletinId"))) found = b;
        if (found == null) return Reply.json(Backend.dataResult(false, "no such bulletin", null));
        JsonObject group = backend.find("groups", "groupId", str(found, "groupId"));
        boolean admin = group.has("admins") && group.getAsJsonArray("admins").contains(new JsonPrimitive(me));
        if (!me.equals(str(group, "ownerId")) && !admin)
            return Reply.json(Backend.dataResult(false, "only the group's owner and admins change bulletins", null));
        found.addProperty("isImportant", call.path.group(1).equals("important"));
        return Reply.json(Backend.dataResult(true, "", null));
    }

    /**
     * A new bulletin's notice to the other members of its group (ownerType 2) or organisation (4): a
     * type-12 message from its sender with the bulletin's id, title and importance, and the action
     * that opens it (APNSMessageProcessor.processBulletinMsg, OpenBulletinActionInvoker).
     */
    void notice(String me, int ownerType, JsonObject owner, String bulletinId, JsonObject b) {
        String ownerId = str(owner, ownerType == 2 ? "groupId" : "orgId");
        JsonObject content = new JsonObject();
        content.addProperty("bulletinId", bulletinId);
        content.addProperty("title", str(b, "title"));
        content.add("isImportant", b.get("isImportant"));
        content.addProperty("isUpdate", false);
        content.addProperty("actionParams", "[OpenBulletin]\nbulletinId=" + bulletinId + "\nbulletinOwnerType=" + ownerType + "\nbulletinOwnerId=" + ownerId);
        List<String> to = new ArrayList<>(backend.link.recipients(ownerType, ownerId));
        to.remove(me);
        backend.link.send(Link.serverMessage("bulletin-" + bulletinId, 1, me, str(backend.user(me), "name"), ownerType, ownerId,
                str(owner, "name"), 12, content.toString()), to);
    }

    // ---- organisation bulletins and announcements ----

    /** An organisation's admins (its users marked isAdmin) send and delete its bulletins; every signed-in user reads them. */
    boolean orgAdmin(String userId, String orgId) {
        JsonObject user = backend.user(userId);
        return user != null && orgId.equals(str(user, "orgId")) && user.has("isAdmin") && user.get("isAdmin").getAsBoolean();
    }

    /** A page of an organisation's bulletins, newest first: those older than the cursor (a creation time), limit of them. */
    Reply orgBulletins(Call call) throws Refused {
        me(call);
        int limit = call.param("limit") == null ? 20 : Integer.parseInt(call.param("limit"));
        String cursor = call.param("cursor");
        JsonArray page = new JsonArray();
        for (int i = orgBulletins.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject b = orgBulletins.get(i);
            if (!call.path.group(1).equals(str(b, "orgId"))) continue;
            if (cursor == null || b.get("createdDate").getAsLong() < Long.parseLong(cursor)) page.add(b);
        }
        JsonObject reply = Backend.dataResult2(page);
        if (page.size() > 0) reply.addProperty("cursor", page.get(page.size() - 1).getAsJsonObject().get("createdDate").getAsString());
        return Reply.json(reply);
    }

    Reply orgBulletinCreate(Call call) throws Refused {
        String me = me(call), orgId = call.path.group(1);
        if (!orgAdmin(me, orgId)) return fail("only the organisation's admins send bulletins");
        if (call.json == null || str(call.json, "title") == null || str(call.json, "title").trim().isEmpty()) return fail("no title");
        JsonObject b = new JsonObject();
        b.addProperty("id", UUID.randomUUID().toString());
        b.addProperty("orgId", orgId);
        b.addProperty("title", str(call.json, "title"));
        b.addProperty("content", String.valueOf(str(call.json, "content")));
        b.addProperty("isImportant", call.json.has("isImportant") && call.json.get("isImportant").getAsBoolean());
        long now = Math.max(System.currentTimeMillis(), clock.get() + 1);
        clock.set(now);
        b.addProperty("createdDate", now);
        b.addProperty("createdBy", me);
        b.addProperty("createdName", str(backend.user(me), "name"));
        b.add("resources", call.json.has("resources") ? call.json.get("resources") : new JsonArray());
        orgBulletins.add(b);
        notice(me, 4, backend.find("organisations", "orgId", orgId), str(b, "id"), b);
        return ok(str(b, "id"));
    }

    /** One organisation bulletin: read, deleted, or marked (un)important by an admin. */
    Reply orgBulletin(Call call) throws Refused {
        String me = me(call), action = call.path.group(2);
        JsonObject found = null;
        for (JsonObject b : orgBulletins) if (call.path.group(1).equals(str(b, "id"))) found = b;
        if (found == null) return fail("no such bulletin");
        if (action.isEmpty()) return ok(found);
        if (!orgAdmin(me, str(found, "orgId"))) return fail("only the organisation's admins change bulletins");
        if (action.equals("delete")) orgBulletins.remove(found);
        else found.addProperty("isImportant", action.equals("important"));
        return ok(null);
    }

    /**
     * Who receives an announcement: the users of the account's enterprise (receiveScope 0), its
     * followers (1), or the receivers listed (2: accountType 0 a user, 1 a group's members, 2 an
     * organisation's users).
     */
    List<String> receivers(JsonObject account, JsonObject in) {
        Set<String> to = new LinkedHashSet<>();
        int scope = in.has("receiveScope") ? in.get("receiveScope").getAsInt() : 1;
        for (JsonElement e : backend.list("users")) {
            String userId = str(e.getAsJsonObject(), "userId");
            if ((scope == 0 && str(account, "eCode").equals(str(e.getAsJsonObject(), "eCode")))
                    || (scope == 1 && backend.contact.follows(userId, str(account, "accountId")))) to.add(userId);
        }
        if (scope == 2 && in.has("receivers"))
            for (JsonElement r : in.getAsJsonArray("receivers"))
                to.addAll(backend.link.recipients(new int[]{1, 2, 4}[r.getAsJsonObject().get("accountType").getAsInt()],
                        str(r.getAsJsonObject(), "accountInstanceId")));
        return new ArrayList<>(to);
    }

    /**
     * A leader bulletin: an announcement from a service account (accountInstanceId) with text, or a picture or voice
     * resource (msgType), to everyone (receiveScope 0), the account's followers (1), or the receivers listed (2).
     */
    Reply announcement(Call call) throws Refused {
        String me = me(call), fn = "sendAnnouncementWithType";
        JsonObject in = call.json;
        JsonObject account = in == null ? null : backend.find("serviceAccounts", "accountId", str(in, "accountInstanceId"));
        if (account == null) return Work.odataResult(fn, false, "no such account", null);
        if (str(in, "content") == null && !in.has("resources")) return Work.odataResult(fn, false, "nothing to send", null);
        JsonObject a = in.deepCopy();
        a.addProperty("sender", me);
        a.addProperty("sentDate", System.currentTimeMillis());
        announcements.add(a);
        // each receiver gets its content as a message of its type from the account, in the account's conversation
        for (String to : str(in, "content") == null ? List.<String>of() : receivers(account, in))
            backend.link.send(Link.serverMessage("ann-" + UUID.randomUUID(), 5, str(account, "accountId"), str(account, "name"), 1, to,
                    str(backend.user(to), "name"), in.has("msgType") ? in.get("msgType").getAsInt() : 1, str(in, "content")), List.of(to));
        return Work.odataResult(fn, true, "", null);
    }
}
