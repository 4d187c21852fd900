package com.quaviro.nativeplugin;

import android.content.Context;

import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.NativeViewManager;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Reads every XML file under the assets config folder and registers the plugin handler and native
 * view classes it declares.
 */
public class ConfigLoader {
    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/nativeplugin/config";

    private static ConfigLoader instance;

    /**
     * Lazy singleton with no synchronization, so concurrent first calls may create separate
     * instances.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) instance = new ConfigLoader();
        return instance;
    }

    /**
     * The casts are unchecked, so a configured class of the wrong type only fails when the manager
     * later uses it.
     */
    @SuppressWarnings("unchecked")
    public void loadConfigXml(Context context) {
        try {
            // Each file may declare plugins under //plugins/plugin and views under //views/view,
            // each with name and value attributes.
            String[] fileNameList = context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);
            for (String fileName : fileNameList) {
                InputStream is = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + fileName);
                SAXReader reader = new SAXReader();//创建一个解析器
                // External entities are turned off so parsing cannot pull in outside resources.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document xmlDoc = reader.read(is);//解析xml
                List<Node> pluginNodeList = xmlDoc.selectNodes("//plugins/plugin");
                for (Node node : pluginNodeList) {
                    Element element = (Element) node;
                    // A missing name or value attribute causes a NullPointerException, which ends
                    // loading with a RuntimeException.
                    String name = element.attribute("name").getValue();
                    String clsName = element.attribute("value").getValue();
                    Class<? extends IPluginHandler> cls = (Class<? extends IPluginHandler>) Class.forName(clsName);
                    NativePluginManager.registPluginHandlerCls(name, cls);
                }
                List<Node> viewNodeList = xmlDoc.selectNodes("//views/view");
                for (Node node : viewNodeList) {
                    Element element = (Element) node;
                    String name = element.attribute("name").getValue();
                    String clsName = element.attribute("value").getValue();
                    Class<? extends INativeView> cls = (Class<? extends INativeView>) Class.forName(clsName);
                    NativeViewManager.registNativeViewBuilderType(name, cls);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
