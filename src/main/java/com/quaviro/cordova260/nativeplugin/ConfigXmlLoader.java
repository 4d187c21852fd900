/*
 * Reads each XML file in the asset folder generated/cordova260/config and registers every
 * plugins/plugin element as a Cordova service on the given PluginManager. The element's name
 * attribute gives the service name and its value attribute gives the class name. A lazily created
 * shared instance is used, and setInstance can replace it with a subclass.
 */
package com.quaviro.cordova260.nativeplugin;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import org.apache.cordova.api.PluginManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ConfigXmlLoader {

    private static ConfigXmlLoader instance;

    public static ConfigXmlLoader getInstance(){

        if(instance == null){

            instance = new ConfigXmlLoader();
        }

        return instance;
    }

    public static void setInstance(ConfigXmlLoader loader){

        instance = loader;
    }


    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/cordova260/config";

    public void loadExtra(Context context, PluginManager pluginManager){

        try {
            String[] configFiles  = context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);

            for (String fileName: configFiles) {
                InputStream configInputStream = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + fileName);

                SAXReader saxReader = new SAXReader();
                Document document = saxReader.read(configInputStream);

                List<Node> moduleNodeList = document.selectNodes("//plugins/plugin");
                for (Node node: moduleNodeList) {
                    Element element = (Element) node;
                    // If a plugin element lacks name or value, attribute returns null and getValue
                    // throws, which aborts the whole load.
                    String name = element.attribute("name").getValue();
                    String clsName = element.attribute("value").getValue();
                    pluginManager.addService(name, clsName);
                }
            }
        }
        catch (Throwable e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
