/*
 * Builds a vertical menu of rows from a dom4j element and later updates notification badges on
 * them. setMenuNode stores the element and initalize rebuilds every child, turning button, group
 * and extend children into rows through EViewFactory.getRowItem, which reads enableChecker,
 * onCreateItemView, invokeListener and the default params held here. Rows are checked and built at
 * that moment, so excludeKeys and setOnCreateItemView must come before setMenuNode; the attribute
 * constructor builds at once.
 */
package com.quaviro.sled.view.extend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.itemview.IItemView;
import com.quaviro.sled.view.extend.itemview.NotifyItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Element;

/*
 * 动态菜单列表
 */
public class EMenuView extends LinearLayout {
	/**
	 * Gap above buttons and normal groups, 20dp in pixels by default; a dvider attribute read in
	 * initFromAttributes replaces it, because field initializers run before the constructor body.
	 */
	protected int groupDvider = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 20);
	protected Element node;
	protected OnViewActionInvokeListener invokeListener;
	protected EnableChecker enableChecker;
	protected Properties extendsParams;
	protected Method.Action2<Integer, IItemView> onCreateItemView;

	public EMenuView(Context context) {
		super(context);
	}

	public EMenuView(Context context, Element node) {
		super(context);
		setMenuNode(node);
	}

	public EMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initFromAttributes(context,attrs);
	}
	
	public void setMenuNode(Element node){
		this.node = node;
		initalize();
	}

	/**
	 * Tints with common_bg each ImageView that ViewUtil.findViewsByTag returns for the bgtheme
	 * tag, such as the row icons from BaseItemView, skipping those without a drawable.
	 */
	public void setImageCommonBg() {
		List<ImageView> views = ViewUtil.findViewsByTag(this, "bgtheme");
		for (ImageView imageView : views) {
			if(imageView.getDrawable() != null)
				imageView.setColorFilter(getResources().getColor(R.color.common_bg));
		}
	}

	protected void initFromAttributes(Context context, AttributeSet attrs){
		TypedArray arry = context.obtainStyledAttributes(attrs,R.styleable.MenuVewStyleable);
		groupDvider = arry.getDimensionPixelSize(R.styleable.MenuVewStyleable_dvider, groupDvider);
		// 1 loads the Discovery menu and 2 the MySelf menu from XmlConfig; any other value leaves
		// the view empty until setMenuNode is called.
		int resMenu = arry.getInt(R.styleable.MenuVewStyleable_resMenu, 0);
		Element node = null;
		switch (resMenu){
			case 1:
				node = XmlConfig.getMenuNode("Discovery");
				break;
			case 2:
				node = XmlConfig.getMenuNode("MySelf");
				break;
		}
		if(node != null){
			setMenuNode(node);
		}

		arry.recycle();
	}

	protected void initalize() {
		removeAllViews();

		// Created before the null-node return so the checker exists before any row is built, even
		// when there is no node yet.
		if(enableChecker == null)
			enableChecker = new EnableChecker();

		setOrientation(LinearLayout.VERTICAL);
		if(node == null)
			return;
		// Only direct children are dispatched; other element names are ignored, and extend
		// children get no leading gap.
		List<Element> grouplist = node.elements();
		for (Element item : grouplist) {
			String name = item.getName();
			if("button".equals(name)){
				addButtonItem(item);
			}else if("group".equals(name)){
				addGroupItem(item);
			}else if("extend".equals(name)){
				addGroupItem(item, false);
			}
		}
	}

	protected void addButtonItem(Element element) {
		IItemView itemView = EViewFactory.getRowItem(element, getContext(), this);
		if(itemView == null)
			return;

		// A standalone button gets the gap above it and an 8dp inset on each side, while group
		// rows span the full width.
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.topMargin = groupDvider;
		llp.leftMargin = UnitConverter.dip2px(getContext(), 8);
		llp.rightMargin = llp.leftMargin;

		addView(itemView.getView(), llp);
	}

	protected void addGroupItem(Element element) {
		addGroupItem(element, true);
	}

	public Method.Action2<Integer, IItemView> getOnCreateItemView() {
		return onCreateItemView;
	}

	public void setOnCreateItemView(Method.Action2<Integer, IItemView> onCreateItemView) {
		this.onCreateItemView = onCreateItemView;
	}

	/**
	 * Rows rejected by getRowItem are skipped, but onCreateItemView receives the element index, so
	 * if child 0 is excluded the first row built is reported as 1. Only the first row added to a
	 * normal group gets the gap, and setItemStyle styles just this group's rows.
	 */
	protected void addGroupItem(Element element, boolean isNormal){
		List<View> viewList = new ArrayList<>();
		List<Element> grouplist =  element.elements();
		for (int i=0;i<grouplist.size();i++) {
			Element item = grouplist.get(i);
			IItemView itemView = EViewFactory.getRowItem(item, getContext(), this);
			if(itemView == null)
				continue;

			if(getOnCreateItemView() != null){
				getOnCreateItemView().invoke(i, itemView);
			}

			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if(isNormal && viewList.isEmpty())
				llp.topMargin = groupDvider;
			addView(itemView.getView(), llp);
			viewList.add(itemView.getView());
		}
		ViewUtil.setItemStyle(viewList.toArray(new View[0]));
	}

	/**
	 * One lazily created Properties is shared by all rows and merged into a row's params on each
	 * click. setProperty stores null as an empty string, since Properties, being a Hashtable,
	 * throws NullPointerException on null values.
	 */
	public Properties getDefaultParams(){
		if(extendsParams == null) {
			extendsParams = new Properties(){
				@Override
				public Object setProperty(String key, String value) {
					return super.setProperty(key, value != null ? value : "");
				}
			};
		}
		return extendsParams;
	}

	/**
	 * Keys must match row tags of the form operateKey->key, e.g. open->DcApp; a later entry with
	 * the same key wins. Only direct NotifyItemView children are updated.
	 */
	public void refreshNotify(Map.Entry<String,String>... entrys){
		Map<String,String> map = new HashMap<>();
		for (Map.Entry<String, String> se : entrys){
			map.put(se.getKey(),se.getValue());
		}
		int count = getChildCount();
		for (int i=0;i<count;i++){
			View view = getChildAt(i);
			String tag = view.getTag().toString();
			if(view instanceof NotifyItemView && map.containsKey(tag)){
				((NotifyItemView) view).refreshNotify(map.get(tag).toString());
			}
		}
	}

	/**
	 * Takes alternating keys and values: ("open->DcApp", "3", "open->DcMicroBlog", ".") gives two
	 * pairs, while an odd count logs and throws before any row changes.
	 */
	public void refreshNotify(String... entrys)throws IllegalArgumentException{
		int len = entrys.length;
		if(len % 2 != 0){
			LogPrint.error("不是有效传键值对");
			throw new IllegalArgumentException(UITools.getLocaleTextResource(R.string.handle_fail));
		}
		Map<String,String> map = new HashMap<>();
		for (int i=0;i<(len / 2);i++){
			map.put(entrys[i*2],entrys[i*2 + 1]);
		}
		int count = getChildCount();
		for (int i=0;i<count;i++){
			View view = getChildAt(i);
			String tag = view.getTag().toString();
			if(view instanceof NotifyItemView && map.containsKey(tag)){
				((NotifyItemView) view).refreshNotify(map.get(tag).toString());
			}
		}
	}

	public void refreshNotify(String key, String text){
		int count = getChildCount();
		for (int i=0;i<count;i++){
			View view = getChildAt(i);
			if(view instanceof NotifyItemView && key.equals(view.getTag())){
				((NotifyItemView) view).refreshNotify(text);
			}
		}
	}

	/**
	 * Pairs flags with keys by index and adds only the true ones; null arrays or unequal lengths
	 * are ignored. Exclusions only affect rows built afterwards.
	 */
	public void excludeKeys(boolean[] exclude, String[] excludeKeys){
		if(enableChecker == null)
			enableChecker = new EnableChecker();
		if(exclude != null && excludeKeys != null && exclude.length == excludeKeys.length){
			for (int i=0;i<exclude.length;i++){
				if(exclude[i])
					enableChecker.exclude(excludeKeys[i]);
			}
		}
	}

	/**
	 * Creates enableChecker when it does not exist yet, like the array overload.
	 */
	public void excludeKeys(String ... excludeKeys){
		if(enableChecker == null)
			enableChecker = new EnableChecker();
		for (String key : excludeKeys){
			enableChecker.exclude(key);
		}
	}

	/**
	 * Decides what getRowItem builds per key: 1 for the three fixed notification keys, -1 for
	 * excluded keys, 0 otherwise. Notification keys are checked first, so excluding DcApp still
	 * yields a notification row.
	 */
	public class EnableChecker{
		private List<String> notifyKeys = new ArrayList<>();
		private List<String> excludeKeys = new ArrayList<>();
		public EnableChecker(){
			notifyKeys = new ArrayList();
			notifyKeys.add("MyMicroBlog");
			notifyKeys.add("DcMicroBlog");
			notifyKeys.add("DcApp");
		}

		public int checkActionKey(String key){
			if(notifyKeys.contains(key))
				return 1;
			if(excludeKeys.contains(key))
				return -1;
			return 0;
		}

		public void exclude(String key){
			excludeKeys.add(key);
		}
	}

	public void setOnViewActionInvokeListener(OnViewActionInvokeListener listener){
		this.invokeListener = listener;
	}

	/**
	 * EViewFactory ORs the onInvokerBefore result with the row's own beforeInvoker result.
	 */
	public interface OnViewActionInvokeListener {
        public void onInvokerAfter(String invoker, Properties params);
		public boolean onInvokerBefore(String invoker, Properties params);
	}

}
