package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

import static stubs.server.Link.string;

/**
 * The backend calls of the schedule, check-in, attendance, team-work, to-do and favourites part,
 * answered from backend.json's "work" and what requests change (kept in memory).
 * Times in the data file are relative to the day the server starts ("day" offsets, "HH:mm" times,
 * "hoursAgo"), so the lists always have today's items.
 * Schedule: the schedule entity service (special/webCommon getList, createEntity, updateEntity, delete; the
 * user's roles at special/extendCommon/getLoginUserInfo, "Admin" for the data's admins) and the
 * Exchange service under home/LinkSchedule (appointments, each device's appointment → calendar
 * event table, the refresh interval). Check-ins: the OData functions saveCheckin, getCheckin and
 * listCheckins. Attendance: attend/app task (under uam: no setting names its own address), send (inside a task's range only) and records.
 * Team work: free-flow processes (uam freestyle/*, workflow/process/*, entities WfProcInst and
 * WfDraft): start, drafts, the handlers' to-dos and their approve, countersign or finish steps.
 * To-dos: todo/v1/api/todos|todeals|toreads, sources, done list, quick deal and done update.
 * Favourites: uamapi/v1/favorites. The business center's counts: special/extendCommon/queryBySqlId.
 */
class Work {
    static final String EXCHANGE = "/home/LinkSchedule/api/";
    final Backend backend;
    final JsonObject work;
    final long today;
    final List<JsonObject> schedules = new ArrayList<>(), checkins = new ArrayList<>(), attendances = new ArrayList<>();
    final List<JsonObject> todos = new ArrayList<>(), favorites = new ArrayList<>(), drafts = new ArrayList<>();
    /** userId + "/" + deviceId → the device's table of appointment id → calendar event id. */
    final Map<String, JsonArray> eventTables = new ConcurrentHashMap<>();
    final Map<String, JsonObject> instances = new LinkedHashMap<>(), tasks = new LinkedHashMap<>();

    Work(Backend backend) {
        this.backend = backend;
        work = backend.data.has("work") ? backend.data.getAsJsonObject("work") : new JsonObject();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
        for (JsonElement e : array("schedules")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("startTime", at(s, "start"));
            s.addProperty("endTime", at(s, "end"));
            schedules.add(s);
        }
        for (JsonElement e : array("todos")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("createdTime", System.currentTimeMillis() - t.get("hoursAgo").getAsLong() * 3600_000L);
            todos.add(t);
        }
    }

    JsonArray array(String name) {
        return work.has(name) ? work.getAsJsonArray(name) : new JsonArray();
    }

    /** The time of a "day" offset and an "HH:mm" field of a data item, in milliseconds. */
    long at(JsonObject item, String field) {
        String[] hm = string(item, field).split(":");
        return today + item.get("day").getAsLong() * 86400_000L + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60_000L;
    }

    String name(String userId) {
        JsonObject user = backend.user(userId);
        return user == null ? userId : string(user, "name");
    }

    static JsonObject json(String text) {
        return text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static Reply success(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", Backend.GSON.toJsonTree(data));
        return Reply.json(o);
    }

    static JsonObject result(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    /** A DataResult2 page: code 200, the items, the total and the cursor of the next page. */
    static Reply page(List<JsonObject> items, int total, String cursor) {
        JsonObject o = Backend.dataResult2(items);
        o.addProperty("total", total);
        if (cursor != null) o.addProperty("cursor", cursor);
        return Reply.json(o);
    }

    static String id() {
        return UUID.randomUUID().toString();
    }

    void routes() {
        backend.on("GET", "/special/webCommon/(getList|createEntity|updateEntity|delete)", this::scheduleEntity);
        backend.on("GET", "/special/extendCommon/getLoginUserInfo", call -> {
            JsonObject user = backend.user(backend.sso.userId(call)), data = new JsonObject(), admin = new JsonObject();
            JsonArray roles = new JsonArray();
            admin.addProperty("name", "Admin");
            if (user.get("isAdmin").getAsBoolean()) roles.add(admin);
            data.add("roles", roles);
            return success(data);
        });
        backend.on("GET", "/special/extendCommon/queryBySqlId", this::mentionMeAndNeedApprovalNum);
        backend.on("POST", EXCHANGE + "EWS/GetAppointments", this::appointments);
        backend.on("POST", EXCHANGE + "eventIdTable/(get|set)", this::eventTable);
        backend.on("GET", EXCHANGE + "Schedule/refreshTime", call -> success(work.has("refreshMinutes") ? work.get("refreshMinutes") : 5));
        backend.on("POST", "/uam/odata/(saveCheckin|getCheckin|listCheckins)", this::checkin);
        backend.on("POST", "/uam/attend/app/(task|send|records)", this::attendance);
        for (String method : new String[]{"GET", "POST"}) {
            backend.on(method, "/uam/freestyle/(\\w+)", this::freestyle);
            backend.on(method, "/uamapi/v1/favorites", this::favorites);
        }
        backend.on("POST", "/uam/workflow/process/(finish|read)", this::process);
        backend.on("POST", "/uam/entities/(WfProcInst|WfDraft)/query_top_n", this::entities);
        backend.on("GET", "/todo/v1/sources", call -> Reply.json(Backend.dataResult2(array("sources"))));
        backend.on("GET", "/todo/(v1/api/todos|v1/api/todeals|v1/api/toreads|api/todo/done_list)", this::todoList);
        backend.on("GET", "/todo/api/todo/info/([^/]+)", this::todoInfo);
        backend.on("POST", "/todo/api/todo/quick_deal", this::todoDone);
        backend.on("PUT", "/todo/api/done/update", this::todoDone);
        backend.on("DELETE", "/uamapi/v1/favorites/([^/]+)", this::favoriteDelete);
    }

    /**
     * The business center's counts (sqlId extend.approval.getMentionMeAndNeedApprovalNum, the only one served): the posts
     * by others that mention the user, and the user's open team-work approvals.
     */
    synchronized Reply mentionMeAndNeedApprovalNum(Call call) throws Exception {
        if (!"extend.approval.getMentionMeAndNeedApprovalNum".equals(call.param("sqlId")))
            return Reply.json(404, Backend.error("not_found", "sqlId " + call.param("sqlId")));
        String me = backend.sso.userId(call);
        JsonObject counts = new JsonObject(), data = new JsonObject(), o = new JsonObject();
        counts.addProperty("mentionMeNum", backend.blog.blogs.stream().filter(b -> backend.blog.mentions(b, me)).count());
        counts.addProperty("needApprovalNum", tasks.values().stream().filter(t -> me.equals(string(t, "assigneeId"))
                && t.get("todoType").getAsInt() == 1 && t.get("open").getAsBoolean()).count());
        JsonArray resultSet = new JsonArray();
        resultSet.add(counts);
        data.add("resultSet", resultSet);
        o.add("data", data);
        return Reply.json(o);
    }

    // ---- schedule ----

    static final Pattern CONDITION = Pattern.compile("UNIX_TIMESTAMP\\((\\w+)\\)\\s*([<>]=?)\\s*(\\d+)");

    /** Rows of the signed-in user's schedules and tasks ("ExtendSchedule"), filtered, sorted and paged as asked. */
    synchronized Reply scheduleEntity(Call call) throws Exception {
        String me = backend.sso.userId(call), fn = call.path.group(1), id = call.param("id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : schedules) if (me.equals(string(s, "owner"))) mine.add(s);
        JsonObject o = new JsonObject();
        if (!"getList".equals(fn)) {
            boolean create = "createEntity".equals(fn);
            JsonObject row = create ? newSchedule(me, call) : mine.stream().filter(s -> string(s, "id").equals(id)).findFirst().orElse(null);
            o.addProperty("success", row != null);
            o.addProperty("msg", row != null ? "" : create ? "name, startTime and endTime are required" : "schedule not found");
            if (row == null) return Reply.json(o);
            if ("delete".equals(fn)) schedules.remove(row);
            if (call.param("name") != null) row.addProperty("name", call.param("name"));
            for (String field : new String[]{"currentStatus", "marked", "startTime", "endTime"})
                if (call.param(field) != null) row.addProperty(field, Long.parseLong(call.param(field)));
            return Reply.json(o);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : mine) {
            if (!matches(s, call.param("currentStatus"), "currentStatus") || !matches(s, call.param("marked"), "marked")
                    || !matches(s, call.param("type"), "type") || !matches(s, id, "id")) continue;
            String keyWord = call.param("keyWord");
            if (keyWord != null && !string(s, "name").contains(keyWord)) continue;
            if (!whereFilter(s, call.param("whereFilter"))) continue;
            rows.add(s);
        }
        String orderBy = call.param("orderBy");
        if (orderBy != null) {
            Comparator<JsonObject> order = Comparator.comparingLong(s -> s.get(orderBy.split(" ")[0]).getAsLong());
            rows.sort(orderBy.endsWith("desc") ? order.reversed() : order);
        }
        int count = rows.size();
        if (call.param("pageSize") != null) {
            int size = Integer.parseInt(call.param("pageSize")), page = Integer.parseInt(call.param("page"));
            rows = rows.subList(Math.min(count, (page - 1) * size), (int) Math.min(count, (long) page * size));
        }
        SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray data = new JsonArray();
        for (JsonObject s : rows) {
            JsonObject row = s.deepCopy();
            row.addProperty("startTimeDisplayValue", display.format(s.get("startTime").getAsLong()));
            row.addProperty("endTimeDisplayValue", display.format(s.get("endTime").getAsLong()));
            data.add(row);
        }
        o.addProperty("success", true);
        o.add("data", data);
        o.addProperty("count", count);
        o.addProperty("isAuthority", true);
        return Reply.json(o);
    }

    /** The crm app form's new schedule of the user (a task for the entity "ExtendWorktask"); null without its subject and times. */
    JsonObject newSchedule(String me, Call call) {
        if (call.param("name") == null || call.param("startTime") == null || call.param("endTime") == null) return null;
        JsonObject row = new JsonObject();
        row.addProperty("id", id());
        row.addProperty("owner", me);
        row.addProperty("type", "ExtendWorktask".equals(call.param("entityName")) ? 1 : 0);
        for (String field : new String[]{"currentStatus", "marked", "status"}) row.addProperty(field, 0);
        schedules.add(row);
        return row;
    }

    static boolean matches(JsonObject row, String wanted, String field) {
        return wanted == null || (row.has(field) ? row.get(field).getAsString() : "0").equals(wanted);
    }

    /** The time conditions of a where filter (UNIX_TIMESTAMP(field) op seconds, joined by AND). */
    static boolean whereFilter(JsonObject row, String filter) {
        if (filter == null) return true;
        Matcher m = CONDITION.matcher(filter);
        while (m.find()) {
            long value = row.get(m.group(1)).getAsLong() / 1000, bound = Long.parseLong(m.group(3));
            boolean ok;
            switch (m.group(2)) {
                case "<": ok = value < bound; break;
                case "<=": ok = value <= bound; break;
                case ">": ok = value > bound; break;
                default: ok = value >= bound;
            }
            if (!ok) return false;
        }
        return true;
    }

    /** The user's Exchange appointments that start between startDate and endDate (yyyy-MM-dd, inclusive). */
    Reply appointments(Call call) throws Exception {
        String me = backend.sso.userId(call);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = day.parse(call.param("startDate")).getTime(), to = day.parse(call.param("endDate")).getTime() + 86400_000L;
        JsonArray data = new JsonArray();
        for (JsonElement e : array("appointments")) {
            JsonObject a = e.getAsJsonObject();
            long start = at(a, "start");
            if (!me.equals(string(a, "owner")) || start < from || start >= to) continue;
            JsonObject item = new JsonObject();
            item.add("ID", a.get("id"));
            for (String field : new String[]{"Subject", "Location", "TextBody", "Organizer"})
                item.add(field, a.get(Character.toLowerCase(field.charAt(0)) + field.substring(1)));
            item.addProperty("Start", time.format(start));
            item.addProperty("End", time.format(at(a, "end")));
            item.add("ReminderMinutesBeforeStart", a.get("reminder"));
            item.addProperty("status", 1);
            data.add(item);
        }
        return success(data);
    }

    Reply eventTable(Call call) throws Exception {
        String key = backend.sso.userId(call) + "/" + call.param("deviceId");
        if ("set".equals(call.path.group(1))) {
            eventTables.put(key, JsonParser.parseString(call.param("eventIDs")).getAsJsonArray());
            return success(result(true));
        }
        JsonObject data = new JsonObject();
        data.add("eventIDs", eventTables.getOrDefault(key, new JsonArray()));
        return success(data);
    }

    // ---- check-ins ----

    /** OData answers {"d":{fn:"{s,m,r}"}} with the DataResult as text. */
    static Reply odataResult(String fn, boolean s, String m, Object r) {
        return Reply.json(Backend.odata(fn, Backend.dataResult(s, m, r).toString()));
    }

    synchronized Reply checkin(Call call) throws Exception {
        String me = backend.sso.userId(call), fn = call.path.group(1);
        if ("saveCheckin".equals(fn)) {
            JsonObject in = json(call.param("checkin"));
            if (!in.has("latitude") || !in.has("longitude")) return odataResult(fn, false, "location missing", null);
            JsonObject c = record(me, in);
            c.addProperty("checkinReceivers", string(in, "checkinReceivers"));
            c.addProperty("messageReceivers", string(in, "messageReceivers"));
            JsonArray names = new JsonArray();
            for (JsonElement r : JsonParser.parseString(string(in, "checkinReceivers")).getAsJsonArray()) names.add(name(r.getAsString()));
            c.addProperty("checkinReceiversName", String.join(",", Backend.GSON.fromJson(names, String[].class)));
            c.addProperty("isPublic", names.size() == 0);
            checkins.add(0, c);
            return odataResult(fn, true, "", c);
        }
        if ("getCheckin".equals(fn)) {
            for (JsonObject c : checkins)
                if (string(c, "checkinInfoId").equals(call.param("checkinId")) && visible(me, c, 1))
                    return odataResult(fn, true, "", c);
            return odataResult(fn, false, "check-in not found", null);
        }
        return odataResult(fn, true, "", listed(checkins, me, call));
    }

    /** A new record of a check-in or an attendance: who, when, where, the note and the images. */
    JsonObject record(String me, JsonObject in) {
        JsonObject c = new JsonObject();
        c.addProperty("checkinInfoId", id());
        c.addProperty("checkinUserId", me);
        c.addProperty("checkinUserName", name(me));
        c.addProperty("checkinTime", System.currentTimeMillis());
        for (String field : new String[]{"latitude", "longitude", "address", "description", "images"})
            c.addProperty(field, string(in, field));
        c.addProperty("publishToBlog", false);
        return c;
    }

    /** Newest first, older than lastQueryTime, at most top, of those the action shows the user. */
    List<JsonObject> listed(List<JsonObject> records, String me, Call call) {
        int action = call.param("action") == null ? 1 : Integer.parseInt(call.param("action"));
        int top = call.param("top") == null ? 25 : Integer.parseInt(call.param("top"));
        Long before = call.param("lastQueryTime") == null ? null : Long.parseLong(call.param("lastQueryTime"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : records)
            if (list.size() < top && visible(me, c, action) && (before == null || c.get("checkinTime").getAsLong() < before)) list.add(c);
        return list;
    }

    /** Actions: 1 all I may see, 2 sent to me, 3 mine, 4 sent to a group of mine. */
    boolean visible(String me, JsonObject c, int action) {
        boolean mine = me.equals(string(c, "checkinUserId")), toMe = false, toGroup = false;
        String receivers = string(c, "checkinReceivers");
        if (receivers != null)
            for (JsonElement r : JsonParser.parseString(receivers).getAsJsonArray()) {
                toMe |= me.equals(r.getAsString());
                toGroup |= backend.link.recipients(2, r.getAsString()).contains(me);
            }
        switch (action) {
            case 2: return toMe;
            case 3: return mine;
            case 4: return toGroup;
            default: return mine || toMe || toGroup;
        }
    }

    // ---- attendance ----

    synchronized Reply attendance(Call call) throws Exception {
        String me = backend.sso.userId(call), fn = call.path.group(1);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : array("attendanceTasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.getAsJsonArray("executors").contains(new com.google.gson.JsonPrimitive(me))) mine.add(task);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        if ("task".equals(fn)) {
            reply.addProperty("message", mine.isEmpty() ? "No attendance task today" : "");
            if (!mine.isEmpty()) {
                JsonObject data = new JsonObject();
                data.add("tasks", Backend.GSON.toJsonTree(mine));
                reply.add("data", data);
            }
            return Reply.json(reply);
        }
        if ("records".equals(fn)) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : listed(attendances, me, call)) if (me.equals(string(c, "checkinUserId"))) list.add(c);
            return Reply.json(Backend.odata("listCheckins", Backend.dataResult(true, "", list).toString()));
        }
        JsonObject in = json(call.param("checkin"));
        double lat = in.get("latitude").getAsDouble(), lng = in.get("longitude").getAsDouble();
        JsonObject inRange = null;
        for (JsonObject task : mine)
            if (metres(lat, lng, task.get("position_coordinate_latitude").getAsDouble(), task.get("position_coordinate_longitude").getAsDouble())
                    <= task.get("position_range").getAsDouble()) inRange = task;
        reply.add("data", result(inRange != null));
        reply.addProperty("message", inRange == null ? "Not inside the range of an attendance task" : "");
        if (inRange != null) {
            JsonObject c = record(me, in);
            c.addProperty("isPublic", 0);
            JsonObject device = json(call.param("device"));
            c.add("device", device);
            c.addProperty("taskId", string(inRange, "task_id"));
            attendances.add(0, c);
        }
        return Reply.json(reply);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- team work ----

    JsonObject process(String procId) {
        for (JsonElement e : array("processes"))
            if (procId != null && procId.equals(string(e.getAsJsonObject(), "procId"))) return e.getAsJsonObject();
        return null;
    }

    static Reply text(Object value) {
        return new Reply(200, String.valueOf(value), "text/plain; charset=utf-8");
    }

    synchronized Reply freestyle(Call call) throws Exception {
        String me = backend.sso.userId(call), fn = call.path.group(1);
        switch (fn) {
            case "approveFormMetadata": {
                JsonObject process = process(call.param("procId"));
                if (process == null) return Reply.json(404, Backend.error("not_found", "process " + call.param("procId")));
                JsonObject form = new JsonObject();
                for (String field : new String[]{"version", "formGroups", "firstStepActors"})
                    if (process.has(field)) form.add(field, process.get(field));
                return Reply.json(form);
            }
            case "start": {
                JsonObject process = process(call.param("procId"));
                JsonArray candidates = call.json.getAsJsonArray("candidates");
                if (process == null || candidates == null || candidates.size() == 0)
                    return Reply.json(400, Backend.error("invalid_request", process == null ? "no such process" : "no handler chosen"));
                JsonObject inst = new JsonObject();
                inst.addProperty("id", id());
                inst.addProperty("businessType", string(process, "procId"));
                inst.addProperty("title", call.json.has("procTitle") ? call.json.get("procTitle").getAsString() : string(process, "title"));
                inst.addProperty("starterId", me);
                inst.addProperty("starterName", name(me));
                inst.addProperty("startTime", System.currentTimeMillis());
                inst.addProperty("status", 2);
                inst.addProperty("revision", 1);
                inst.addProperty("countersign", "countersign".equals(call.param("flowType")));
                inst.add("formData", call.json.get("formData"));
                inst.add("history", new JsonArray());
                instances.put(string(inst, "id"), inst);
                if (call.param("businessDataId") != null) drafts.removeIf(d -> call.param("businessDataId").equals(string(d, "id")));
                step(inst, me, null, candidates, call.json.getAsJsonArray("ccCandidates"), 0);
                return Reply.json(inst);
            }
            case "approve": {
                JsonObject task = tasks.get(call.param("taskId"));
                if (task == null || !me.equals(string(task, "assigneeId")) || !task.get("open").getAsBoolean())
                    return Reply.json(400, Backend.error("invalid_request", "no open task of yours"));
                JsonObject inst = instances.get(string(task, "instId"));
                String flowType = call.param("flowType");
                JsonArray candidates = call.json.has("candidates") ? call.json.getAsJsonArray("candidates") : new JsonArray();
                if ("normal".equals(flowType) && candidates.size() == 0)
                    return Reply.json(400, Backend.error("invalid_request", "no next handler chosen"));
                if (call.json.has("formData")) inst.add("formData", call.json.get("formData"));
                task.addProperty("open", false);
                String comment = call.json.has("userComment") ? call.json.get("userComment").getAsString() : "";
                if ("normal".equals(flowType)) {
                    for (JsonObject t : tasks.values())
                        if (t.get("open").getAsBoolean() && string(inst, "id").equals(string(t, "instId")) && t.get("todoType").getAsInt() == 1)
                            t.addProperty("open", false);
                    step(inst, me, comment, candidates, call.json.getAsJsonArray("ccCandidates"), 0);
                } else {
                    boolean othersOpen = false;
                    for (JsonObject t : tasks.values())
                        othersOpen |= t.get("open").getAsBoolean() && string(inst, "id").equals(string(t, "instId")) && t.get("todoType").getAsInt() == 1;
                    step(inst, me, comment, new JsonArray(), null, othersOpen ? 0 : 8);
                    if (!othersOpen) end(inst, me);
                }
                return Reply.json(Backend.dataResult(true, "", null));
            }
            case "approveDetails":
                return details(me, call.param("taskId"), call.param("procInstId"));
            case "queryTopNTodo": {
                JsonArray rows = new JsonArray();
                for (JsonObject t : page(new ArrayList<>(tasks.values()), call, t -> me.equals(string(t, "assigneeId")) && t.get("open").getAsBoolean(), "startTime")) {
                    JsonObject inst = instances.get(string(t, "instId"));
                    JsonObject row = new JsonObject();
                    row.add("id", t.get("id"));
                    row.add("notifyId", t.get("id"));
                    row.add("title", inst.get("title"));
                    row.add("actName", t.get("actName"));
                    row.add("creatorId", inst.get("starterId"));
                    row.add("creatorName", inst.get("starterName"));
                    row.add("startTime", t.get("startTime"));
                    row.add("todoType", t.get("todoType"));
                    rows.add(row);
                }
                return Reply.json(rows);
            }
            case "queryTopNDone": {
                JsonArray rows = new JsonArray();
                for (JsonObject inst : page(new ArrayList<>(instances.values()), call, i -> handledBy(i, me), "startTime")) rows.add(shortInstance(inst));
                return Reply.json(rows);
            }
            case "saveDraft": {
                JsonObject in = call.json.getAsJsonObject("draft");
                JsonObject draft = new JsonObject();
                String id = in.has("businessId") ? in.get("businessId").getAsString() : id();
                drafts.removeIf(d -> id.equals(string(d, "id")));
                // as TWSelfDraftModel reads it: the id as draftId and businessId, formData an object
                draft.addProperty("id", id);
                draft.addProperty("draftId", id);
                draft.addProperty("businessId", id);
                draft.addProperty("userId", me);
                draft.addProperty("procId", string(in, "procId"));
                draft.addProperty("procName", string(process(string(in, "procId")), "title"));
                draft.addProperty("title", string(in, "title"));
                draft.addProperty("businessData", string(in, "businessData"));
                draft.add("formData", call.json.get("formData"));
                draft.addProperty("createdDate", System.currentTimeMillis());
                drafts.add(draft);
                return Reply.json(draft);
            }
            case "queryDraftSum":
                return text(drafts.stream().filter(d -> me.equals(string(d, "userId"))).count());
            case "deleteMyDraft":
                drafts.removeIf(d -> me.equals(string(d, "userId")));
                return Reply.json(Backend.dataResult(true, "", null));
            case "deleteMyDraftById":
                drafts.removeIf(d -> me.equals(string(d, "userId")) && string(d, "id").equals(call.param("id")));
                return Reply.json(Backend.dataResult(true, "", null));
            default:
                return Reply.json(404, Backend.error("not_found", "freestyle/" + fn));
        }
    }

    /** Closes the instance: status 10, ended by the user. */
    void end(JsonObject inst, String by) {
        inst.addProperty("status", 10);
        inst.addProperty("endReason", 8);
        inst.addProperty("endUserId", by);
        inst.addProperty("endUserName", name(by));
        for (JsonObject t : tasks.values()) if (string(inst, "id").equals(string(t, "instId"))) t.addProperty("open", false);
    }

    /** One history entry (by, comment, the next handlers) and the next handlers' to-dos and copies. */
    void step(JsonObject inst, String by, String comment, JsonArray candidates, JsonArray cc, int endReason) {
        JsonObject entry = new JsonObject();
        entry.addProperty("actTitle", comment == null ? "start" : "approve");
        entry.addProperty("assigneeId", by);
        entry.addProperty("assigneeName", name(by));
        entry.addProperty("creatorName", name(by));
        entry.addProperty("userComment", comment);
        entry.addProperty("endTime", System.currentTimeMillis());
        entry.addProperty("status", 10);
        entry.addProperty("endReason", endReason);
        List<String> ids = new ArrayList<>(), names = new ArrayList<>(), ccIds = new ArrayList<>(), ccNames = new ArrayList<>();
        for (JsonElement c : candidates) addTask(inst, c.getAsJsonObject(), 1, ids, names);
        if (cc != null) for (JsonElement c : cc) addTask(inst, c.getAsJsonObject(), 2, ccIds, ccNames);
        JsonObject business = new JsonObject();
        business.addProperty("nextCanditatesIds", String.join(",", ids));
        business.addProperty("nextCanditatesNames", String.join(",", names));
        business.addProperty("nextCcCanditatesIds", String.join(",", ccIds));
        business.addProperty("nextCcCanditatesNames", String.join(",", ccNames));
        business.addProperty("countersignFinish", inst.get("countersign").getAsBoolean() && endReason == 8);
        entry.add("businessDataModel", business);
        // a countersign that others still hold names no one new: the item stays with its handlers
        if (!ids.isEmpty() || endReason != 0) inst.add("businessDataModel", business);
        inst.getAsJsonArray("history").add(entry);
    }

    /** A handler's to-do (1 approve) or a copy to read (2); groups and departments reach each of their users. */
    void addTask(JsonObject inst, JsonObject candidate, int todoType, List<String> ids, List<String> names) {
        String type = string(candidate, "type"), cid = string(candidate, "id");
        List<String> users = "user".equals(type) || type == null ? List.of(cid) : new ArrayList<>(backend.link.recipients("group".equals(type) ? 2 : 4, cid));
        for (String user : users) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id());
            t.addProperty("instId", string(inst, "id"));
            t.addProperty("assigneeId", user);
            t.addProperty("todoType", todoType);
            t.addProperty("actName", todoType == 1 ? "approve" : "read");
            t.addProperty("startTime", System.currentTimeMillis());
            t.addProperty("open", true);
            tasks.put(string(t, "id"), t);
            ids.add(user);
            names.add(name(user));
        }
    }

    boolean handledBy(JsonObject inst, String me) {
        for (JsonObject t : tasks.values())
            if (me.equals(string(t, "assigneeId")) && string(inst, "id").equals(string(t, "instId")) && !t.get("open").getAsBoolean()) return true;
        return false;
    }

    JsonObject shortInstance(JsonObject inst) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "title", "starterId", "starterName", "startTime", "status", "endUserId", "endUserName", "businessDataModel"})
            row.add(field, inst.get(field));
        row.add("processTime", inst.getAsJsonArray("history").get(inst.getAsJsonArray("history").size() - 1).getAsJsonObject().get("endTime"));
        return row;
    }

    /** Newest first by the time field, older than lastCreatedTime, at most rows. */
    static List<JsonObject> page(List<JsonObject> all, Call call, java.util.function.Predicate<JsonObject> keep, String timeField) {
        int rows = Integer.parseInt(call.param("rows") == null ? "10" : call.param("rows"));
        Long before = call.param("lastCreatedTime") == null ? null : Long.parseLong(call.param("lastCreatedTime"));
        List<JsonObject> list = new ArrayList<>();
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get(timeField).getAsLong()).reversed());
        for (JsonObject o : all)
            if (list.size() < rows && keep.test(o) && (before == null || o.get(timeField).getAsLong() < before)) list.add(o);
        return list;
    }

    /** What a handler (or the starter) sees of an instance: its state, the form's data and the history. */
    Reply details(String me, String taskId, String instId) {
        JsonObject task = taskId == null ? null : tasks.get(taskId);
        JsonObject inst = instances.get(task != null ? string(task, "instId") : instId);
        if (inst == null || (task != null && !me.equals(string(task, "assigneeId"))))
            return Reply.json(404, Backend.error("not_found", "team work not found"));
        JsonObject d = new JsonObject();
        d.addProperty("taskId", taskId);
        d.addProperty("countersign", inst.get("countersign").getAsBoolean());
        d.addProperty("taskComplete", task == null || !task.get("open").getAsBoolean());
        d.addProperty("isFreestyle", true);
        d.addProperty("actName", task == null ? "" : string(task, "actName"));
        JsonObject procInst = new JsonObject();
        for (String field : new String[]{"id", "businessType", "status", "endReason", "endUserId", "endUserName", "revision", "startTime", "starterId", "starterName", "businessDataModel"})
            if (inst.has(field)) procInst.add(field, inst.get(field));
        d.add("procInst", procInst);
        d.add("formData", inst.get("formData"));
        d.add("formRefData", new JsonObject());
        d.add("taskHistory", inst.get("history"));
        return Reply.json(d);
    }

    synchronized Reply process(Call call) throws Exception {
        String me = backend.sso.userId(call);
        if ("read".equals(call.path.group(1))) {
            JsonObject t = tasks.get(call.param("notifyId"));
            if (t != null && me.equals(string(t, "assigneeId"))) t.addProperty("open", false);
            return Reply.json(Backend.dataResult(t != null, "", null));
        }
        JsonObject inst = instances.get(call.param("instId"));
        if (inst == null || !me.equals(string(inst, "starterId")))
            return Reply.json(403, Backend.error("forbidden", "only the starter may end a team work"));
        step(inst, me, call.param("comment"), new JsonArray(), null, 8);
        end(inst, me);
        return Reply.json(Backend.dataResult(true, "", null));
    }

    synchronized Reply entities(Call call) throws Exception {
        String me = backend.sso.userId(call);
        JsonArray rows = new JsonArray();
        if ("WfDraft".equals(call.path.group(1))) {
            for (JsonObject d : page(new ArrayList<>(drafts), call, x -> me.equals(string(x, "userId")), "createdDate")) rows.add(d);
        } else {
            for (JsonObject i : page(new ArrayList<>(instances.values()), call, x -> me.equals(string(x, "starterId")), "startTime")) rows.add(shortInstance(i));
        }
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        return Reply.json(o);
    }

    // ---- unified to-dos ----

    /** The list of the user's open items of one kind (or the done ones), filtered by source and title, newest first. */
    synchronized Reply todoList(Call call) throws Exception {
        String me = backend.sso.userId(call), path = call.path.group(1);
        boolean done = path.endsWith("done_list");
        String kind = done ? null : path.substring(path.lastIndexOf('/') + 1);
        String timeField = done ? "endTime" : "createdTime";
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : todos) {
            boolean isDone = t.has("endTime");
            if (!me.equals(string(t, "owner")) || done != isDone || (kind != null && !kind.equals(string(t, "list")))) continue;
            if (call.param("source") != null && !call.param("source").equals(string(t, "source"))) continue;
            if (call.param("title") != null && !string(t, "title").contains(call.param("title"))) continue;
            list.add(t);
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get(timeField).getAsLong()).reversed());
        int total = list.size(), limit = Integer.parseInt(call.param("limit"));
        Long cursor = call.param("cursor") == null ? null : Long.parseLong(call.param("cursor"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : list)
            if (items.size() < limit && (cursor == null || t.get(timeField).getAsLong() < cursor)) items.add(todo(t));
        return page(items, total, items.isEmpty() ? null : String.valueOf(items.get(items.size() - 1).get(timeField).getAsLong()));
    }

    /** An item as UnityTodoModel reads it; status 2 waiting, 1 dealt with. */
    JsonObject todo(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"id", "title", "creatorName", "source", "degree", "quickDeal", "action", "createdTime", "endTime"})
            if (t.has(field)) o.add(field, t.get(field));
        o.addProperty("status", t.has("endTime") ? 1 : 2);
        return o;
    }

    synchronized Reply todoInfo(Call call) throws Exception {
        String me = backend.sso.userId(call);
        for (JsonObject t : todos)
            if (me.equals(string(t, "owner")) && string(t, "id").equals(call.path.group(1))) return Reply.json(Backend.dataResult2(todo(t)));
        JsonObject o = Backend.dataResult2(null);
        o.addProperty("code", 404);
        o.addProperty("message", "to-do not found");
        return Reply.json(o);
    }

    /** Quick deal (open items marked quickDeal) or the done notice of an item dealt with: it moves to the done list. */
    synchronized Reply todoDone(Call call) throws Exception {
        String me = backend.sso.userId(call);
        List<String> ids = new ArrayList<>();
        if (call.json.has("todoTaskIds")) for (JsonElement e : call.json.getAsJsonArray("todoTaskIds")) ids.add(e.getAsString());
        else ids.add(call.json.get("todoTaskId").getAsString());
        boolean quick = call.exchange.getRequestURI().getPath().endsWith("quick_deal");
        int changed = 0;
        for (JsonObject t : todos)
            if (me.equals(string(t, "owner")) && ids.contains(string(t, "id"))) {
                if (quick && (t.has("endTime") || !t.get("quickDeal").getAsBoolean())) continue;
                if (!t.has("endTime")) t.addProperty("endTime", System.currentTimeMillis());
                t.addProperty(quick ? "endResult" : "endLocation", quick ? call.json.get("endResult").getAsString() : string(call.json, "endLocation"));
                changed++;
            }
        JsonObject o = Backend.dataResult2(changed);
        if (changed == 0) {
            o.addProperty("code", 400);
            o.addProperty("message", "nothing to deal with");
        }
        return Reply.json(o);
    }

    // ---- favourites ----

    synchronized Reply favorites(Call call) throws Exception {
        String me = backend.sso.userId(call);
        if ("POST".equals(call.exchange.getRequestMethod())) {
            JsonObject f = call.json.deepCopy();
            for (JsonObject old : favorites)
                if (me.equals(string(old, "owner")) && string(f, "itemId") != null && string(f, "itemId").equals(string(old, "itemId")))
                    return Reply.json(Backend.dataResult2(old));
            f.addProperty("id", id());
            f.addProperty("owner", me);
            f.addProperty("createdDate", System.currentTimeMillis());
            favorites.add(0, f);
            return Reply.json(Backend.dataResult2(f));
        }
        String types = call.param("contentTypes"), keyword = call.param("keyword");
        Long cursor = call.param("cursor") == null ? null : Long.parseLong(call.param("cursor"));
        int limit = Integer.parseInt(call.param("limit"));
        List<JsonObject> items = new ArrayList<>();
        int total = 0;
        for (JsonObject f : favorites) {
            if (!me.equals(string(f, "owner")) || (types != null && !List.of(types.split(",")).contains(string(f, "contentType")))) continue;
            if (keyword != null && !(String.valueOf(string(f, "keyword")) + String.valueOf(string(f, "content"))).contains(keyword)) continue;
            total++;
            if (items.size() < limit && (cursor == null || f.get("createdDate").getAsLong() < cursor)) items.add(f);
        }
        return page(items, total, items.isEmpty() ? null : String.valueOf(items.get(items.size() - 1).get("createdDate").getAsLong()));
    }

    synchronized Reply favoriteDelete(Call call) throws Exception {
        String me = backend.sso.userId(call), id = call.path.group(1);
        boolean removed = favorites.removeIf(f -> me.equals(string(f, "owner")) && (id.equals(string(f, "id")) || id.equals(string(f, "itemId"))));
        JsonObject o = Backend.dataResult2(removed);
        if (!removed) {
            o.addProperty("code", 404);
            o.addProperty("message", "favourite not found");
        }
        return Reply.json(o);
    }
}
