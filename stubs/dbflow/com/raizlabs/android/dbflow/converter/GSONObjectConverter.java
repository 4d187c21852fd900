// Stand-in for the Gson JsonObject converter of this project's DBFlow build: the project's own converter under DBFlow's name.
package com.raizlabs.android.dbflow.converter;

public class GSONObjectConverter extends com.quaviro.db.converter.GSONObjectConverter {
}
