// Stand-in for the CompatJSONModel of this project's DBFlow build: a JSONModel over a given JSONObject, such as an ActiveAndroid row's toJsonObject().
package com.raizlabs.android.dbflow.structure.container;

import org.json.JSONObject;

public class CompatJSONModel<TModel> extends JSONModel<TModel> {
    public CompatJSONModel(JSONObject jsonObject, Class<TModel> table) {
        super(jsonObject, table);
    }
}
