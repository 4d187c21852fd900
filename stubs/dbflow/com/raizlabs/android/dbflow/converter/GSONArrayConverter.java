// Stand-in for the Gson JsonArray converter of this project's DBFlow build: the project's own converter under DBFlow's name.
package com.raizlabs.android.dbflow.converter;

public class GSONArrayConverter extends com.quaviro.db.converter.GSONArrayConverter {
}
