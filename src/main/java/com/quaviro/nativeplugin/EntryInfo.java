package com.quaviro.nativeplugin;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes what to open, namely engine, entry point, bundle path and arguments. It is
 * Serializable, so stored arguments should be serializable too.
 */
public class EntryInfo implements Serializable {
    public enum Engine {
        flutter,
        weex,
        cordova,
        cordova260
    }

    protected Engine engine;
    protected String entryPoint;
    protected String bundlePath;

    protected Map<String, Object> arguments = new HashMap<>();

    /**
     * The new entry copies only the engine. Entry point, bundle path and arguments start out
     * empty.
     */
    public EntryInfo inherit() {
        EntryInfo newEntry = new EntryInfo();
        newEntry.setEngine(engine);
        return newEntry;
    }

    public Engine getEngine() {
        return engine;
    }

    /**
     * Engine.valueOf throws on null or an unknown name, and the match is case-sensitive, e.g.
     * "weex" works but "Weex" does not.
     */
    public void setEngine(String engineString) {
        Engine engine = Engine.valueOf(engineString);
        setEngine(engine);
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    private void setArguments(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public void combineArguments(Map<String, Object> arguments) {
        if (arguments == null) return;
        this.arguments.putAll(arguments);
    }

    public void addArgument(String key, Object value) {
        this.arguments.put(key, value);
    }

    /**
     * Reads entryPoint first, so its query parameters become the base arguments and the map's
     * "arguments" entry overrides keys they share. The engine string must be present and valid.
     */
    public static EntryInfo parseMap(EntryInfo source, Map<String, Object> map) {
        String engine = (String) map.get("engine");
        String entrypoint = (String) map.get("entryPoint");
        String bundlePath = (String) map.get("bundlePath");

        @SuppressWarnings("unchecked")
        Map<String, Object> arguments = (Map<String, Object>) map.get("arguments");

        EntryInfo entryInfo = EntryInfo.parseUri(source, entrypoint);
        entryInfo.setEngine(engine);
        entryInfo.setBundlePath(bundlePath);
        entryInfo.combineArguments(arguments);

        return entryInfo;
    }

    /**
     * Splits the query from the URI into arguments, while the entry point keeps the full string
     * with its query. An empty URI gives a fresh entry that ignores source.
     */
    public static EntryInfo parseUri(EntryInfo source, String uriString) {
        if (TextUtils.isEmpty(uriString)) return new EntryInfo();

        Map<String, Object> arguments = new HashMap<>();
        if (uriString.contains("?")) {
            String[] uriParts = uriString.split("[?]");
            String path = uriParts[0];

            // If there is more than one '?', the query is ignored entirely.
            if (uriParts.length == 2) {
                String queryString = uriParts[1];
                String[] kvArray = queryString.split("[&]");
                for (String kv : kvArray) {
                    String[] pair = kv.split("[=]");
                    // Pairs without exactly one '=' are dropped, e.g. "a=1&b&c=x=y" yields only
                    // a=1.
                    if (pair.length == 2) {
                        arguments.put(pair[0], URLDecoder.decode(pair[1]));
                    }
                }
            }
        }

        EntryInfo entryInfo;
        if (source == null) entryInfo = new EntryInfo();
        else entryInfo = source.inherit();
        entryInfo.setEntryPoint(uriString);
        // Replaces the argument map rather than merging, so later combineArguments calls add to
        // the parsed query.
        entryInfo.setArguments(arguments);

        return entryInfo;
    }

    @Override
    public String toString() {
        return String.format("engine:%s,entryPoint:%s", getEngine(), getEntryPoint());
    }
}
