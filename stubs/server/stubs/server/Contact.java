// Stand-in for the enterprise directory's contact calls (users, organisations, groups, friends, service accounts, search, marked users, organisations' do-not-disturb); not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The contact calls under /uam (http/ContactService and the OData functions of the contact sync and
 * the group, friend and service account jobs), computed from backend.json's users, organisations,
 * groups and service accounts. Groups, friendships, friend requests, follows, marked users and
 * organisations' do-not-disturb that requests make are kept in memory.
 */
public class Contact {
    final Backend backend;
    /** userId → ids of the user's friends. */
    final Map<String, List<String>> friends = new ConcurrentHashMap<>();
    /** userId → ids of the service accounts the user follows. */
    final Map<String, List<String>> follows = new ConcurrentHashMap<>();
    /** userId → ids of the service accounts whose messages the user receives without notification. */
    final Map<String, List<String>> quietAccounts = new ConcurrentHashMap<>();
    /** userId → ids of the users who asked to be the user's friends. */
    final Map<String, List<String>> requests = new ConcurrentHashMap<>();
    /** Invitations to join an enterprise: id, inviteEcode, eName, mobile, inviteTime. */
    final List<JsonObject> invites = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** userId → the user's settings (settType → key → value), as getUserSetts returns and setUserSetts changes them. */
    final Map<String, Map<String, Map<String, String>>> settings = new ConcurrentHashMap<>();
    /** userId → ids of the users the user has blacklisted. */
    final Map<String, List<String>> blacklists = new ConcurrentHashMap<>();
    /** userId → ids of the users the user marked (api/markeduser), and of the organisations whose chats don't disturb the user. */
    final Map<String, List<String>> marked = new ConcurrentHashMap<>(), quietOrgs = new ConcurrentHashMap<>();
    /** How many times a black list was read. */
    public final java.util.concurrent.atomic.AtomicInteger blacklistReads = new java.util.concurrent.atomic.AtomicInteger();
    int nextGroup = 1, nextInvite = 1;

    Contact(Backend backend) {
        this.backend = backend;
    }

    static final String FUNCTIONS = "/uam/odata/(getServiceNos|getServiceNo|followAccount|cancelFollowAccount|getEnterpriseFriends|createGroup|updateGroup|deleteGroup|setGroupNotify|resetGroupAdmin|setServicNoNotify|getUserSetts|setUserSetts)";

    void routes() {
        for (String method : new String[]{"GET", "POST", "PUT", "DELETE"})
            backend.on(method, FUNCTIONS, call -> function(call, backend.sso.userId(call), call.path.group(1)));
        backend.on("GET", "/uam/api/user/sync", call -> users(call, 0));
        backend.on("GET", "/uam/api/user/latest/sync", call -> users(call, longParam(call, "lastUpdatedDate")));
        backend.on("GET", "/uam/api/user/getUserById", call -> {
            backend.sso.userId(call);
            JsonObject user = backend.user(call.param("id"));
            return Reply.json(Backend.dataResult(user != null, user == null ? "user not found" : "", user == null ? null : userView(call, user)));
        });
        backend.on("POST", "/uam/api/user/by/ids", call -> {
            JsonArray list = new JsonArray();
            String ids = call.param("ids");
            if (ids != null)
                for (String id : ids.split(",")) if (backend.user(id) != null) list.add(userView(call, backend.user(id)));
            return Reply.json(Backend.dataResult(true, "", list));
        });
        backend.on("GET", "/uam/api/user/searchUsers", this::searchUsers);
        backend.on("GET", "/uam/api/user/getUsersByOrgId", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : backend.list("users"))
                if (string(e.getAsJsonObject(), "orgId").equals(call.param("orgId")) && enabled(e.getAsJsonObject())
                        && matches(e.getAsJsonObject(), call.param("keyword"), "name", "loginId"))
                    list.add(userView(call, e.getAsJsonObject()));
            return Reply.json(Backend.dataResult(true, "", page(call, list)));
        });
        backend.on("GET", "/uam/api/org/getOrganizations", call -> {
            return Reply.json(Backend.dataResult(true, "", organisations(backend.sso.userId(call))));
        });
        backend.on("GET", "/uam/api/org/getOrgById", call -> {
            JsonObject org = null;
            for (JsonElement e : organisations(backend.sso.userId(call)))
                if (string(e.getAsJsonObject(), "orgId").equals(call.param("orgId"))) org = e.getAsJsonObject();
            if (org != null && "true".equals(call.param("isCount"))) org.addProperty("userCount", userCount(string(org, "orgId")));
            return Reply.json(Backend.dataResult(org != null, org == null ? "organisation not found" : "", org));
        });
        backend.on("GET", "/uam/api/user/org/(?:latest/)?sync", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult(true, "", relations()));
        });
        backend.on("GET", "/uam/api/group/getContextGroups", call -> Reply.json(Backend.dataResult(true, "", myGroups(backend.sso.userId(call)))));
        backend.on("GET", "/uam/api/group/getLatestUpdatedContextGroups", call -> Reply.json(Backend.dataResult(true, "", myGroups(backend.sso.userId(call)))));
        backend.on("GET", "/uam/api/group/getContextGroupsUsers", call -> Reply.json(Backend.dataResult(true, "", myGroupUsers(backend.sso.userId(call)))));
        backend.on("GET", "/uam/api/group/getLatestUpdatedContextGroupsUsers", call -> Reply.json(Backend.dataResult(true, "", myGroupUsers(backend.sso.userId(call)))));
        backend.on("GET", "/uam/api/group/getGroupByGroupId", call -> {
            String me = backend.sso.userId(call);
            JsonObject group = group(call.param("groupId"));
            return Reply.json(Backend.dataResult(group != null, group == null ? "group not found" : "", group == null ? null : groupView(group, me)));
        });
        backend.on("GET", "/uam/api/group/getGroupUsersByGroupId", call -> {
            backend.sso.userId(call);
            JsonObject group = group(call.param("groupId"));
            return Reply.json(Backend.dataResult(true, "", group == null ? new JsonArray() : groupUsers(group)));
        });
        backend.on("GET", "/uam/api/group/users/by/groupId", call -> {
            JsonObject group = group(call.param("groupId"));
            List<JsonObject> found = new ArrayList<>();
            if (group != null)
                for (JsonElement e : groupUsers(group)) if (matches(e.getAsJsonObject(), call.param("keyword"), "name")) found.add(e.getAsJsonObject());
            // The owner first, then the admins, then the members, as the member list heads them.
            found.sort((a, b) -> b.get("memberRole").getAsInt() - a.get("memberRole").getAsInt());
            JsonArray list = new JsonArray();
            found.forEach(list::add);
            return Reply.json(Backend.dataResult(group != null, group == null ? "group not found" : "", page(call, list)));
        });
        backend.on("GET", "/uam/api/group/unify/searchGroups", call -> {
            backend.sso.userId(call);
            JsonArray list = new JsonArray();
            for (JsonElement e : backend.list("groups"))
                if (matches(e.getAsJsonObject(), call.param("keyword"), "name")) list.add(groupView(e.getAsJsonObject()));
            return Reply.json(Backend.dataResult(true, "", page(call, list)));
        });
        backend.on("POST", "/uam/api/enterprise/register", this::register);
        backend.on("POST", "/uam/api/enterprise/(?:invite|inviteEmployee)", this::invite);
        backend.on("GET", "/uam/api/enterprise/getContextInviteRecords", call -> {
            JsonObject me = backend.user(backend.sso.userId(call));
            JsonArray list = new JsonArray();
            for (JsonObject invite : invites)
                if (string(invite, "mobile").equals(string(me, "mobile"))) list.add(invite);
            return Reply.json(Backend.dataResult(true, "", list));
        });
        backend.on("POST", "/uam/api/enterprise/(acceptInvite|ignoreInvite)", call -> {
            JsonObject me = backend.user(backend.sso.userId(call));
            for (JsonObject invite : invites)
                if (string(invite, "id").equals(call.param("id")) && string(invite, "mobile").equals(string(me, "mobile"))) {
                    invites.remove(invite);
                    if (call.path.group(1).equals("acceptInvite")) moveTo(me, string(invite, "inviteEcode"));
                    return Reply.json(Backend.dataResult(true, "", null));
                }
            return Reply.json(Backend.dataResult(false, "invitation not found", null));
        });
        backend.on("POST", "/uamapi/v1/groups/joincode", this::joinCode);
        backend.on("GET", "/uamapi/v1/groups/joincode/([^/]+)", call -> {
            backend.sso.userId(call);
            JsonObject group = backend.find("groups", "password", call.path.group(1));
            if (group == null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 404);
                reply.addProperty("message", "no group has this join password");
                return Reply.json(404, reply);
            }
            return Reply.json(Backend.dataResult2(groupView(group)));
        });
        backend.on("POST", "/uam/api/friend/add", call -> friendAdd(call));
        backend.on("POST", "/uam/api/friend/approve", call -> friendApprove(call));
        backend.on("POST", "/uam/api/friend/remove", call -> {
            String me = backend.sso.userId(call), other = call.param("friendId");
            friendsOf(me).remove(other);
            friendsOf(other).remove(me);
            return Reply.json(Backend.dataResult(true, "", null));
        });
        backend.on("GET", "/uamapi/v1/users/blacklists", call -> {
            blacklistReads.incrementAndGet();
            JsonArray list = new JsonArray();
            for (String id : blacklistOf(backend.sso.userId(call))) {
                JsonObject user = backend.user(id);
                list.add(Sso.object("userId", id, "name", string(user, "name"), "orgId", string(user, "orgId"),
                        "orgName", string(backend.find("organisations", "orgId", string(user, "orgId")), "name"), "picture", string(user, "picture")));
            }
            return Reply.json(Backend.dataResult2(list));
        });
        backend.on("POST", "/uamapi/v1/users/blacklist(/remove)?", call -> {
            List<String> mine = blacklistOf(backend.sso.userId(call));
            String other = call.param("blackUserId");
            JsonObject reply = Backend.dataResult2(null);
            if (backend.user(other) == null) {
                reply.addProperty("code", 404);
                reply.addProperty("message", "user not found");
                return Reply.json(reply);
            }
            mine.remove(other);
            if (call.path.group(1) == null) mine.add(other);
            return Reply.json(reply);
        });
        backend.on("POST", "/uam/api/markeduser/(add|remove)", call -> mark(marked, backend.sso.userId(call), call.param("instanceId"), call.path.group(1).equals("add")));
        backend.on("POST", "/uamapi/v1/organizations/([^/]+)/disturbing", call -> {
            mark(quietOrgs, backend.sso.userId(call), call.path.group(1), "1".equals(call.param("msgReceiveType")));
            return Reply.json(Backend.dataResult2(null));
        });
        backend.on("GET", "/uam/api/user/meta/fields", call -> Reply.json(Backend.dataResult(true, "", backend.list("userFields"))));
        // The contact-permission service (ATCompileUtil.TIMES_CONTACTS_URL = url("contacts")).
        backend.on("GET", "/contacts/contact/permisstion/get", this::permission);
        backend.on("POST", "/contacts/userFriend/saveFriend", call -> {
            String me = backend.sso.userId(call), other = call.param("friendId");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", backend.user(other) != null && !other.equals(me));
            if (reply.get("success").getAsBoolean() && !friendsOf(me).contains(other)) {
                friendsOf(me).add(other);
                friendsOf(other).add(me);
            }
            return Reply.json(reply);
        });
    }

    /** Whose members the caller may see: the root organisations of the caller's enterprise, and the caller's friends. */
    Reply permission(Call call) throws Exception {
        String me = backend.sso.userId(call);
        String eCode = string(backend.user(me), "eCode");
        List<String> orgs = new ArrayList<>();
        for (JsonElement e : backend.list("organisations")) {
            JsonObject org = e.getAsJsonObject();
            String parent = string(org, "parentId");
            if (eCode != null && eCode.equals(string(org, "eCode")) && (parent == null || parent.isEmpty())) orgs.add(string(org, "orgId"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("orgs", String.join(",", orgs));
        reply.addProperty("users", String.join(",", friendsOf(me)));
        return Reply.json(reply);
    }

    /** The OData functions of the contact jobs; null when the function is not one of them. */
    Reply function(Call call, String userId, String fn) throws Exception {
        switch (fn) {
            case "getServiceNos": {
                JsonArray list = new JsonArray();
                for (JsonElement e : accounts()) list.add(accountView(userId, e.getAsJsonObject()));
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", list).toString()));
            }
            case "getServiceNo": {
                JsonObject account = backend.find("serviceAccounts", "accountId", call.param("accountId"));
                return Reply.json(Backend.odata(fn, Backend.dataResult(account != null, account == null ? "account not found" : "",
                        account == null ? null : accountView(userId, account)).toString()));
            }
            case "followAccount":
            case "cancelFollowAccount": {
                String accountId = call.param("accountInstanceId");
                if (backend.find("serviceAccounts", "accountId", accountId) == null)
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, "account not found", null).toString()));
                List<String> mine = follows.computeIfAbsent(userId, k -> new ArrayList<>(defaultFollows()));
                mine.remove(accountId);
                if (fn.equals("followAccount")) mine.add(accountId);
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "getEnterpriseFriends":
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", new JsonArray()).toString()));
            case "createGroup":
                return Reply.json(Backend.odata(fn, createGroup(call, userId).toString()));
            case "updateGroup":
                return Reply.json(Backend.odata(fn, updateGroup(call, userId).toString()));
            case "deleteGroup": {
                JsonObject group = group(call.param("groupId"));
                if (group == null || !userId.equals(string(group, "ownerId")))
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, group == null ? "group not found" : "only the owner may delete the group", null).toString()));
                backend.list("groups").remove(group);
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "setGroupNotify": {
                JsonObject group = group(call.param("groupId"));
                if (group == null || !members(group).contains(userId))
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, "not a group member", null).toString()));
                JsonObject notify = group.has("noDisturbing") ? group.getAsJsonObject("noDisturbing") : new JsonObject();
                notify.addProperty(userId, "1".equals(call.param("notifySetting")) || "true".equals(call.param("noDisturbing")));
                group.add("noDisturbing", notify);
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "setServicNoNotify": {
                String accountId = call.param("serviceId");
                if (backend.find("serviceAccounts", "accountId", accountId) == null)
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, "account not found", null).toString()));
                List<String> quiet = quietAccounts.computeIfAbsent(userId, k -> new ArrayList<>());
                quiet.remove(accountId);
                if ("1".equals(call.param("notifySetting"))) quiet.add(accountId);
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "resetGroupAdmin": {
                JsonObject group = group(call.param("groupId"));
                if (group == null || !userId.equals(string(group, "ownerId")))
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, group == null ? "group not found" : "only the owner sets the admins", null).toString()));
                JsonArray admins = new JsonArray();
                if (call.param("userIds") != null)
                    for (String id : call.param("userIds").split(",")) if (members(group).contains(id)) admins.add(id);
                group.add("admins", admins);
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "getUserSetts": {
                JsonArray list = new JsonArray();
                String type = call.param("settType");
                settings.getOrDefault(userId, Map.of()).getOrDefault(type, Map.of()).forEach((key, value) ->
                        list.add(Sso.object("dataType", type, "dataKey", key, "value", value)));
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", list.toString()).toString()));
            }
            case "setUserSetts":
                settings.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).computeIfAbsent(call.param("settType"), k -> new ConcurrentHashMap<>())
                        .put(call.param("key"), call.param("value") == null ? "" : call.param("value"));
                return Reply.json(Backend.odata(fn, true));
            default:
                return null;
        }
    }

    /** Adds the id to the user's list, or takes it out. */
    Reply mark(Map<String, List<String>> lists, String userId, String id, boolean on) {
        List<String> mine = lists.computeIfAbsent(userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        mine.remove(id);
        if (on) mine.add(id);
        return Reply.json(Backend.dataResult(true, "", null));
    }

    List<String> blacklistOf(String userId) {
        return blacklists.computeIfAbsent(userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    // ---- users ----

    /** The user sync stream: {s, count, m, r, x} then the users changed after since (all for 0). */
    Reply users(Call call, long since) throws Exception {
        String me = backend.sso.userId(call);
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.has("lastUpdatedDate") || user.get("lastUpdatedDate").getAsLong() > since)
                if (visible(me, user)) list.add(userView(call, user));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("s", 1);
        reply.addProperty("count", list.size());
        reply.addProperty("m", "");
        reply.addProperty("x", "");
        reply.add("r", list);
        return Reply.json(reply);
    }

    /** Colleagues of the same company and friends are in the directory. */
    boolean visible(String me, JsonObject user) {
        JsonObject self = backend.user(me);
        return me.equals(string(user, "userId")) || friendsOf(me).contains(string(user, "userId"))
                || (self != null && string(self, "eCode").equals(string(user, "eCode")));
    }

    JsonObject userView(Call call, JsonObject user) throws Exception {
        String me = backend.sso.userId(call);
        JsonObject view = backend.publicUser(user);
        view.addProperty("isFriend", friendsOf(me).contains(string(user, "userId")));
        view.addProperty("isDeleted", false);
        view.addProperty("isVisible", visible(me, user));
        view.addProperty("isEnable", enabled(user));
        view.addProperty("isMarked", marked.getOrDefault(me, List.of()).contains(string(user, "userId")));
        if (!view.has("lastUpdatedDate")) view.addProperty("lastUpdatedDate", 1);
        return view;
    }

    /** Whether the user's account is enabled (a disabled one is counted and listed in no department). */
    static boolean enabled(JsonObject user) {
        return !user.has("isEnable") || user.get("isEnable").getAsBoolean();
    }

    /** Users whose name, login name, mobile or mail holds the keyword; an empty keyword finds none. */
    Reply searchUsers(Call call) throws Exception {
        backend.sso.userId(call);
        String keyword = call.param("keyword"), nodeId = call.param("nodeId");
        JsonArray list = new JsonArray();
        if (keyword != null)
            for (JsonElement e : backend.list("users"))
                if (matches(e.getAsJsonObject(), keyword, "name", "loginId", "mobile", "email")
                        && (nodeId == null || inOrg(string(e.getAsJsonObject(), "orgId"), nodeId))) list.add(userView(call, e.getAsJsonObject()));
        return Reply.json(Backend.dataResult(true, "", page(call, list)));
    }

    /** Whether the organisation is the node or lies below it. */
    boolean inOrg(String orgId, String nodeId) {
        for (JsonObject org = backend.find("organisations", "orgId", orgId); org != null; org = backend.find("organisations", "orgId", string(org, "parentId")))
            if (nodeId.equals(string(org, "orgId"))) return true;
        return false;
    }

    /** One page of a list: page counts from 1, size items each (all when the call names no size). */
    static JsonArray page(Call call, JsonArray list) {
        int page = (int) Math.max(1, longParam(call, "page")), size = (int) longParam(call, "size");
        if (size <= 0) return list;
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) part.add(list.get(i));
        return part;
    }

    static boolean matches(JsonObject o, String keyword, String... fields) {
        if (keyword == null || keyword.isEmpty()) return true;
        for (String f : fields) {
            String v = string(o, f);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    // ---- organisations ----

    /** The organisations of the user's enterprise as the user sees them: isAdmin where the user is an admin of the organisation. */
    JsonArray organisations(String me) {
        JsonObject user = backend.user(me);
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.list("organisations")) {
            JsonObject org = e.getAsJsonObject().deepCopy();
            if (user == null || !string(org, "eCode").equals(string(user, "eCode"))) continue;
            org.addProperty("isAdmin", user != null && string(org, "orgId").equals(string(user, "orgId"))
                    && user.has("isAdmin") && user.get("isAdmin").getAsBoolean());
            if (string(org, "parentId") == null || string(org, "parentId").isEmpty()) org.remove("parentId");
            org.addProperty("orderNo", org.has("sort") ? org.get("sort").getAsInt() : 0);
            org.addProperty("enableChat", true);
            org.addProperty("msgReceiveType", quietOrgs.getOrDefault(me, List.of()).contains(string(org, "orgId")) ? 1 : 0);
            list.add(org);
        }
        return list;
    }

    /** The enabled users of an organisation and of the organisations under it. */
    int userCount(String orgId) {
        int count = 0;
        for (JsonElement e : backend.list("users")) count += enabled(e.getAsJsonObject()) && inOrg(string(e.getAsJsonObject(), "orgId"), orgId) ? 1 : 0;
        return count;
    }

    /** One link a user and the organisation of their orgId (relaId user/org). */
    JsonArray relations() {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.list("users")) {
            JsonObject user = e.getAsJsonObject();
            JsonObject rela = new JsonObject();
            rela.addProperty("relaId", string(user, "userId") + "/" + string(user, "orgId"));
            rela.addProperty("userId", string(user, "userId"));
            rela.addProperty("orgId", string(user, "orgId"));
            rela.addProperty("isDeleted", false);
            rela.addProperty("lastUpdatedDate", 1);
            list.add(rela);
        }
        return list;
    }

    // ---- groups ----

    JsonObject group(String groupId) {
        return backend.find("groups", "groupId", groupId);
    }

    static List<String> members(JsonObject group) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : group.getAsJsonArray("members")) ids.add(e.getAsString());
        return ids;
    }

    JsonObject groupView(JsonObject group) {
        JsonObject view = group.deepCopy();
        view.remove("members");
        view.remove("password");
        view.remove("noDisturbing");
        view.remove("admins");
        view.addProperty("isDeleted", false);
        view.addProperty("lastUpdatedDate", 1);
        return view;
    }

    /** The group as one user sees it: msgReceiveType 1 where the user turned notifications off (setGroupNotify). */
    JsonObject groupView(JsonObject group, String userId) {
        JsonObject view = groupView(group);
        JsonObject notify = group.getAsJsonObject("noDisturbing");
        view.addProperty("msgReceiveType", notify != null && notify.has(userId) && notify.get(userId).getAsBoolean() ? 1 : 0);
        return view;
    }

    JsonArray myGroups(String userId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.list("groups"))
            if (members(e.getAsJsonObject()).contains(userId)) list.add(groupView(e.getAsJsonObject(), userId));
        return list;
    }

    JsonArray groupUsers(JsonObject group) {
        JsonArray list = new JsonArray();
        for (String id : members(group)) {
            JsonObject user = backend.user(id);
            JsonObject rela = new JsonObject();
            rela.addProperty("groupId", string(group, "groupId"));
            rela.addProperty("userId", id);
            rela.addProperty("name", user == null ? id : string(user, "name"));
            // 2 the owner, 1 an admin (DGroupModel.isAdmin), 0 a member.
            boolean admin = group.has("admins") && group.getAsJsonArray("admins").contains(new com.google.gson.JsonPrimitive(id));
            rela.addProperty("memberRole", id.equals(string(group, "ownerId")) ? 2 : admin ? 1 : 0);
            rela.addProperty("isDeleted", false);
            rela.addProperty("lastUpdatedDate", 1);
            list.add(rela);
        }
        return list;
    }

    JsonArray myGroupUsers(String userId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.list("groups"))
            if (members(e.getAsJsonObject()).contains(userId)) list.addAll(groupUsers(e.getAsJsonObject()));
        return list;
    }

    /** createGroup: form field group = {group: {name, owner, isPublic}, users: [{userId}]}; at least two members. */
    JsonObject createGroup(Call call, String userId) {
        JsonObject wrap = object(call.param("group"));
        JsonObject spec = wrap.has("group") ? wrap.getAsJsonObject("group") : wrap;
        JsonArray users = wrap.has("users") ? wrap.getAsJsonArray("users") : new JsonArray();
        JsonArray members = new JsonArray();
        members.add(userId);
        for (JsonElement e : users) {
            String id = e.isJsonObject() ? string(e.getAsJsonObject(), "userId") : e.getAsString();
            if (backend.user(id) != null && !members.contains(new com.google.gson.JsonPrimitive(id))) members.add(id);
        }
        if (members.size() < 2) return Backend.dataResult(false, "a group needs another member", null);
        JsonObject group = new JsonObject();
        group.addProperty("groupId", "g-" + nextGroup++ + "-" + System.currentTimeMillis());
        group.addProperty("name", spec.has("name") ? string(spec, "name") : "Group");
        group.addProperty("ownerId", userId);
        group.addProperty("eCode", string(backend.user(userId), "eCode"));
        group.add("members", members);
        backend.list("groups").add(group);
        // r is the group's JSON text: the app reads it as a string (DataResult<String>).
        return Backend.dataResult(true, "", groupView(group).toString());
    }

    /** updateGroup: field group = {group: {groupId, name, memo, ...}, users: [{userId, action add|del}]}, with joinCode for a password join. */
    JsonObject updateGroup(Call call, String userId) {
        JsonObject wrap = object(call.param("group"));
        JsonObject spec = wrap.has("group") ? wrap.getAsJsonObject("group") : wrap;
        JsonObject group = group(string(spec, "groupId"));
        if (group == null) return Backend.dataResult(false, "group not found", null);
        List<String> members = members(group);
        boolean member = members.contains(userId);
        String joinCode = call.param("joinCode") != null ? call.param("joinCode") : string(wrap, "joinCode");
        boolean joinByCode = !member && joinCode != null && joinCode.equals(string(group, "password"));
        boolean publicJoin = !member && !group.has("password") && (!group.has("isPublic") || group.get("isPublic").getAsBoolean());
        if (!member && !joinByCode && !publicJoin)
            return Backend.dataResult(false, group.has("password") ? "wrong join password" : "not a group member", null);
        for (String field : new String[]{"name", "memo"})
            if (member && spec.has(field) && !spec.get(field).isJsonNull()) group.addProperty(field.equals("memo") ? "notes" : field, string(spec, field));
        if (wrap.has("users"))
            for (JsonElement e : wrap.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                String id = string(u, "userId");
                if ("del".equals(string(u, "action")) && (id.equals(userId) || userId.equals(string(group, "ownerId")))) members.remove(id);
                else if (!"del".equals(string(u, "action")) && backend.user(id) != null && !members.contains(id) && (member || id.equals(userId))) members.add(id);
            }
        JsonArray list = new JsonArray();
        for (String id : members) list.add(id);
        group.add("members", list);
        return Backend.dataResult(true, "", groupView(group).toString());
    }

    /** A member's join password of the group: the kept one, or a new four-digit one when there is none or isOverride. */
    Reply joinCode(Call call) throws Exception {
        String me = backend.sso.userId(call);
        JsonObject group = group(call.param("groupId"));
        if (group == null || !members(group).contains(me)) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 403);
            reply.addProperty("message", "not a group member");
            return Reply.json(403, reply);
        }
        if (!group.has("password") || "true".equals(call.param("isOverride"))) {
            String code;
            do code = String.format(Locale.ROOT, "%04d", new java.util.Random().nextInt(10000));
            while (backend.find("groups", "password", code) != null);
            group.addProperty("password", code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", string(group, "password"));
        data.addProperty("expireDate", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        return Reply.json(Backend.dataResult2(data));
    }

    // ---- enterprises ----

    /** A user of no company (eCode sole.com, as LoginActivityImpl reads it) registers one and becomes its admin. */
    Reply register(Call call) throws Exception {
        JsonObject me = backend.user(backend.sso.userId(call));
        String name = call.param("enterpriseName");
        if (name == null || name.trim().isEmpty())
            return Reply.json(Backend.dataResult(false, "enter the company name", null));
        if (!"sole.com".equals(string(me, "eCode")))
            return Reply.json(Backend.dataResult(false, "you already belong to a company", null));
        String eCode = "e" + (backend.list("enterprises").size() + 1) + ".example";
        JsonObject enterprise = new JsonObject();
        enterprise.addProperty("eCode", eCode);
        enterprise.addProperty("name", name.trim());
        enterprise.addProperty("shortName", name.trim());
        enterprise.addProperty("ownerId", string(me, "userId"));
        enterprise.addProperty("ownerName", string(me, "name"));
        enterprise.addProperty("managersId", string(me, "userId"));
        enterprise.addProperty("managersName", string(me, "name"));
        backend.list("enterprises").add(enterprise);
        JsonObject root = new JsonObject();
        root.addProperty("orgId", "o-" + eCode);
        root.addProperty("name", name.trim());
        root.addProperty("parentId", "");
        root.addProperty("eCode", eCode);
        root.addProperty("sort", 1);
        backend.list("organisations").add(root);
        moveTo(me, eCode);
        me.addProperty("isAdmin", true);
        JsonObject r = new JsonObject();
        r.addProperty("eCode", eCode);
        r.addProperty("name", name.trim());
        return Reply.json(Backend.dataResult(true, "", r));
    }

    /** An admin invites mobiles (comma separated) to the admin's enterprise. */
    Reply invite(Call call) throws Exception {
        JsonObject me = backend.user(backend.sso.userId(call));
        JsonObject enterprise = backend.find("enterprises", "eCode", string(me, "eCode"));
        if (enterprise == null || !me.has("isAdmin") || !me.get("isAdmin").getAsBoolean())
            return Reply.json(Backend.dataResult(false, "only a company admin may invite", null));
        if (call.param("mobile") == null)
            return Reply.json(Backend.dataResult(false, "enter a mobile number", null));
        for (String mobile : call.param("mobile").split(",")) {
            JsonObject invite = new JsonObject();
            invite.addProperty("id", "inv-" + nextInvite++);
            invite.addProperty("inviteEcode", string(enterprise, "eCode"));
            invite.addProperty("eName", string(enterprise, "name"));
            invite.addProperty("mobile", mobile.trim());
            invite.addProperty("inviteTime", String.valueOf(System.currentTimeMillis()));
            invites.add(invite);
        }
        return Reply.json(Backend.dataResult(true, "", null));
    }

    /** The user joins the enterprise at its root organisation. */
    void moveTo(JsonObject user, String eCode) {
        JsonObject enterprise = backend.find("enterprises", "eCode", eCode);
        user.addProperty("eCode", eCode);
        user.addProperty("eName", string(enterprise, "name"));
        for (JsonElement e : backend.list("organisations")) {
            String parent = string(e.getAsJsonObject(), "parentId");
            if (eCode.equals(string(e.getAsJsonObject(), "eCode")) && (parent == null || parent.isEmpty()))
                user.addProperty("orgId", string(e.getAsJsonObject(), "orgId"));
        }
        user.addProperty("lastUpdatedDate", System.currentTimeMillis());
    }

    // ---- friends ----

    List<String> friendsOf(String userId) {
        return friends.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** A friend request is delivered to the user as an account control message (cmd 15) over the link. */
    Reply friendAdd(Call call) throws Exception {
        String me = backend.sso.userId(call), other = call.param("friendId");
        if (backend.user(other) == null || other.equals(me))
            return Reply.json(Backend.dataResult(false, "user not found", null));
        if (friendsOf(me).contains(other))
            return Reply.json(Backend.dataResult(false, "already friends", null));
        JsonObject params = new JsonObject();
        params.addProperty("applicantId", me);
        params.addProperty("applicantName", string(backend.user(me), "name"));
        params.addProperty("content", call.param("content") == null ? "" : call.param("content"));
        requests.computeIfAbsent(other, k -> new ArrayList<>()).add(me);
        push(null, other, 15, params);
        return Reply.json(Backend.dataResult(true, "", null));
    }

    Reply friendApprove(Call call) throws Exception {
        String me = backend.sso.userId(call), applicant = call.param("friendId");
        List<String> asked = requests.getOrDefault(me, new ArrayList<>());
        if (!asked.remove(applicant))
            return Reply.json(Backend.dataResult(false, "no friend request from this user", null));
        boolean approve = !"false".equals(call.param("result"));
        if (approve) {
            friendsOf(me).add(applicant);
            friendsOf(applicant).add(me);
            // Each now sees the other as a friend: both come in the next user sync.
            for (String id : new String[]{me, applicant}) backend.user(id).addProperty("lastUpdatedDate", System.currentTimeMillis());
        }
        JsonObject params = new JsonObject();
        params.addProperty("approve", approve);
        params.addProperty("approverId", me);
        params.addProperty("approverName", string(backend.user(me), "name"));
        push(me, applicant, 16, params);
        // r: the applicant as the approver now sees the user (the app's map takes no null).
        return Reply.json(Backend.dataResult(true, "", userView(call, backend.user(applicant))));
    }

    /** Stores a control message for a user and sends it to the user's open links: from the system account, or for a
     *  sender as the sender's one-to-one message (an approval, which the app reads from the approver's chat). */
    void push(String from, String to, int cmd, JsonObject params) {
        JsonObject content = new JsonObject();
        content.addProperty("cmd", cmd);
        content.add("params", params);
        if (from == null) control(5, to, content.toString());
        else backend.link.send(Link.serverMessage("ctl-" + System.nanoTime(), 1, from, string(backend.user(from), "name"), 1, to, null, 0, content.toString()), List.of(to));
    }

    /** Stores a control message (type 0) from the system, as sender type fromType, for a user and sends it to the user's open links. */
    void control(int fromType, String to, String content) {
        backend.link.send(Link.serverMessage("ctl-" + System.nanoTime(), fromType, "system", "System", 1, to, null, 0, content), List.of(to));
    }

    // ---- service accounts ----

    JsonArray accounts() {
        return backend.data.has("serviceAccounts") ? backend.data.getAsJsonArray("serviceAccounts") : new JsonArray();
    }

    List<String> defaultFollows() {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : accounts())
            if (e.getAsJsonObject().has("followed") && e.getAsJsonObject().get("followed").getAsBoolean()) ids.add(string(e.getAsJsonObject(), "accountId"));
        return ids;
    }

    boolean follows(String userId, String accountId) {
        return follows.computeIfAbsent(userId, k -> new ArrayList<>(defaultFollows())).contains(accountId);
    }

    JsonObject accountView(String userId, JsonObject account) {
        JsonObject view = account.deepCopy();
        view.remove("followed");
        view.addProperty("isFollow", follows(userId, string(account, "accountId")));
        view.addProperty("isDeleted", false);
        view.addProperty("isEnabled", true);
        view.addProperty("isTerminalShow", true);
        view.addProperty("msgReceiveType", quietAccounts.getOrDefault(userId, new ArrayList<>()).contains(string(account, "accountId")) ? 1 : 0);
        return view;
    }

    // ---- helpers ----

    static JsonObject object(String json) {
        return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    static long longParam(Call call, String name) {
        try {
            return Long.parseLong(call.param(name));
        } catch (Exception e) {
            return 0;
        }
    }

    static String string(JsonObject o, String name) {
        return Link.string(o, name);
    }
}
