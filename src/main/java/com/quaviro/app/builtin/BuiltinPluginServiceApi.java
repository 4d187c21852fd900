/*
 * Loads the plugins bundled in the mount_plugins assets folder from its config.xml once, and
 * serves their metadata and package files in place of a remote plugin service. getInstance creates
 * and loads one shared instance on first use. The builtin check reads getBuiltinPlugins, and
 * downloadPlugin looks up a model by code and version, then opens its package from the same
 * folder.
 */
package com.quaviro.app.builtin;

import com.quaviro.AppContainer;
import com.quaviro.db.PluginModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.ModelUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 内置插件
 */
public class BuiltinPluginServiceApi {
	protected static final String MOUNT_PLUGINS_ASSETS_PATH = "mount_plugins";
	protected static final String CONFIG_ASSETS_PATH = MOUNT_PLUGINS_ASSETS_PATH + "/config.xml";
	
	private static BuiltinPluginServiceApi instance;
	protected List<BuiltinPluginModel> builtinPlugins;
	
	/**
	 * Published only after loading succeeds, so a failed load is retried on the next call.
	 */
	public static BuiltinPluginServiceApi getInstance() throws Throwable {
		if(instance == null){
			BuiltinPluginServiceApi tmp = new BuiltinPluginServiceApi();
            tmp.loadPlugins();
			instance = tmp;
		}
		return instance;
	}
	
	protected void loadPlugins() throws Throwable {
		builtinPlugins = new ArrayList<>();

        InputStream is = null;
		try {
			is = AppContainer.application.getAssets().open(CONFIG_ASSETS_PATH);
		} catch (FileNotFoundException e) {
            LogPrint.debug("未找到内置插件");
            // A missing config leaves an empty plugin list instead of failing.
            return;
		}
		
		SAXReader reader = new SAXReader();
		// Do not resolve external entities in the config XML
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(is);
		
		@SuppressWarnings("unchecked")
		List<Node> appNodeList = doc.selectNodes("//plugin");
		for(Node node: appNodeList){
			Element element = (Element)node;

			Map<String, Object> map = new HashMap<>();

			for(Attribute attribute : element.attributes()){
                map.put(attribute.getName(), attribute.getValue());
            }
			String typeString = (String)map.get("type");
			PluginModel.PluginType type = PluginModel.PluginType.fromType(typeString);
			map.put("type", type.value);
			
			BuiltinPluginModel pluginModel = new BuiltinPluginModel();
			
			ModelUtil.fill(pluginModel, map);

			builtinPlugins.add(pluginModel);
		}
	}
	
	public List<BuiltinPluginModel> getBuiltinPlugins() {
		return builtinPlugins;
	}
	
	/**
	 * Returns the first entry whose code matches and, if versionCode is given, whose version code
	 * equals it. A null versionCode takes the first plugin with that code, and no match gives
	 * null.
	 */
	public PluginModel getPluginInfo(final String pluginCode, final String versionCode) throws Throwable {
		PluginModel result = null;

        for(PluginModel builtinPlugin : builtinPlugins){
            if(pluginCode.equals(builtinPlugin.getCode())){
                if(versionCode == null || versionCode.equals(builtinPlugin.getVersionCode())){
                    result = builtinPlugin;
                    break;
                }
            }
        }
		return result;
	}
	
	public ResponseBody downloadPlugin(final PluginModel pluginModel) throws Throwable{
		// The cast holds because the list only ever receives BuiltinPluginModel entries.
		BuiltinPluginModel builtinPluginModel = (BuiltinPluginModel)getPluginInfo(pluginModel.getCode(), pluginModel.getVersionCode());

		if(builtinPluginModel == null){
			return null;
		}

        InputStream is = null;
        Source source = null;

        is = AppContainer.application.getResources().getAssets().open(MOUNT_PLUGINS_ASSETS_PATH + "/" + builtinPluginModel.getInstallPackage());
        source = Okio.source(is);

        BufferedSource bufferedSource = Okio.buffer(source);
        // The length is the stream's available count, and no media type is set.
        return ResponseBody.create(null, is.available(), bufferedSource);
	}
}
