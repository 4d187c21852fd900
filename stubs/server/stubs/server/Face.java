// Stand-in for the face service under /instrument (http/InstrumentService); not the real one: a face matches
// only the same picture, byte for byte (the face SDK stand-in sends the picture it captured).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The faces registered per user (face/register, from the phone's enrolment): face/registry/status says "0"
 * where the signed-in user has none, face/verify compares the face sent ("feature") with the user's, and
 * face/distinguish lists the users whose registered face it is.
 */
class Face {
    final Backend backend;
    /** userId → the registered face. */
    final Map<String, String> faces = new ConcurrentHashMap<>();

    Face(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/instrument/face/registry/status", call -> Reply.json(Backend.dataResult2(faces.containsKey(backend.sso.userId(call)) ? "1" : "0")));
        backend.on("POST", "/instrument/face/register", this::register);
        backend.on("POST", "/instrument/face/verify", this::verify);
        backend.on("POST", "/instrument/face/distinguish", this::distinguish);
    }

    Reply register(Call call) throws Exception {
        String userId = backend.sso.userId(call);
        if (call.param("feature") == null) return failed("No face was sent");
        faces.put(userId, call.param("feature"));
        return Reply.json(Backend.dataResult2(""));
    }

    Reply verify(Call call) throws Exception {
        String face = faces.get(backend.sso.userId(call));
        if (face == null) return failed("No face is registered");
        return face.equals(call.param("feature")) ? Reply.json(Backend.dataResult2("")) : failed("The face does not match");
    }

    Reply distinguish(Call call) throws Exception {
        backend.sso.userId(call);
        JsonArray found = new JsonArray();
        for (Map.Entry<String, String> face : faces.entrySet())
            if (face.getValue().equals(call.param("feature"))) found.add(backend.publicUser(backend.user(face.getKey())));
        return Reply.json(Backend.dataResult2(found));
    }

    /** The envelope of a refused check (a code other than 200), with the reason. */
    static Reply failed(String message) {
        JsonObject o = Backend.dataResult2(null);
        o.addProperty("code", 400);
        o.addProperty("message", message);
        return Reply.json(o);
    }
}
