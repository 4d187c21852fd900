/*
 * Registers the Weex modules, components and module factories declared in the XML files under the
 * assets directory generated/weex/config. loadExtra parses each file with dom4j and hands four
 * XPath result lists to the protected load methods. Each of those reads attributes, loads a class
 * by name and registers it with WXSDKEngine. Any failure, such as a parse error, a missing
 * attribute or an unknown class, stops the whole load with a RuntimeException, and entries
 * registered before it stay registered. setInstance lets a subclass that overrides the loaders
 * replace the shared instance.
 */
package com.quaviro.weex.nativeplugin;

import android.content.Context;

import com.quaviro.weex.nativeplugin.mapping.MappingTypeModuleFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ConfigXmlLoader {

    protected final static String EXTRA_PLUGINS_ASSETS_PATH="generated/weex/config";

    private static ConfigXmlLoader instance;

    /**
     * Created lazily; a loader passed to setInstance before the first call is used instead.
     */
    public static ConfigXmlLoader getInstance() {

        if(instance==null) {
            instance = new ConfigXmlLoader();
        }

        return instance;
    }

    public static void setInstance(ConfigXmlLoader instance) {
        ConfigXmlLoader.instance = instance;
    }

    public void loadExtra(Context context) {
        try {
            // Lists the entries directly inside the asset directory. Every name is opened and
            // parsed as XML, and an empty directory registers nothing.
            String[] files=context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);

            for(String fileName:files) {

                InputStream is=context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH+"/"+fileName);
                SAXReader reader = new SAXReader();
                Document xmlDoc = reader.read(is);
                // The leading // matches at any depth, so module elements under any modules
                // element are found.
                List<Node> moduleNodeList = xmlDoc.selectNodes("//modules/module");
                loadModules(moduleNodeList);

                List<Node> componentNodeList = xmlDoc.selectNodes("//components/component");
                loadComponents(componentNodeList);

                List<Node> moduleFactoriesNodeList = xmlDoc.selectNodes("//moduleFactories/factory");
                loadModuleFactories(moduleFactoriesNodeList);

                // mappingFactory entries sit beside factory entries but are read with different
                // attributes.
                List<Node> moduleMappingFactoriesNodeList = xmlDoc.selectNodes("//moduleFactories/mappingFactory");
                loadMappingModuleFactories(moduleMappingFactoriesNodeList);

            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable is rethrown unchecked, so callers see the first failure and the
            // remaining files are skipped.
            throw new RuntimeException(e);
        }
    }

    protected void loadModules(List<Node> moduleNodeList) throws Throwable {
        for(Node ele : moduleNodeList) {
            Element moduleEle = (Element) ele;
            // dom4j returns null for a missing attribute, so an element without name or value
            // fails here.
            String moduleName = moduleEle.attribute("name").getValue();
            String moduleValue = moduleEle.attribute("value").getValue();
            Class<? extends WXModule> cls = (Class<? extends WXModule>)Class.forName(moduleValue);
            WXSDKEngine.registerModule(moduleName, cls);
        }
    }

    protected void loadComponents(List<Node> componentNodeList) throws Throwable {
        for(Node ele : componentNodeList) {
            Element componentEle = (Element) ele;
            String moduleName = componentEle.attribute("name").getValue();
            String moduleValue = componentEle.attribute("value").getValue();
            Class<? extends WXComponent> cls = (Class<? extends WXComponent>)Class.forName(moduleValue);
            WXSDKEngine.registerComponent(moduleName, cls);
        }
    }

    protected void loadModuleFactories(List<Node> moduleFactoryNodeList) throws Throwable {
        for(Node ele : moduleFactoryNodeList) {
            Element moduleEle = (Element) ele;
            String moduleName = moduleEle.attribute("name").getValue();
            String moduleValue = moduleEle.attribute("value").getValue();
            Class<? extends ModuleFactory> cls = (Class<? extends ModuleFactory>)Class.forName(moduleValue);
            // The factory class needs an accessible no-argument constructor.
            ModuleFactory moduleFactory=cls.newInstance();
            WXSDKEngine.registerModule(moduleName, moduleFactory, false);
        }
    }

    protected void loadMappingModuleFactories(List<Node> moduleFactoryNodeList) throws Throwable {
        for(Node ele : moduleFactoryNodeList) {
            Element moduleEle = (Element) ele;
            String moduleName = moduleEle.attribute("name").getValue();
            // The class named in mappingModule is not instantiated here; it is wrapped, together
            // with the forwardPluginName value, in a MappingTypeModuleFactory.
            String moduleValue = moduleEle.attribute("mappingModule").getValue();
            String mappingPluginName = moduleEle.attribute("forwardPluginName").getValue();
            Class<? extends ModuleFactory> cls = (Class<? extends ModuleFactory>)Class.forName(moduleValue);
            MappingTypeModuleFactory moduleFactory=new MappingTypeModuleFactory(cls, mappingPluginName);
            WXSDKEngine.registerModule(moduleName, moduleFactory, false);
        }
    }
}
