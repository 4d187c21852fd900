// Stand-in for the blog service's topics and projects (the square's OData functions and a blog posted into a project); projects from backend.json "blogProjects", kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import stubs.server.Backend.Call;
import stubs.server.Backend.Refused;
import stubs.server.Backend.Reply;

/**
 * Under /uam/odata/: $query?q=blog.getHotTopic (the topics the user's visible blogs name, the most
 * used first) and blog.getAllowParticipantProject (the user's projects); searchBlogContext (the
 * user's projects, type 1, and the topics, type 2, whose title holds the words); createProject (its
 * creator and the participants its members, a title needed and not taken), getProjectDetail,
 * getProjectDetailByTitle, isProjectMember, getBlogByTopicId (the project's blogs, newest first,
 * top of those before lastQueryTime); updateProject, editProjectParticipant, DelProjectParticipant
 * and delProject by the project's creator. POST /blog/v1/info/project: a member's blog in the
 * project (sourceId), listed there and in the feeds as any blog.
 */
class Project {
    final Backend backend;

    Project(Backend backend) {
        this.backend = backend;
    }

    final Backend.Route queryRoute = this::query;

    void routes() {
        backend.on("GET", "/uam/odata/\\$query", queryRoute);
        String functions = "/uam/odata/(createProject|getProjectDetail|getProjectDetailByTitle|isProjectMember|getBlogByTopicId"
                + "|updateProject|editProjectParticipant|DelProjectParticipant|delProject|searchBlogContext)";
        backend.on("GET", functions, this::function);
        backend.on("POST", functions, this::function);
        backend.on("POST", "/blog/v[0-9]/info/project", this::post);
    }

    JsonArray projects() {
        if (!backend.data.has("blogProjects")) backend.data.add("blogProjects", new JsonArray());
        return backend.data.getAsJsonArray("blogProjects");
    }

    JsonObject project(String topicId) {
        return backend.find("blogProjects", "topicId", topicId);
    }

    static boolean member(JsonObject project, String userId) {
        return project != null && project.getAsJsonArray("participants").contains(new JsonPrimitive(userId));
    }

    /** A project or topic as the square lists it (every field a string). */
    JsonObject view(JsonObject p) {
        JsonObject v = new JsonObject();
        for (String field : new String[]{"topicId", "title", "topicStartTime", "totalCount", "lastUpdateTime", "topicType", "typeId",
                "authorId", "accountInstanceId", "accountType", "topicDescription"})
            v.addProperty(field, p.has(field) ? p.get(field).getAsString() : field.equals("accountType") ? "0" : "");
        v.addProperty("topicType", p.has("participants") ? "1" : "0");
        if (p.has("participants")) v.addProperty("totalCount", String.valueOf(blogs(Blog.str(p, "topicId"), null).size()));
        return v;
    }

    /** The project's blogs the viewer sees (all for null), newest first. */
    List<JsonObject> blogs(String topicId, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject blog : backend.blog.blogs)
            if (String.valueOf(topicId).equals(Blog.str(blog, "sourceId")) && (viewer == null || backend.blog.canSee(blog, viewer))) out.add(0, blog);
        return out;
    }

    /** The topics the user's visible blogs name, the most used first. */
    List<JsonObject> topics(String me) {
        Map<String, JsonObject> byTitle = new LinkedHashMap<>();
        for (JsonObject blog : backend.blog.blogs) {
            if (!backend.blog.canSee(blog, me)) continue;
            Matcher m = Blog.TOPIC.matcher(String.valueOf(Blog.str(blog, "content")));
            while (m.find()) {
                JsonObject t = byTitle.computeIfAbsent(m.group(1), title -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("topicId", "t-" + title);
                    o.addProperty("title", title);
                    o.addProperty("topicStartTime", blog.get("publishTime").getAsString());
                    o.addProperty("totalCount", 0);
                    return o;
                });
                t.addProperty("totalCount", t.get("totalCount").getAsInt() + 1);
                t.addProperty("lastUpdateTime", blog.get("publishTime").getAsString());
            }
        }
        List<JsonObject> all = new ArrayList<>(byTitle.values());
        all.sort(Comparator.comparingInt((JsonObject t) -> t.get("totalCount").getAsInt()).reversed());
        return all;
    }

    Reply query(Call call) throws Exception {
        String q = String.valueOf(call.param("q"));
        if (!q.startsWith("blog.")) return backend.next(call, queryRoute);
        String me = backend.sso.userId(call);
        JsonArray results = new JsonArray();
        if (q.equals("blog.getHotTopic")) for (JsonObject t : topics(me)) results.add(view(t));
        else for (JsonElement p : projects()) if (member(p.getAsJsonObject(), me)) results.add(view(p.getAsJsonObject()));
        return Backend.odataList(results.size(), results);
    }

    /** An OData answer whose value is the JSON string of {"s","m","r"}. */
    static Reply result(String fn, boolean s, String m, Object r) {
        return Reply.json(Backend.odata(fn, Backend.dataResult(s, m, r).toString()));
    }

    static List<String> participants(Call call) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(call.param("participant") == null ? "[]" : call.param("participant")).getAsJsonArray())
            ids.add(Blog.str(e.getAsJsonObject(), "accountInstanceId"));
        return ids;
    }

    Reply function(Call call) throws Refused {
        String me = backend.sso.userId(call), fn = call.path.group(1);
        if (fn.equals("searchBlogContext")) {
            JsonArray answer = new JsonArray();
            for (JsonElement e : JsonParser.parseString(String.valueOf(call.param("types"))).getAsJsonArray()) {
                String type = Blog.str(e.getAsJsonObject(), "type"), words = String.valueOf(call.param("title"));
                JsonArray result = new JsonArray();
                List<JsonObject> found = new ArrayList<>();
                if (type.equals("2")) found.addAll(topics(me));
                if (type.equals("1")) for (JsonElement p : projects()) if (member(p.getAsJsonObject(), me)) found.add(p.getAsJsonObject());
                for (JsonObject o : found) if (Blog.str(o, "title").contains(words)) result.add(view(o));
                JsonObject block = new JsonObject();
                block.addProperty("type", Integer.parseInt(type));
                block.add("result", result);
                answer.add(block);
            }
            return Reply.json(Backend.odata(fn, answer.toString()));
        }
        if (fn.equals("createProject")) {
            String title = call.param("title") == null ? "" : call.param("title").trim();
            if (title.isEmpty()) return result(fn, false, "Enter the project's name", null);
            if (backend.find("blogProjects", "title", title) != null) return result(fn, false, "A project with this name exists", null);
            JsonObject p = new JsonObject();
            p.addProperty("topicId", "p-" + UUID.randomUUID());
            p.addProperty("title", title);
            p.addProperty("topicDescription", "");
            p.addProperty("accountInstanceId", me);
            p.addProperty("authorId", me);
            p.addProperty("topicStartTime", String.valueOf(System.currentTimeMillis()));
            JsonArray members = new JsonArray();
            members.add(me);
            for (String id : participants(call)) if (!members.contains(new JsonPrimitive(id))) members.add(id);
            p.add("participants", members);
            projects().add(p);
            return result(fn, true, "", Blog.str(p, "topicId"));
        }
        JsonObject p = fn.equals("getProjectDetailByTitle") ? backend.find("blogProjects", "title", call.param("title"))
                : project(call.param(fn.equals("isProjectMember") ? "projectId" : "topicId"));
        if (fn.equals("isProjectMember")) return result(fn, member(p, me), member(p, me) ? "" : "You are not a member of the project", member(p, me));
        if (!member(p, me)) return result(fn, false, p == null ? "no such project" : "not a member of the project", null);
        if (fn.equals("getProjectDetailByTitle")) return result(fn, true, "", view(p));
        if (fn.equals("getProjectDetail")) {
            JsonObject detail = new JsonObject();
            JsonArray participants = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("participants")) {
                JsonObject o = new JsonObject();
                o.add("accountInstanceId", id);
                participants.add(o);
            }
            detail.add("participants", participants);
            detail.add("projectTopic", view(p));
            return Reply.json(Backend.odata(fn, detail.toString()));
        }
        if (fn.equals("getBlogByTopicId")) {
            long before = call.param("lastQueryTime") == null ? Long.MAX_VALUE : Long.parseLong(call.param("lastQueryTime"));
            int top = call.param("top") == null ? 25 : Integer.parseInt(call.param("top"));
            JsonArray page = new JsonArray();
            for (JsonObject blog : blogs(Blog.str(p, "topicId"), me))
                if (blog.get("publishTime").getAsLong() < before && page.size() < top) page.add(backend.blog.view(blog, me));
            return Reply.json(Backend.odata(fn, page.toString()));
        }
        if (!me.equals(Blog.str(p, "accountInstanceId"))) return result(fn, false, "only the project's creator changes it", null);
        JsonArray members = p.getAsJsonArray("participants");
        if (fn.equals("updateProject")) {
            p.addProperty("topicDescription", String.valueOf(call.param("topicDescription") == null ? "" : call.param("topicDescription")));
            if (call.param("title") != null) p.addProperty("title", call.param("title"));
        } else if (fn.equals("editProjectParticipant")) {
            for (String id : participants(call)) if (backend.user(id) != null && !members.contains(new JsonPrimitive(id))) members.add(id);
        } else if (fn.equals("DelProjectParticipant")) {
            for (String id : participants(call)) if (!id.equals(me)) members.remove(new JsonPrimitive(id));
        } else projects().remove(p);
        return result(fn, true, "", null);
    }

    /** A member's blog in the project its sourceId names (sourceName its title), posted as the blog service posts any. */
    Reply post(Call call) throws Refused {
        String me = backend.sso.userId(call);
        JsonObject p = call.json == null ? null : project(Blog.str(call.json, "sourceId"));
        if (!member(p, me)) return Blog.fail(p == null ? "no such project" : "not a member of the project");
        int count = backend.blog.blogs.size();
        Reply reply = backend.blog.post(call);
        if (backend.blog.blogs.size() == count) return reply;
        JsonObject blog = backend.blog.blogs.get(count);
        blog.addProperty("sourceId", Blog.str(p, "topicId"));
        blog.addProperty("sourceName", Blog.str(p, "title"));
        return Blog.ok(backend.blog.view(blog, me));
    }
}
