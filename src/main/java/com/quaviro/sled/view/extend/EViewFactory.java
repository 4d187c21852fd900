/*
 * Turns one menu element into a clickable row and wires its click to the discovery module API.
 * getRowItem flattens the element with parseNode, asks the menu's EnableChecker which row type to
 * build, then binds data and installs the click handler through bindAction. Clicks merge the
 * menu's default params into the row's map and route before and after callbacks to both the row
 * and the menu's listener.
 */
package com.quaviro.sled.view.extend;

import android.content.Context;
import android.view.View;

import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.extend.itemview.ButtonItemView;
import com.quaviro.sled.view.extend.itemview.GotoItemView;
import com.quaviro.sled.view.extend.itemview.IItemView;
import com.quaviro.sled.view.extend.itemview.NotifyItemView;
import com.quaviro.sled.view.extend.itemview.SwitchItemView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class EViewFactory {
	
	public static IItemView getRowItem(Element element, Context context, EMenuView eMenuView){
		HashMap<String,String> map = parseNode(element);
		IItemView itemView = null;
		// A notification key yields a NotifyItemView whatever the element name, and an excluded
		// key returns null so the menu skips the row. Otherwise button becomes ButtonItemView,
		// item becomes SwitchItemView when class is switch and GotoItemView if not, and any other
		// name returns null.
		int type = eMenuView.enableChecker.checkActionKey(map.get("key"));
		if(type > 0)
			itemView = new NotifyItemView(context);
		else if(type < 0)
			return null;
		else{
			String itemType = element.getName();
			if("button".equals(itemType)){
				itemView = new ButtonItemView(context);
			}else if("item".equals(itemType)){
			    if(map.containsKey("class") && "switch".equals(map.get("class"))){
                    itemView = new SwitchItemView(context);
                }else
				    itemView = new GotoItemView(context);
			}
		}
		if(itemView != null){
			itemView.bindData(map, null);
			bindAction(context, map, itemView, eMenuView);
		}
		return itemView;
	}
	
	public static Class<IItemView> getItemClass(){
		return null;
	}
	/**
	 * Maps itemType to the element name and each attribute name to its value. An actionParams
	 * attribute is also read as INI text: each section's properties are merged in and operateKey
	 * is set to the section name, so with several sections the last one read wins. The raw
	 * actionParams string is stored afterwards, overriding any INI property of that name; an
	 * IOException is printed and the remaining attributes are still read.
	 */
	public static HashMap<String, String> parseNode(Element element){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("itemType", element.getName());
		List<Attribute> attributes = element.attributes();
		for (Attribute item : attributes) {
			if("actionParams".equals(item.getName())){
				try {
					IniReader inireader = new IniReader(item.getValue());
	            	for (Map.Entry<String, Properties> entry : inireader.getSections().entrySet()) {
	            		String key = entry.getKey();
						map.putAll((Map<? extends String, ? extends String>) (Map) entry.getValue());
	            		map.put("operateKey", key);
	            	}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			map.put(item.getName(), item.getValue());
		}
		return map;
	}
	
	protected static void bindAction(final Context context, final HashMap<String, String> params,
                                     final IItemView itemView, final EMenuView eMenuView){
		if(itemView == null || params == null)
			return;
		itemView.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same params map is reused on every click, so default params merged here stay
				// in it for later clicks.
				Properties extendParams = eMenuView.getDefaultParams();
				if(extendParams != null && !extendParams.isEmpty())
					params.putAll((Map) extendParams);
				itemView.onViewClick();
				// A row without an actionParams attribute passes null, which the invoke below
				// refuses inside the try block.
				String actionParams = params.get("actionParams");
				try {
					ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, params, new Method.Action1<Boolean>() {
						@Override
						public void invoke(Boolean cancelable) {
							itemView.afterInvoker();
						}
					}, new IDiscoveryApi.onActionInvokeListener() {
						@Override
						public boolean onInvokeBefore(String invoker, Properties params) {
							boolean callback = itemView.beforeInvoker();
							if(eMenuView.invokeListener != null){
								// The menu listener is called first, so it runs even when the
								// row's beforeInvoker already returned true; the result is true if
								// either returned true.
								callback = eMenuView.invokeListener.onInvokerBefore(invoker, params) || callback;
							}
							return callback;
						}

						@Override
						public void onInvokeAfter(String invoker, Properties params) {
							if(eMenuView.invokeListener != null){
								eMenuView.invokeListener.onInvokerAfter(invoker, params);
							}
						}
					});
				} catch (Exception e) {
					// Any failure during the invoke is printed and the click otherwise has no
					// effect.
					e.printStackTrace();
				}
			}
		});

	}
}
