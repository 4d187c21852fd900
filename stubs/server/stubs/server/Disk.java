// Stand-in for the cloud disk service (DISK_URL openapi/*, with its S3-style block store) and the file storage service (FILE_STORAGE_URL store/*), with the file service (UFS) of light apps' pages at openapi/ufs, and the UAM's disk configuration check (api/enterprise/diskConfig/checkisSame): not the real services; file bytes are kept in a temporary folder, everything else in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.server.Backend.Call;
import stubs.server.Backend.Refused;
import stubs.server.Backend.Reply;

/**
 * The cloud disk: a tree of folders ("D") and files ("F") in the spaces the app shows: each user's
 * /Private, the teams' /Team/&lt;id&gt;, the organisations' /Org/&lt;orgId&gt;, the enterprise's
 * /Public (with its classes) and /Open. Listing, search, folder operations, the trash, shares
 * between users, uploads (whole-file dedupe by hash, blocks signed for the S3-style store, or
 * multi-part uploads to signed URLs) and ranged downloads from signed URLs. Spaces, teams, classes,
 * permissions and the files the disk starts with come from backend.json's "disk".
 * The file storage of chat and blog: store/putFile (multipart), store/getFile (with a size, images
 * are scaled to fit), store/getPreviewUrl and store/shareToDropbox (into the disk).
 */
public class Disk {
    static final String[] TEXT = {"txt", "text/plain", "log", "text/plain", "md", "text/plain", "csv", "text/plain",
            "json", "text/plain", "xml", "text/plain", "html", "text/html", "htm", "text/html", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp", "pdf", "application/pdf"};

    final Backend backend;
    JsonObject config;
    Path dir;
    final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    final AtomicInteger ids = new AtomicInteger();
    /** Entry id → entry, in creation order. */
    final Map<String, Entry> entries = new ConcurrentHashMap<>();
    final Map<String, JsonObject> shares = new ConcurrentHashMap<>();
    /** File storage: fileId → {fileId, name, size, blob, owner}. */
    final Map<String, JsonObject> stored = new ConcurrentHashMap<>();
    /** Blocks submitted by block uploads: block id → block. */
    final Map<String, JsonObject> blocks = new ConcurrentHashMap<>();
    /** Multi-part uploads: upload id → part number → {etag, blob}. */
    final Map<String, Map<Integer, String[]>> parts = new ConcurrentHashMap<>();

    static class Entry {
        String id, name, type, parentId, root, owner, classId, blob, hash;
        long size, modified;
        int version = 1;
        boolean inTrash;

        boolean isDir() {
            return "D".equals(type);
        }
    }

    Disk(Backend backend) {
        this.backend = backend;
    }

    /** Reads backend.json's "disk", puts its files in place and registers the calls. */
    void routes() {
        config = backend.data.has("disk") ? backend.data.getAsJsonObject("disk") : new JsonObject();
        try {
            dir = Files.createTempDirectory("disk-stand-in");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir.toFile())));
            for (JsonElement e : array(config, "files")) {
                JsonObject f = e.getAsJsonObject();
                Entry parent = folder(f.get("root").getAsString(), f.has("dir") ? f.get("dir").getAsString() : "", true, f.get("owner").getAsString());
                byte[] bytes = f.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                add(parent, f.get("root").getAsString(), f.get("name").getAsString(), "F", f.get("owner").getAsString(), store(bytes), bytes.length, f.has("classId") ? f.get("classId").getAsString() : null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String o = "/disk/openapi/";
        backend.on("GET", o + "v1/user/permissions", call -> {
            user(call);
            JsonObject p = new JsonObject();
            for (JsonElement key : array(config, "permissions")) p.addProperty(key.getAsString(), true);
            return Reply.json(p);
        });
        backend.on("GET", o + "v1/sort/names", call -> {
            user(call);
            return Reply.json(config.getAsJsonObject("spaces"));
        });
        backend.on("GET", o + "v1/public/classes", call -> {
            JsonObject user = user(call);
            JsonArray r = new JsonArray();
            for (JsonElement e : array(config, "classes")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.add("permissions", permissions(user, "/Public", null));
                r.add(c);
            }
            return Reply.json(r);
        });
        backend.on("GET", o + "v1/team/list", call -> {
            JsonObject user = user(call);
            JsonArray r = new JsonArray();
            for (JsonElement e : array(config, "teams")) {
                JsonObject team = e.getAsJsonObject();
                if (!member(team, id(user))) continue;
                JsonObject t = new JsonObject();
                t.addProperty("id", team.get("id").getAsString());
                t.addProperty("name", team.get("name").getAsString());
                t.addProperty("isAdmin", id(user).equals(team.get("ownerId").getAsString()));
                for (String flag : new String[]{"uploadable", "deleteable", "restoreable", "deleteFileAble"}) t.addProperty(flag, true);
                r.add(t);
            }
            return Reply.json(r);
        });
        backend.on("GET", o + "v1/org/list", call -> {
            JsonObject user = user(call);
            JsonArray r = new JsonArray();
            for (JsonElement e : backend.list("organisations")) {
                JsonObject org = e.getAsJsonObject();
                if (!org.get("eCode").getAsString().equals(user.get("eCode").getAsString())) continue;
                JsonObject m = new JsonObject();
                m.addProperty("id", org.get("orgId").getAsString());
                m.addProperty("name", org.get("name").getAsString());
                m.addProperty("parentId", org.get("parentId").getAsString());
                JsonObject p = permissions(user, "/Org/" + org.get("orgId").getAsString(), null);
                p.addProperty("readable", true);
                m.add("permissions", p);
                r.add(m);
            }
            return Reply.json(r);
        });
        backend.on("GET", o + "org/info", call -> {
            JsonObject user = user(call);
            String root = "/Org/" + need(call, "id");
            JsonObject org = backend.find("organisations", "orgId", need(call, "id"));
            if (org == null) throw refuse(404, "organisation not found");
            JsonObject row = new JsonObject();
            row.addProperty("id", root);
            row.addProperty("name", org.get("name").getAsString());
            row.addProperty("type", "D");
            row.add("permissions", permissions(user, root, null));
            return Reply.json(row);
        });
        backend.on("GET", o + "v1/file/list", this::list);
        backend.on("GET", o + "v1/file/info", call -> {
            JsonObject user = user(call);
            Entry e = readable(user, need(call, "id"));
            return Reply.json(row(user, e, "true".equals(call.param("children"))));
        });
        backend.on("GET", o + "v1/file/search", call -> {
            JsonObject user = user(call);
            String key = need(call, "keyword").toLowerCase(Locale.ROOT);
            List<Entry> found = new ArrayList<>();
            for (Entry e : sorted(entries.values(), null))
                if (e.name.toLowerCase(Locale.ROOT).contains(key) && visible(e) && canRead(user, e.root)) found.add(e);
            return Reply.json(rows(user, page(found, call)));
        });
        backend.on("GET", o + "v1/file/checkDirName", call -> {
            JsonObject user = user(call);
            Entry parent = directory(user, need(call, "parentId"), false);
            return Reply.json(new JsonPrimitive(freeName(parent, rootOf(user, need(call, "parentId")), need(call, "name"))));
        });
        backend.on("POST", o + "v1/file/mkdirs", call -> {
            JsonObject user = user(call);
            String parentRef = call.param("parentId") != null ? call.param("parentId") : need(call, "path");
            Entry parent = directory(user, parentRef, false);
            String root = parent != null ? parent.root : rootOf(user, parentRef);
            writable(user, root);
            String name = need(call, "name");
            if (child(parent, root, name) != null) {
                if (!"rename".equals(call.param("ondup"))) throw refuse(409, "a file or folder named " + name + " already exists");
                name = freeName(parent, root, name);
            }
            return Reply.json(row(user, add(parent, root, name, "D", id(user), null, 0, call.param("classId")), false));
        });
        backend.on("POST", o + "v1/file/move", call -> Reply.json(row(user(call), move(call, false), false)));
        backend.on("POST", o + "v1/file/copy", call -> Reply.json(row(user(call), move(call, true), false)));
        backend.on("POST", o + "v1/file/delete", call -> {
            JsonObject user = user(call);
            Entry e = readable(user, need(call, "id"));
            writable(user, e.root);
            e.inTrash = true;
            e.modified = System.currentTimeMillis();
            return Reply.json(row(user, e, false));
        });
        backend.on("GET", o + "v1/file/preview", call -> {
            JsonObject user = user(call);
            Entry e = call.param("shareId") != null ? shared(call, need(call, "id")) : readable(user, need(call, "id"));
            String type = contentType(e.name);
            if (e.isDir() || type.equals("application/octet-stream"))
                throw refuse(415, "this type of file cannot be previewed");
            return ranged(call, e.blob, type, etag(e));
        });
        backend.on("GET", o + "v1/trash/list", call -> {
            JsonObject user = user(call);
            String root = rootOf(user, need(call, "directory"));
            canReadOrRefuse(user, root);
            List<Entry> found = new ArrayList<>();
            for (Entry e : sorted(entries.values(), null))
                if (e.inTrash && e.root.equals(root) && (call.param("classId") == null || call.param("classId").equals(e.classId))) found.add(e);
            return Reply.json(rows(user, page(found, call)));
        });
        backend.on("POST", o + "v1/trash/restore", call -> trash(call, false));
        backend.on("POST", o + "v1/trash/delete", call -> trash(call, true));
        backend.on("POST", o + "v1/trash/clear", call -> {
            JsonObject user = user(call);
            String root = rootOf(user, need(call, "directory"));
            writable(user, root);
            for (Entry e : new ArrayList<>(entries.values())) if (e.inTrash && e.root.equals(root)) remove(e);
            return Reply.json(new JsonPrimitive(true));
        });
        // shares
        backend.on("POST", o + "v1/share/create", call -> {
            JsonObject user = user(call);
            Entry e = readable(user, need(call, "id"));
            List<String> to = new ArrayList<>();
            if (call.param("shareTo") != null)
                for (JsonElement u : JsonParser.parseString(call.param("shareTo")).getAsJsonArray()) {
                    if (backend.user(u.getAsString()) == null) throw refuse(400, "no such user: " + u.getAsString());
                    to.add(u.getAsString());
                }
            return Reply.json(shareRow(share(user, e, to, call.param("password"))));
        });
        backend.on("POST", o + "v1/share/send", call -> {
            JsonObject user = user(call);
            JsonArray r = new JsonArray();
            r.add(shareRow(share(user, readable(user, need(call, "id")), new ArrayList<>(), null)));
            return Reply.json(r);
        });
        backend.on("GET", o + "v1/share/byMe", call -> shareList(call, "by"));
        backend.on("GET", o + "v1/share/toMe", call -> shareList(call, "to"));
        backend.on("GET", o + "v1/share/files", call -> {
            JsonObject user = user(call);
            JsonObject share = share(call);
            Entry top = entries.get(share.get("entryId").getAsString());
            List<Entry> list = new ArrayList<>();
            if (call.param("dir") == null || call.param("dir").equals(top.id)) {
                if (call.param("dir") == null) list.add(top);
                else list.addAll(children(top, top.root));
            } else {
                Entry d = shared(call, call.param("dir"));
                list.addAll(children(d, d.root));
            }
            JsonArray r = new JsonArray();
            for (Entry e : sorted(list, null)) {
                JsonObject row = row(user, e, false);
                JsonObject p = row.getAsJsonObject("permissions");
                for (String k : new String[]{"uploadable", "deleteable", "renameable", "moveable", "folderNewAble", "restoreable", "editable", "manageable"}) p.addProperty(k, false);
                p.addProperty("downloadable", true);
                p.addProperty("previewable", !e.isDir());
                r.add(row);
            }
            return Reply.json(r);
        });
        backend.on("GET", o + "v1/share/download", call -> {
            Entry e = shared(call, need(call, "id"));
            return Reply.json(new JsonPrimitive(signed("/disk/object/" + e.id)));
        });
        backend.on("POST", o + "v1/share/delete", call -> {
            JsonObject user = user(call);
            JsonObject share = shares.get(need(call, "shareId"));
            if (share == null) throw refuse(404, "share not found");
            if ("by".equals(call.param("type"))) {
                if (!share.get("by").getAsString().equals(id(user))) throw refuse(403, "not your share");
                shares.remove(share.get("shareId").getAsString());
            } else share.getAsJsonArray("to").remove(new JsonPrimitive(id(user)));
            return Reply.json(new JsonPrimitive(true));
        });
        backend.on("POST", o + "v1/share/clear", call -> {
            String me = id(user(call));
            for (JsonObject share : new ArrayList<>(shares.values())) {
                if (call.param("by") != null && share.get("by").getAsString().equals(me)) shares.remove(share.get("shareId").getAsString());
                if (call.param("to") != null) share.getAsJsonArray("to").remove(new JsonPrimitive(me));
            }
            return Reply.json(new JsonPrimitive(true));
        });
        backend.on("POST", o + "v1/share/saveas", call -> {
            JsonObject user = user(call);
            JsonObject share = share(call);
            Entry target = directory(user, need(call, "dir"), false);
            String root = target != null ? target.root : rootOf(user, need(call, "dir"));
            writable(user, root);
            Entry copy = copyTree(entries.get(share.get("entryId").getAsString()), target, root, id(user));
            return Reply.json(row(user, copy, false));
        });
        // uploads
        backend.on("GET", o + "v1/s3/config", call -> {
            user(call);
            JsonObject s3 = config.getAsJsonObject("s3").deepCopy();
            s3.addProperty("extranet", "http://" + Backend.HOST + ":" + s3Socket.getLocalPort());
            s3.addProperty("intranet", "http://" + Backend.HOST + ":" + s3Socket.getLocalPort());
            return Reply.json(s3);
        });
        backend.on("GET", o + "file/findByHash", call -> {
            user(call);
            for (Entry e : entries.values())
                if (!e.isDir() && need(call, "hash").equals(e.hash)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", e.id);
                    r.addProperty("version", e.version);
                    return Reply.json(r);
                }
            return new Reply(200, "", "application/json");
        });
        backend.on("GET", o + "v2/block/sign/generate/upload", call -> {
            user(call);
            String key = need(call, "hash");
            JsonObject r = new JsonObject();
            File object = dir.resolve("s3").resolve(key).toFile();
            r.addProperty("exist", object.exists() && object.length() == Long.parseLong(need(call, "length")));
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = http.format(new Date());
            r.addProperty("date", date);
            r.addProperty("sign", "AWS " + need(call, "s3InfoId") + ":" + hmac("PUT " + key + " " + date));
            return Reply.json(r);
        });
        backend.on("POST", o + "v1/block/submit", call -> {
            user(call);
            JsonObject block = JsonParser.parseString(need(call, "block")).getAsJsonObject();
            File object = dir.resolve("s3").resolve(block.get("strong_hash").getAsString()).toFile();
            if (!object.exists() || object.length() != block.get("block_size").getAsLong())
                throw refuse(400, "block " + block.get("id").getAsString() + " is not in the store");
            blocks.put(block.get("id").getAsString(), block);
            return Reply.json(new JsonPrimitive(block.get("id").getAsString()));
        });
        backend.on("POST", o + "stream/upload", call -> {
            JsonObject user = user(call);
            String blob;
            if (call.param("same_file_id") != null) {
                Entry same = entries.get(call.param("same_file_id"));
                if (same == null || same.version != Integer.parseInt(need(call, "same_file_version")))
                    throw refuse(404, "the file to reuse is gone");
                blob = same.blob;
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String chunks = need(call, "uploaded_chunks");
                for (String blockId : chunks.split(" ")) {
                    JsonObject block = blocks.get(blockId);
                    if (block == null) throw refuse(400, "unknown block " + blockId);
                    out.write(Files.readAllBytes(dir.resolve("s3").resolve(block.get("strong_hash").getAsString())));
                }
                blob = store(out.toByteArray());
            }
            return Reply.json(new JsonPrimitive(put(user, call.param("path"), call.param("ondup"), blob, Long.parseLong(need(call, "file_size")), need(call, "file_hash")).id));
        });
        backend.on("GET", o + "ufs/start_multi_part_upload", call -> {
            user(call);
            String uploadId = UUID.randomUUID().toString();
            parts.put(uploadId, new TreeMap<>());
            return Reply.json(new JsonPrimitive(uploadId));
        });
        backend.on("GET", o + "ufs/get_multi_part_upload_sign_result", call -> {
            user(call);
            if (!parts.containsKey(need(call, "uploadId"))) throw refuse(404, "no such upload");
            JsonObject r = new JsonObject();
            r.addProperty("url", signed("/disk/part/" + need(call, "uploadId") + "/" + Integer.parseInt(need(call, "partNumber"))));
            return Reply.json(r);
        });
        backend.on("PUT", "/disk/part/([\\w-]+)/(\\d+)", call -> {
            verify(call);
            Map<Integer, String[]> upload = parts.get(call.path.group(1));
            if (upload == null) throw refuse(404, "no such upload");
            String etag = hex("MD5", call.raw);
            upload.put(Integer.parseInt(call.path.group(2)), new String[]{etag, store(call.raw)});
            Reply r = new Reply(200, "", "text/plain");
            r.headers.put("ETag", "\"" + etag + "\"");
            return r;
        });
        backend.on("POST", o + "ufs/complete_multi_part_upload", call -> {
            JsonObject user = user(call);
            Map<Integer, String[]> upload = parts.remove(need(call, "uploadId"));
            if (upload == null) throw refuse(404, "no such upload");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : JsonParser.parseString(need(call, "parts")).getAsJsonArray()) list.add(p.getAsJsonObject());
            list.sort(Comparator.comparingInt(p -> p.get("partNumber").getAsInt()));
            for (JsonObject p : list) {
                String[] part = upload.get(p.get("partNumber").getAsInt());
                if (part == null || !part[0].equals(p.get("eTag").getAsString())) throw refuse(400, "part " + p.get("partNumber").getAsString() + " does not match");
                out.write(Files.readAllBytes(dir.resolve(part[1])));
            }
            return Reply.json(new JsonPrimitive(put(user, call.param("path"), call.param("ondup"), store(out.toByteArray()), Long.parseLong(need(call, "fileSize")), need(call, "fileHash")).id));
        });
        backend.on("GET", o + "ufs/get_download_sign_result", call -> {
            Entry e = readable(user(call), need(call, "fileId"));
            if (e.isDir()) throw refuse(400, "a folder cannot be downloaded");
            return Reply.json(new JsonPrimitive(signed("/disk/object/" + e.id)));
        });
        // the file service (UFS) of light apps' pages, at <disk>/openapi/ufs: a file's signed download address
        backend.on("POST", o + "ufs/file/download/sign", call -> {
            JsonObject r = new JsonObject();
            r.addProperty("url", signed("/disk/object/" + readable(user(call), need(call, "fileId")).id));
            return Reply.json(r);
        });
        // whether the companies named use the caller's disk configuration: this one disk serves every enterprise, no user of none
        backend.on("GET", "/uam/api/enterprise/diskConfig/checkisSame", call -> {
            user(call);
            boolean same = true;
            for (String eCode : need(call, "eCodes").split(",")) same &= backend.find("enterprises", "eCode", eCode) != null;
            return Reply.json(Backend.dataResult(true, "", same));
        });
        backend.on("GET", "/disk/object/(\\w+)", call -> {
            verify(call);
            Entry e = entries.get(call.path.group(1));
            if (e == null) throw refuse(404, "file not found");
            return ranged(call, e.blob, contentType(e.name), etag(e));
        });
        // file storage
        String s = "/store/store/";
        backend.on("POST", s + "putFile", call -> {
            String owner = backend.sso.userId(call);
            Map<String, Object> form = multipart(call);
            byte[] data = (byte[]) form.get("file");
            if (data == null) return Reply.json(Backend.dataResult(false, "no file in the request", null));
            String fileId = UUID.randomUUID().toString().replace("-", "");
            JsonObject f = new JsonObject();
            f.addProperty("fileId", fileId);
            f.addProperty("fullFileId", fileId);
            f.addProperty("name", form.get("fileName") != null ? (String) form.get("fileName") : "file");
            f.addProperty("size", data.length);
            f.addProperty("owner", owner);
            if (form.get("accessId") != null) f.addProperty("accessId", (String) form.get("accessId"));
            f.addProperty("blob", store(data));
            stored.put(fileId, f);
            JsonObject r = new JsonObject();
            r.addProperty("fileId", fileId);
            r.addProperty("fullFileId", f.get("fullFileId").getAsString());
            return Reply.json(Backend.dataResult(true, "", r));
        });
        backend.on("GET", s + "getFile", call -> {
            JsonObject f = stored.get(String.valueOf(call.param("fileId")));
            if (f == null) return Reply.json(404, Backend.dataResult(false, "file not found", null));
            String type = contentType(f.get("name").getAsString());
            String size = call.param("size");
            if (size != null && type.startsWith("image/")) {
                BufferedImage image = ImageIO.read(dir.resolve(f.get("blob").getAsString()).toFile());
                if (image != null) {
                    String[] wh = size.split("x");
                    int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                    double scale = Math.min(1, Math.min(w > 0 ? (double) w / image.getWidth() : 1, h > 0 ? (double) h / image.getHeight() : 1));
                    int sw = Math.max(1, (int) (image.getWidth() * scale)), sh = Math.max(1, (int) (image.getHeight() * scale));
                    BufferedImage small = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
                    small.getGraphics().drawImage(image.getScaledInstance(sw, sh, Image.SCALE_SMOOTH), 0, 0, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(small, "png", out);
                    Reply r = new Reply(200, "", "image/png");
                    r.data = out.toByteArray();
                    return r;
                }
            }
            return ranged(call, f.get("blob").getAsString(), type, "\"" + f.get("fileId").getAsString() + "\"");
        });
        backend.on("GET", s + "getPreviewUrl", call -> {
            JsonObject f = stored.get(String.valueOf(call.param("fileId")));
            if (f == null) return Reply.json(404, Backend.dataResult(false, "the file has been deleted", null));
            if (contentType(f.get("name").getAsString()).equals("application/octet-stream"))
                return Reply.json(Backend.dataResult(false, "this type of file cannot be previewed", null));
            return Reply.json(Backend.dataResult(true, "", backend.url("store") + "/store/getFile?fileId=" + f.get("fileId").getAsString()));
        });
        backend.on("POST", s + "shareToDropbox", call -> {
            JsonObject user = backend.user(backend.sso.userId(call));
            JsonObject f = stored.get(String.valueOf(call.param("fileId")));
            if (f == null) return Reply.json(Backend.dataResult(false, "the file has been deleted", null));
            try {
                Entry e = put(user, need(call, "folder"), "rename", f.get("blob").getAsString(), f.get("size").getAsLong(), null);
                return Reply.json(Backend.dataResult(true, "", row(user, e, false)));
            } catch (Refused r) {
                return Reply.json(Backend.dataResult(false, JsonParser.parseString(r.reply.body).getAsJsonObject().get("error_description").getAsString(), null));
            }
        });
    }

    // ---- the S3-style block store ----

    ServerSocket s3Socket;

    /**
     * Opens the block store on a free local port. It is a socket of its own because S3 clients read
     * the answer's "ETag" header by that exact name, which the HTTP server would write as "Etag".
     */
    void start() throws IOException {
        s3Socket = new ServerSocket(0, 50, InetAddress.getByName(Backend.HOST));
        Thread t = new Thread(() -> {
            while (!s3Socket.isClosed()) {
                try (Socket socket = s3Socket.accept()) {
                    s3(socket);
                } catch (IOException e) {
                    // the next client, or closed
                }
            }
        }, "disk-s3");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (s3Socket != null) s3Socket.close();
        } catch (IOException ignored) {
        }
    }

    /** PUT /&lt;bucket&gt;/&lt;key&gt;: stores a block whose key is the SHA-256 of its bytes, signed as getUploadSignin said. */
    void s3(Socket socket) throws IOException {
        java.io.InputStream in = socket.getInputStream();
        java.io.OutputStream out = socket.getOutputStream();
        String requestLine = line(in);
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect")))
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String[] parts = requestLine.split(" ");
        String key = parts.length > 1 ? parts[1].replaceFirst("^/" + bucket() + "/", "").replaceFirst("\\?.*", "") : "";
        String expected = "AWS " + config.getAsJsonObject("s3").get("id").getAsString() + ":" + hmac("PUT " + key + " " + headers.get("date"));
        String status, etag = null;
        if (!"PUT".equals(parts[0]) || key.contains("/")) status = "405 Method Not Allowed";
        else if (!expected.equals(headers.get("authorization"))) status = "403 Forbidden";
        else if (!key.equals(hex("SHA-256", body))) status = "400 Bad Request";
        else {
            Files.createDirectories(dir.resolve("s3"));
            Files.write(dir.resolve("s3").resolve(key), body);
            status = "200 OK";
            etag = "\"" + hex("MD5", body) + "\"";
        }
        out.write(("HTTP/1.1 " + status + "\r\n" + (etag == null ? "" : "ETag: " + etag + "\r\n")
                + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    static String line(java.io.InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    // ---- listing ----

    Reply list(Call call) throws Exception {
        JsonObject user = user(call);
        String ref = need(call, "id");
        Entry d = directory(user, ref, false);
        String root = d != null ? d.root : rootOf(user, ref);
        canReadOrRefuse(user, root);
        List<Entry> list = children(d, root);
        JsonObject filter = call.param("filter") == null ? new JsonObject() : JsonParser.parseString(call.param("filter")).getAsJsonObject();
        if (filter.has("classId") && d == null) list.removeIf(e -> !filter.get("classId").getAsString().equals(e.classId));
        JsonArray orders = call.param("orders") == null ? null : JsonParser.parseString(call.param("orders")).getAsJsonArray();
        return Reply.json(rows(user, page(sorted(list, orders), call)));
    }

    Reply shareList(Call call, String side) throws Exception {
        String me = id(user(call));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject share : shares.values()) {
            boolean mine = "by".equals(side) ? share.get("by").getAsString().equals(me) : share.getAsJsonArray("to").contains(new JsonPrimitive(me));
            if (mine && entries.containsKey(share.get("entryId").getAsString())) list.add(share);
        }
        list.sort(Comparator.comparingLong((JsonObject sh) -> sh.get("created").getAsLong()).reversed());
        JsonArray r = new JsonArray();
        int offset = Integer.parseInt(call.param("offset") == null ? "0" : call.param("offset"));
        int limit = Integer.parseInt(call.param("limit") == null ? "100" : call.param("limit"));
        for (int i = offset; i < list.size() && i < offset + limit; i++) r.add(shareRow(list.get(i)));
        return Reply.json(r);
    }

    List<Entry> page(List<Entry> list, Call call) {
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
        return offset >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(offset, (int) Math.min(list.size(), (long) offset + limit)));
    }

    /** By the orders [{"by":type|name|size|modifiedTime|ext,"ascending":bool}], else folders first, then by name. */
    static List<Entry> sorted(java.util.Collection<Entry> list, JsonArray orders) {
        Comparator<Entry> c = null;
        if (orders == null) {
            orders = JsonParser.parseString("[{\"by\":\"type\",\"ascending\":true},{\"by\":\"name\",\"ascending\":true}]").getAsJsonArray();
        }
        for (JsonElement e : orders) {
            String by = e.getAsJsonObject().get("by").getAsString();
            Comparator<Entry> one;
            switch (by) {
                case "type": one = Comparator.comparing(x -> x.type); break;
                case "size": one = Comparator.comparingLong(x -> x.size); break;
                case "modifiedTime": one = Comparator.comparingLong(x -> x.modified); break;
                case "ext": one = Comparator.comparing(x -> x.name.contains(".") ? x.name.substring(x.name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : ""); break;
                default: one = Comparator.comparing(x -> x.name.toLowerCase(Locale.ROOT));
            }
            if (!e.getAsJsonObject().get("ascending").getAsBoolean()) one = one.reversed();
            c = c == null ? one : c.thenComparing(one);
        }
        List<Entry> r = new ArrayList<>(list);
        r.sort(c.thenComparing(x -> Integer.parseInt(x.id.substring(1))));
        return r;
    }

    JsonArray rows(JsonObject user, List<Entry> list) {
        JsonArray r = new JsonArray();
        for (Entry e : list) r.add(row(user, e, false));
        return r;
    }

    /** An entry as the app's DiskModel reads it, the rights in "permissions", with its subtree when asked. */
    JsonObject row(JsonObject user, Entry e, boolean children) {
        JsonObject r = new JsonObject();
        r.addProperty("id", e.id);
        r.addProperty("name", e.name);
        r.addProperty("type", e.type);
        r.addProperty("size", e.isDir() ? treeSize(e) : e.size);
        r.addProperty("version", String.valueOf(e.version));
        r.addProperty("modifiedTime", e.modified);
        r.addProperty("inTrash", e.inTrash);
        r.addProperty("path", path(e));
        r.add("permissions", permissions(user, e.root, e));
        if (children && e.isDir()) {
            JsonArray c = new JsonArray();
            for (Entry child : sorted(children(e, e.root), null)) c.add(row(user, child, true));
            r.add("children", c);
        }
        return r;
    }

    JsonObject permissions(JsonObject user, String root, Entry e) {
        boolean read = canRead(user, root), write = canWrite(user, root);
        JsonObject p = new JsonObject();
        boolean file = e != null && !e.isDir();
        p.addProperty("uploadable", write);
        p.addProperty("folderNewAble", write);
        p.addProperty("editable", write);
        p.addProperty("deleteable", write);
        p.addProperty("renameable", write);
        p.addProperty("moveable", write);
        p.addProperty("restoreable", write);
        p.addProperty("manageable", write);
        p.addProperty("downloadable", read);
        p.addProperty("copyAble", read);
        p.addProperty("shareable", read);
        p.addProperty("openShareAble", read);
        p.addProperty("privateShareAble", read);
        p.addProperty("previewable", read && (e == null || file && !contentType(e.name).equals("application/octet-stream")));
        p.addProperty("isAdmin", write && root.startsWith("/Public"));
        return p;
    }

    // ---- spaces and rights ----

    JsonObject user(Call call) throws Refused {
        JsonObject user = backend.user(backend.sso.userId(call));
        if (user == null) throw refuse(401, "unknown user");
        return user;
    }

    static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    JsonObject team(String teamId) {
        for (JsonElement e : array(config, "teams"))
            if (e.getAsJsonObject().get("id").getAsString().equals(teamId)) return e.getAsJsonObject();
        return null;
    }

    static boolean member(JsonObject team, String userId) {
        return team.getAsJsonArray("members").contains(new JsonPrimitive(userId));
    }

    boolean canRead(JsonObject user, String root) {
        if (root.startsWith("/Private/")) return root.equals("/Private/" + id(user));
        if (root.startsWith("/Team/")) return team(root.substring(6)) != null && member(team(root.substring(6)), id(user));
        return true;
    }

    boolean canWrite(JsonObject user, String root) {
        if (root.startsWith("/Org/")) return root.equals("/Org/" + user.get("orgId").getAsString());
        if (root.equals("/Public") || root.equals("/Open")) return user.get("isAdmin").getAsBoolean();
        return canRead(user, root);
    }

    void canReadOrRefuse(JsonObject user, String root) throws Refused {
        if (!canRead(user, root)) throw refuse(403, "no permission to see this folder");
    }

    void writable(JsonObject user, String root) throws Refused {
        if (!canWrite(user, root)) throw refuse(403, "no permission to change this folder");
    }

    /**
     * The space a reference names: a path (/Private, /Private/docs, /Team/&lt;id&gt;/.., /Org/&lt;orgId&gt;/..,
     * /Public/.., /Open/..), a team id, or an entry's id.
     */
    String rootOf(JsonObject user, String ref) throws Refused {
        if (ref.startsWith("/")) {
            String[] p = ref.substring(1).split("/");
            switch (p[0]) {
                case "Private": return "/Private/" + id(user);
                case "Team":
                case "Org": if (p.length > 1) return "/" + p[0] + "/" + p[1]; break;
                case "Public":
                case "Open": return "/" + p[0];
            }
            throw refuse(404, "no such folder: " + ref);
        }
        if (team(ref) != null) return "/Team/" + ref;
        if (top(user, ref) != null) return top(user, ref);
        Entry e = entries.get(ref);
        if (e == null || !visible(e)) throw refuse(404, "file not found");
        return e.root;
    }

    /** The space whose top the app names by an id: the user's own (user id), the public one, or a department's. */
    String top(JsonObject user, String ref) {
        if (ref.equals(id(user))) return "/Private/" + ref;
        if (ref.equals("PUBLIC00-0000-0000-0000-000000000000")) return "/Public";
        return backend.find("organisations", "orgId", ref) != null ? "/Org/" + ref : null;
    }

    /** The folder a reference names, null for a space's top; with create, missing folders of a path are made. */
    Entry directory(JsonObject user, String ref, boolean create) throws Refused {
        if (!ref.startsWith("/")) {
            if (team(ref) != null || top(user, ref) != null) return null;
            Entry e = readable(user, ref);
            if (!e.isDir()) throw refuse(400, e.name + " is not a folder");
            return e;
        }
        String root = rootOf(user, ref);
        String rest = ref.substring(ref.startsWith("/Team/") || ref.startsWith("/Org/") ? ("/" + ref.split("/")[1] + "/" + ref.split("/")[2]).length() : ("/" + ref.split("/")[1]).length());
        return folder(root, rest, create, id(user));
    }

    Entry folder(String root, String path, boolean create, String owner) throws Refused {
        Entry d = null;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            Entry next = child(d, root, name);
            if (next == null && create) next = add(d, root, name, "D", owner, null, 0, null);
            if (next == null || !next.isDir()) throw refuse(404, "no such folder: " + name);
            d = next;
        }
        return d;
    }

    Entry readable(JsonObject user, String id) throws Refused {
        Entry e = entries.get(id);
        if (e == null || !visible(e)) throw refuse(404, "file not found");
        canReadOrRefuse(user, e.root);
        return e;
    }

    /** Not in the trash, nor under a folder that is. */
    boolean visible(Entry e) {
        for (Entry x = e; x != null; x = x.parentId == null ? null : entries.get(x.parentId))
            if (x.inTrash) return false;
        return true;
    }

    List<Entry> children(Entry d, String root) {
        List<Entry> r = new ArrayList<>();
        for (Entry e : entries.values())
            if (!e.inTrash && e.root.equals(root) && (d == null ? e.parentId == null : d.id.equals(e.parentId))) r.add(e);
        return r;
    }

    Entry child(Entry d, String root, String name) {
        for (Entry e : children(d, root)) if (e.name.equalsIgnoreCase(name)) return e;
        return null;
    }

    /** "name", else "name (1)", "name (2)", … (before the extension), the first that is free. */
    String freeName(Entry d, String root, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        for (int i = 1; child(d, root, candidate) != null; i++) candidate = base + " (" + i + ")" + ext;
        return candidate;
    }

    String path(Entry e) {
        StringBuilder sb = new StringBuilder();
        for (Entry x = e; x != null; x = x.parentId == null ? null : entries.get(x.parentId)) sb.insert(0, "/" + x.name);
        String root = e.root.startsWith("/Private/") ? "/Private" : e.root;
        return root + sb;
    }

    long treeSize(Entry d) {
        long size = 0;
        for (Entry e : children(d, d.root)) size += e.isDir() ? treeSize(e) : e.size;
        return size;
    }

    Entry add(Entry parent, String root, String name, String type, String owner, String blob, long size, String classId) {
        Entry e = new Entry();
        e.id = (type.equals("D") ? "d" : "f") + ids.incrementAndGet();
        e.name = name;
        e.type = type;
        e.parentId = parent == null ? null : parent.id;
        e.root = root;
        e.owner = owner;
        e.blob = blob;
        e.size = size;
        e.classId = classId != null ? classId : parent != null ? parent.classId : null;
        e.modified = System.currentTimeMillis();
        if (blob != null) e.hash = fileHash(dir.resolve(blob));
        entries.put(e.id, e);
        return e;
    }

    /** A finished upload: the path's folders (made if missing), the name as ondup says, the size and hash checked. */
    Entry put(JsonObject user, String path, String ondup, String blob, long size, String hash) throws Exception {
        if (path == null || !path.contains("/")) throw refuse(400, "path missing");
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        if (name.isEmpty()) throw refuse(400, "file name missing");
        String root = rootOf(user, path.substring(0, Math.max(slash, 1)));
        writable(user, root);
        Entry parent = directory(user, path.substring(0, Math.max(slash, 1)), true);
        if (Files.size(dir.resolve(blob)) != size) throw refuse(400, "file size does not match");
        if (hash != null && !hash.equals(fileHash(dir.resolve(blob)))) throw refuse(400, "file hash does not match");
        Entry old = child(parent, root, name);
        if (old != null) {
            if ("overwrite".equals(ondup) && !old.isDir()) {
                old.blob = blob;
                old.size = size;
                old.hash = fileHash(dir.resolve(blob));
                old.version++;
                old.modified = System.currentTimeMillis();
                return old;
            }
            if (!"rename".equals(ondup)) throw refuse(409, "a file named " + name + " already exists");
            name = freeName(parent, root, name);
        }
        return add(parent, root, name, "F", id(user), blob, size, null);
    }

    Entry move(Call call, boolean copy) throws Exception {
        JsonObject user = user(call);
        String from = need(call, "from");
        Entry e = readable(user, from.substring(1));
        String to = need(call, "to");
        if (!copy) writable(user, e.root);
        if (to.startsWith("../")) {
            String name = to.substring(3);
            if (name.isEmpty() || name.contains("/")) throw refuse(400, "invalid name");
            Entry parent = e.parentId == null ? null : entries.get(e.parentId);
            if (!name.equalsIgnoreCase(e.name) && child(parent, e.root, name) != null) throw refuse(409, "a file or folder named " + name + " already exists");
            if (copy) return copyTree(e, parent, e.root, id(user));
            e.name = name;
            e.modified = System.currentTimeMillis();
            return e;
        }
        Entry target = directory(user, to, false);
        String root = target != null ? target.root : rootOf(user, to);
        writable(user, root);
        for (Entry x = target; x != null; x = x.parentId == null ? null : entries.get(x.parentId))
            if (x == e) throw refuse(400, "a folder cannot go into itself");
        if (copy) return copyTree(e, target, root, id(user));
        if (child(target, root, e.name) != null) throw refuse(409, "a file or folder named " + e.name + " already exists there");
        moveTree(e, target, root);
        return e;
    }

    void moveTree(Entry e, Entry parent, String root) {
        List<Entry> kids = children(e, e.root);
        e.parentId = parent == null ? null : parent.id;
        e.root = root;
        e.modified = System.currentTimeMillis();
        for (Entry k : kids) moveTree(k, e, root);
    }

    Entry copyTree(Entry e, Entry parent, String root, String owner) {
        Entry c = add(parent, root, freeName(parent, root, e.name), e.type, owner, e.blob, e.size, e.classId);
        if (e.isDir()) for (Entry k : children(e, e.root)) copyTree(k, c, root, owner);
        return c;
    }

    Reply trash(Call call, boolean delete) throws Exception {
        JsonObject user = user(call);
        for (JsonElement id : JsonParser.parseString(need(call, "ids")).getAsJsonArray()) {
            Entry e = entries.get(id.getAsString());
            if (e == null || !e.inTrash) throw refuse(404, "not in the trash");
            writable(user, e.root);
            if (delete) remove(e);
            else {
                Entry parent = e.parentId == null ? null : entries.get(e.parentId);
                e.name = freeName(parent, e.root, e.name);
                e.inTrash = false;
            }
        }
        return Reply.json(new JsonPrimitive(true));
    }

    void remove(Entry e) {
        for (Entry k : new ArrayList<>(entries.values())) if (e.id.equals(k.parentId)) remove(k);
        entries.remove(e.id);
    }

    // ---- shares ----

    JsonObject share(JsonObject user, Entry e, List<String> to, String password) {
        JsonObject share = new JsonObject();
        String shareId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        share.addProperty("shareId", shareId);
        share.addProperty("entryId", e.id);
        share.addProperty("by", id(user));
        JsonArray users = new JsonArray();
        to.forEach(users::add);
        share.add("to", users);
        if (password != null) share.addProperty("password", password);
        share.addProperty("created", System.currentTimeMillis());
        shares.put(shareId, share);
        return share;
    }

    /** A share as the app's DiskShareModel reads it. */
    JsonObject shareRow(JsonObject share) {
        Entry e = entries.get(share.get("entryId").getAsString());
        JsonObject r = new JsonObject();
        r.addProperty("id", e.id);
        r.addProperty("name", e.name);
        r.addProperty("type", e.type);
        r.addProperty("size", e.isDir() ? treeSize(e) : e.size);
        r.addProperty("shareId", share.get("shareId").getAsString());
        r.addProperty("shareName", e.name);
        r.addProperty("baseUrl", backend.url("disk"));
        r.addProperty("shareHref", "/s/" + share.get("shareId").getAsString());
        r.addProperty("link", backend.url("disk") + "/s/" + share.get("shareId").getAsString());
        if (share.has("password")) r.addProperty("password", share.get("password").getAsString());
        r.addProperty("sharedBy", backend.user(share.get("by").getAsString()).get("name").getAsString());
        r.addProperty("createdTime", share.get("created").getAsLong());
        return r;
    }

    /** The share a request names, its password checked. */
    JsonObject share(Call call) throws Refused {
        JsonObject share = shares.get(need(call, "shareId"));
        if (share == null || !entries.containsKey(share.get("entryId").getAsString()) || !visible(entries.get(share.get("entryId").getAsString())))
            throw refuse(404, "the share has been cancelled");
        if (share.has("password") && !share.get("password").getAsString().equals(call.param("password")))
            throw refuse(403, "wrong share password");
        return share;
    }

    /** An entry inside the share a request names. */
    Entry shared(Call call, String id) throws Refused {
        JsonObject share = share(call);
        for (Entry x = entries.get(id); x != null; x = x.parentId == null ? null : entries.get(x.parentId))
            if (x.id.equals(share.get("entryId").getAsString()) && visible(entries.get(id))) return entries.get(id);
        throw refuse(404, "file not found in the share");
    }

    // ---- bytes ----

    String store(byte[] data) throws IOException {
        String name = "blob-" + UUID.randomUUID();
        Files.write(dir.resolve(name), data);
        return name;
    }

    /** The bytes, or the asked range of them (206) unless If-Range names another version. */
    Reply ranged(Call call, String blob, String type, String etag) throws IOException {
        byte[] data = Files.readAllBytes(dir.resolve(blob));
        String range = call.header("Range");
        String ifRange = call.header("If-Range");
        Reply r = new Reply(200, "", type);
        r.headers.put("ETag", etag);
        r.headers.put("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(etag))) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se.length > 1 && !se[1].isEmpty() ? Math.min(Long.parseLong(se[1]), data.length - 1) : data.length - 1;
            if (start >= data.length) {
                Reply bad = Reply.json(416, Backend.error("range_not_satisfiable", "bytes=" + start + "-"));
                bad.headers.put("Content-Range", "bytes */" + data.length);
                return bad;
            }
            r = new Reply(206, "", type);
            r.headers.put("ETag", etag);
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            data = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        }
        r.data = data;
        return r;
    }

    static String etag(Entry e) {
        return "\"" + e.id + "-" + e.version + "\"";
    }

    String signed(String path) {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        return backend.configUrl() + path + "?expires=" + expires + "&signature=" + hmac(path + expires);
    }

    void verify(Call call) throws Refused {
        String path = call.exchange.getRequestURI().getPath();
        String expires = call.param("expires");
        if (expires == null || !hmac(path + expires).equals(call.param("signature")) || Long.parseLong(expires) < System.currentTimeMillis() / 1000)
            throw refuse(403, "signature does not match or has expired");
    }

    String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's whole-file hash: SHA-256 of the MD5 hex followed by the SHA-1 hex. */
    static String fileHash(Path file) {
        try {
            byte[] data = Files.readAllBytes(file);
            return hex("SHA-256", (hex("MD5", data) + hex("SHA-1", data)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String contentType(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        for (int i = 0; i < TEXT.length; i += 2) if (TEXT[i].equals(ext)) return TEXT[i + 1];
        return "application/octet-stream";
    }

    String bucket() {
        return config.getAsJsonObject("s3").get("bucketName").getAsString();
    }

    /** The fields of a multipart/form-data body: text fields as strings, the file's bytes under its name. */
    static Map<String, Object> multipart(Call call) throws Refused {
        String type = String.valueOf(call.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) throw refuse(400, "multipart/form-data expected");
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> form = new LinkedHashMap<>();
        byte[] raw = call.raw;
        int at = indexOf(raw, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(raw, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            byte[] value = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
            if (m.find()) form.put(m.group(1), head.contains("filename=") || m.group(1).equals("file") ? value : new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String need(Call call, String name) throws Refused {
        String v = call.param(name);
        if (v == null) throw refuse(400, name + " missing");
        return v;
    }

    /** An error answer {"error","error_description","message"}; the app shows the message. */
    static Refused refuse(int status, String message) {
        JsonObject error = Backend.error(status == 404 ? "not_found" : status == 403 ? "forbidden" : "bad_request", message);
        error.addProperty("message", message);
        return new Refused(Reply.json(status, error));
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }
}
