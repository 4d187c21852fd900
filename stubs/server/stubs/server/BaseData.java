// Stand-in for the services of the base data that the app syncs after a first login (interconnection nodes, app modules); not the real services.
package stubs.server;

import com.google.gson.JsonArray;

import stubs.server.Backend.Reply;

/**
 * What SyncDataActivity fetches beside the contacts, for a signed-in user: the interconnection
 * nodes (uam api/interaction/nodes, {"s","m","r"}) and the app modules of the index service
 * (index/modules, {"code","message","data"}), the lists "interactionNodes" and "udsModules" of
 * backend.json (none when the data file has none).
 */
class BaseData {
    final Backend backend;

    BaseData(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/uam/api/interaction/nodes", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult(true, "", list("interactionNodes")));
        });
        backend.on("POST", "/index/modules", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult2(list("udsModules")));
        });
    }

    JsonArray list(String kind) {
        JsonArray list = backend.data.getAsJsonArray(kind);
        return list == null ? new JsonArray() : list;
    }
}
