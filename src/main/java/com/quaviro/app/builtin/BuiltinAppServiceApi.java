/*
 * Loads the apps bundled in the mount_apps assets folder from its config.xml once, and serves
 * their metadata and package files in place of a download service. getInstance creates and loads
 * one shared instance on first use. getAppInfo finds an app by code, and downloadApp streams that
 * app's package from the same folder.
 */
package com.quaviro.app.builtin;

import com.quaviro.AppContainer;
import com.quaviro.app.IAppModel;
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
 * 内置应用
 */
public class BuiltinAppServiceApi {
	protected static final String MOUNT_APPS_ASSETS_PATH = "mount_apps";
	protected static final String CONFIG_ASSETS_PATH = MOUNT_APPS_ASSETS_PATH + "/config.xml";
	
	private static BuiltinAppServiceApi instance;
	protected List<BuiltinAppModel> builtinApps;
	
	/**
	 * Published only after loading succeeds, so a load that throws leaves instance null and the
	 * next call tries again.
	 */
	public static BuiltinAppServiceApi getInstance() throws Throwable {
		if(instance == null){
			BuiltinAppServiceApi tmp = new BuiltinAppServiceApi();
            tmp.loadApps();
			instance = tmp;
		}
		return instance;
	}
	
	protected void loadApps() throws  Throwable{
		builtinApps = new ArrayList<>();

        InputStream is = null;
		try {
			is = AppContainer.application.getAssets().open(CONFIG_ASSETS_PATH);
		} catch (FileNotFoundException e) {
            LogPrint.debug("未找到内置应用");
            // A missing config is not an error; the app list just stays empty.
            return;
		}
		
		SAXReader reader = new SAXReader();
		// Do not resolve external entities in the config XML
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(is);
		
		@SuppressWarnings("unchecked")
		List<Node> appNodeList = doc.selectNodes("//app");
		for(Node node: appNodeList){
			Element element = (Element)node;

			Map<String, Object> map = new HashMap<>();
			for(Attribute attribute : element.attributes()){
                map.put(attribute.getName(), attribute.getValue());
            }
			String typeString = (String)map.get("type");
			// The attribute holds a constant name such as "weex", and the model stores its number,
			// here 3.
			IAppModel.AppType type = IAppModel.AppType.fromType(typeString);

			map.put("type", type.value);

            // Copies the enterPoint spelling to entryPoint, so the entry point is filled under
            // either attribute name.
            if(map.containsKey("enterPoint")){
                map.put("entryPoint", map.get("enterPoint"));
            }
			
			BuiltinAppModel appModel = new BuiltinAppModel();
			ModelUtil.fill(appModel, map);

			builtinApps.add(appModel);
		}
	}

    public List<BuiltinAppModel> getBuiltinApps() {
        return builtinApps;
    }

    /**
     * Linear search that returns the first app with this code, or null; appCode must be non-null
     * because equals is called on it.
     */
    public BuiltinAppModel getAppInfo(final String appCode) throws Throwable {
        BuiltinAppModel result = null;

        for(BuiltinAppModel builtinApp : builtinApps){
            if(appCode.equals(builtinApp.getCode())){
                result = builtinApp;
                break;
            }
        }
        return result;
    }

    public ResponseBody downloadApp(final String appCode) throws Throwable {
        BuiltinAppModel appModel = getAppInfo(appCode);
        if(appModel == null){
            return null;
        }

        InputStream is = null;
        Source source = null;

        is = AppContainer.application.getResources().getAssets().open(MOUNT_APPS_ASSETS_PATH + "/" + appModel.getInstallPackage());
        source = Okio.source(is);

        BufferedSource bufferedSource = Okio.buffer(source);
        // No media type is given, and the length is the count the asset stream reports as
        // available.
        return ResponseBody.create(null, is.available(), bufferedSource);
    }

}
