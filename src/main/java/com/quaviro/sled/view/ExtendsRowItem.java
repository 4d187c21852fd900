/*
 * Builds one row of a settings-style menu: a LinearLayout with an icon, a label, a count, a notify
 * dot, a goto arrow and a switch, all inflated from one layout. A row is filled either from a
 * dom4j Element, whose icon, text, class, default and actionParams attributes set its look and
 * behavior, or from plain values through the static getRowItemView factories. The position
 * constant picks the background drawable. The actionParams string is parsed as an INI section to
 * name the row's tag, and it is also handed to the discovery module's invoke when the row is
 * clicked or its switch toggled. Switch rows keep their on/off state in ACache under the tag.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IDiscoveryApi.onActionInvokeListener;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SwitchView1.OnCheckedChangedListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.UUID;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class ExtendsRowItem extends LinearLayout {
	/**
	 * Row position flags, each a distinct power of two; getBg compares them by exact value, so a
	 * combined flag falls to the single-item background.
	 */
	public static final int topItem = 1;
	public static final int middleItem = 2;
	public static final int bottomItem = 4;
	public static final int singleItem = 8;

	/**
	 * Selectors for getRowItemView: GoToView makes the whole row clickable, while SwitchView shows
	 * the switch and reacts to its toggle instead.
	 */
	public static final int SwitchView = 16;
	public static final int GoToView = 32;
	
	protected LinearLayout layout_2;
	protected ImageView iconImageView;
	protected TextView nameView;
	protected TextView numView;
	protected View dotView;
	protected View gotoView;
	protected SwitchView1 switchView;

	public ExtendsRowItem(Context context) {
		super(context);
		initView();
	}

	public ExtendsRowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		setGravity(Gravity.CENTER_VERTICAL);
		// With attachToRoot true, inflate returns the root it was given, so layout_2 is this row
		// itself and the layout's views become its children; the findViewById lookups below rely
		// on that.
		layout_2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_item_view, this, true);
		iconImageView = (ImageView) findViewById(R.id.item_image);
		nameView = (TextView) findViewById(R.id.item_tv);
		numView = (TextView) findViewById(R.id.item_num_tv);
		dotView = findViewById(R.id.item_notify_view);
		gotoView = findViewById(R.id.goto_view);
		switchView = (SwitchView1) findViewById(R.id.switch_view);
	}
	
	public void setLayoutPadding(int left, int top, int right, int bottom) {
		// Pads the first child of this row, the top view from menu_item_view, not the row itself.
		layout_2.getChildAt(0).setPadding(left, top, right, bottom);
	}

	
	/**
	 * Same as the four-argument setView with the notify flag false.
	 */
	public void setView(Element element, int type, onActionInvokeListener actionInvokeListener) {
		setView(element, type, false, actionInvokeListener);
	}
	
	/**
	 * 
	 * @param element
	 * @param type ExtendsRowItem.topItem，ExtendsRowItem.middleItem等
	 * @param notify
	 * @param actionInvokeListener
	 */
	public void setView(Element element, int type, boolean notify, onActionInvokeListener actionInvokeListener) {
		// A missing icon attribute leaves icon empty, which takes the no-icon branch: the icon is
		// hidden and getBg picks the no-icon background.
		String icon = "";
		if (element.attributeValue("icon") != null)
			icon = element.attributeValue("icon");
		if (!StringUtil.isNullOrWhiteSpace(icon)) {
			iconImageView.setImageResource(getIcon(icon));
			setBackgroundResource(getBg(type, true));
		}else {
			iconImageView.setVisibility(View.GONE);
			setBackgroundResource(getBg(type, false));
		}
		// The tag comes from actionParams: a section [OpenBuiltIn] holding key=DcMicroBlog gives
		// OpenBuiltIn->DcMicroBlog. When getParams finds no section, the tag is a random UUID.
		String actionParams = element.attributeValue("actionParams");
		String tag = getTagValue(actionParams);
		setTag(tag);
		// Only the row with exactly this tag applies the notify flag; every other row leaves the
		// dot as inflated.
		if("OpenBuiltIn->DcMicroBlog".equals(tag)){
			setNotify(notify);
		}
		// Runs before the text attribute is resolved through ATCompileUtil.getString below.
		UITools.changeLocaleLanguage(BaseApplication.Instance);
		
		String text = ATCompileUtil.getString(element.attributeValue("text"));
		nameView.setText(text);
		
		final Map<String, String> params;
		// Passed to invoke as the default parameters; it carries the resolved row text under the
		// key text.
		params = new HashMap<>();
		params.put("text", text);
		
		if (element.attribute("class") != null && "switch".equals(element.attributeValue("class"))) {
			// 如果是switch类
			String cacheKey = tag;
			// The switch state is cached under the tag: a cached value of exactly 1 means checked,
			// and any other cached value means unchecked.
			String cacheValue = ACache.get(getContext()).getAsString(cacheKey);
			
			if (cacheValue != null) {
				switchView.setChecked(cacheValue.equals("1") ? true : false);
			} else {
				// With no cached value, the default attribute seeds both the switch and the cache,
				// so later builds read the cache. With no default either, the switch stays as
				// inflated and nothing is cached.
				Attribute node = element.attribute("default");
				String value = null;
				if (node != null) {
					value = node.getValue();
					switchView.setChecked(value.equals("1") ? true : false);
					ACache.get(getContext()).put(cacheKey, value);
				}
			}

			// Switch rows swap the goto arrow for the switch and get no row click listener, so
			// only toggling the switch runs the action.
			gotoView.setVisibility(View.GONE);
			switchView.setVisibility(View.VISIBLE);
			switchView.setOnCheckedChangedListener(new OnCheckedChangedListener() {
				@Override
				public void onChanged(View v, boolean checkState) {
					// The extra argument is an Action1 that sets the switch's checked state, which
					// lets the invoked action set the switch afterwards.
					doAction(actionParams, params, initSwitchListener(switchView), actionInvokeListener);
				}
			});

		} else {
			// Non-switch rows run the action on a click anywhere in the row, sending no extra
			// object.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doAction(actionParams, params, actionInvokeListener);
				}
			});
		}
	}
	
	/**
	 *  通过字符串得到一个行项目View
	 *
	 * @param context
	 * @param name 名称
	 * @param iconId 图标资源Id
	 * @param type ExtendsRowItem.topItem，ExtendsRowItem.middleItem等
	 * @param actionParams	执行的动作参数
	 * @param actionInvokeListener	表示执行动作成功或失败时的监听器，可为null
	 * @return
	 */
	public static ExtendsRowItem getRowItemView(final Context context, String name, int iconId, int type, 
			final String actionParams, final onActionInvokeListener actionInvokeListener) {
		return getRowItemView(context, name, iconId, type, GoToView, actionParams, actionInvokeListener);
	}
	
	/**
	 * 通过字符串得到一个行项目View
	 * 
	 * @param context
	 * @param name 名称
	 * @param iconId 图标资源Id
	 * @param type ExtendsRowItem.topItem，ExtendsRowItem.middleItem等
	 * @param gotoOrSwitch 两种类型的静态常量：GoToView，SwitchView
	 * @param actionParams	执行的动作参数
	 * @param actionInvokeListener	表示执行动作成功或失败时的监听器，可为null
	 * @return
	 */
	public static ExtendsRowItem getRowItemView(final Context context, String name, int iconId, int type, int gotoOrSwitch, 
			final String actionParams, final onActionInvokeListener actionInvokeListener) {
		ExtendsRowItem itemView = new ExtendsRowItem(context);
		itemView.nameView.setText(name);
		// An iconId of -1 means no icon: the icon is hidden and the no-icon background is used.
		if (iconId != -1) {
			itemView.iconImageView.setImageResource(iconId);
			itemView.setBackgroundResource(getBg(type, true));
		}else {
			itemView.iconImageView.setVisibility(View.GONE);
			itemView.setBackgroundResource(getBg(type, false));
		}
		// Any gotoOrSwitch value other than the two constants attaches no listener and leaves the
		// goto arrow showing.
		switch (gotoOrSwitch) {
		case GoToView:
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doAction(context, actionParams, actionInvokeListener);
				}
			});
			break;
		case SwitchView:
			itemView.gotoView.setVisibility(View.GONE);
			itemView.switchView.setVisibility(View.VISIBLE);
			itemView.switchView.setOnCheckedChangedListener(new OnCheckedChangedListener() {
				@Override
				public void onChanged(View v, boolean checkState) {
					doAction(context, actionParams, actionInvokeListener);
				}
			});
			break;
		}
		return itemView;
	}

	
	/**
	 * 开/关按钮的监听器
	 * @param switchView
	 * @return
	 */
	@SuppressWarnings("serial")
	private Action1<Boolean> initSwitchListener(SwitchView1 switchView) {
		// Wraps switchView so that invoke with true or false sets its checked state; it is sent as
		// the extra with switch actions.
		Action1<Boolean> switchListener = null;
		switchListener = new Action1<Boolean>() {
			@Override
			public void invoke(Boolean value) {
				switchView.setChecked(value);
			}
		};
		return switchListener;
	}
	
	/**
	 * 执行动作
	 * @param params
	 * @param defaultParamson
	 * @param actionInvokeListener
	 */
	public void doAction(final String params, final Map<String, String> defaultParamson, 
			final onActionInvokeListener actionInvokeListener) {
		// Any exception from getting or calling the discovery API is printed and swallowed, so
		// this method returns normally and calls no listener itself.
		try {
			ModuleApiManager.getDiscoveryApi().invoke(getContext(), params, defaultParamson, null, actionInvokeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行动作
	 * @param params
	 * @param defaultParams
	 * @param extra
	 * @param actionInvokeListener
	 */
	public void doAction(String params, Map<String, String> defaultParams, 
			Object extra, onActionInvokeListener actionInvokeListener) {
		try {
			// Same as the three-argument form, but also forwards extra, such as the switch setter.
			ModuleApiManager.getDiscoveryApi().invoke(getContext(), params, defaultParams, extra, actionInvokeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行动作
	 * @param context
	 * @param params  
	 * @param actionInvokeListener
	 */
	public static void doAction(final Context context, final String params, 
			final onActionInvokeListener actionInvokeListener) {
		try {
			// Static form that sends no default parameters and no extra.
			ModuleApiManager.getDiscoveryApi().invoke(context, params, null, null, actionInvokeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setNum(int num) {
		numView.setText(num + "");
		// Zero hides the count; any other number, negatives included, is shown.
		numView.setVisibility(num == 0 ? GONE : VISIBLE);
	}
	
	/**
	 * 显示或隐藏小红点
	 * @param show
	 */
	public void setNotify(boolean show) {
		dotView.setVisibility(show ? VISIBLE : GONE);
	}
	
	protected static int getBg(int type, boolean hasIcon) {
		// Picks the background from the position and whether there is an icon. For example, type 2
		// with an icon gives middle_item_click_bg and without one gives middle_item_click_bg2; any
		// type other than 1, 2 or 4 uses the single-item drawable.
		int bgId = 0;
		if (hasIcon) {
			switch (type) {
			case topItem:
				bgId = R.drawable.top_item_click_bg;
				break;
			case middleItem:
				bgId = R.drawable.middle_item_click_bg;
				break;
			case bottomItem:
				bgId = R.drawable.bottom_item_click_bg;
				break;
			default:
				bgId = R.drawable.single_item_click_bg;
				break;
			}
		} else {
			switch (type) {
			case topItem:
				bgId = R.drawable.top_item_click_bg2;
				break;
			case middleItem:
				bgId = R.drawable.middle_item_click_bg2;
				break;
			case bottomItem:
				bgId = R.drawable.bottom_item_click_bg2;
				break;
			default:
				bgId = R.drawable.single_item_click_bg2;
				break;
			}
		}
		return bgId;
	}

	
	protected int getIcon(String icon) {
		// Tries the underscore-prefixed drawable first, so icon settings looks up _settings and
		// then settings. Because _my_app is also the not-found result, icon my_app finds _my_app
		// on the first try and still falls through to a lookup of my_app.
		int iconId = tryGetIcon("_" + icon);
		if (iconId != R.drawable._my_app) {
			return iconId;
		}
		return tryGetIcon(icon);
	}

	
	protected int tryGetIcon(String icon) {
		try {
			Class<R.drawable> cls = R.drawable.class;
			// Reads the public static field of that name from the drawable class, and getInt
			// ignores its argument for a static field. A missing name throws, which is caught, and
			// _my_app is returned.
			Field field = cls.getField(icon);
			if (field != null) {
				return field.getInt(field.getName());
			}
			return R.drawable._my_app;
		} catch (Exception e) {

		}
		return R.drawable._my_app;
	}
	
	
	/**
	 * 得到一个Properties的key-value对
	 * @param params
	 * @return
	 */
	public static Properties getParams(String params){
		// Stays null when the INI text has no sections or reading it throws an IOException.
		Properties properties = null;
		try {
			IniReader iniReader = new IniReader(params);
			Properties props;
			// Each section's properties get an invoker entry holding the section name, and only
			// the last section the iteration yields is returned.
			for (Entry<String, Properties> entry : iniReader.getSections().entrySet()) {
				String value = entry.getKey();
				props = entry.getValue();
				properties = props;
				properties.put("invoker", value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * 得到tag值
	 * @param params
	 * @return
	 */
	public static String getTagValue(String params){
		// A parsed section with no key property yields invoker->null, because getProperty returns
		// null and string concatenation prints it.
		Properties props = getParams(params);
		String value;
		if (props != null)
			value = props.getProperty("invoker") + "->" + props.getProperty("key");//组成格式：invoker->key
		else
			value = UUID.randomUUID().toString();//随机生成一个字符串
		return value;
	}

}
