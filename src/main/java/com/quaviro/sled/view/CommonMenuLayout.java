/*
 * Builds a vertical menu from a dom4j XML element. Each "group" or "extend" child becomes a run of
 * ExtendsRowItem rows, and each "button" child becomes a full-width Button. The element comes from
 * the node constructor, from setMenuNode, or from the menuRes style attribute, which picks the
 * "Discovery" or "MySelf" menu from XmlConfig. All rows and buttons share one action listener: it
 * opens the two microblog screens itself and refreshes their rows on return, merges extendsParams
 * into other actions and forwards finished actions to the optional finish listener. The Notify
 * methods later find rows by tag to update their counts or notice flags.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.DOMException;

public class CommonMenuLayout extends LinearLayout {
    protected static final String MYMICROBLOGTAG = "OpenBuiltIn->MyMicroBlog";
    /**
     * Matched against each row's tag in addRowItem and used by refreshDcDynamicText to find the
     * row whose notice flag it updates.
     */
    protected static final String DCMICROBLOGTAG = "OpenBuiltIn->DcMicroBlog";
    /**
     * Row position flags passed to ExtendsRowItem.setView. Each uses a separate bit, and
     * getPosition chooses one per row.
     */
    protected static final int topItem = 0x01;
    protected static final int middleItem = 0x02;
    protected static final int bottomItem = 0x04;
    protected static final int singleItem = 0x08;

    protected org.dom4j.Element node;
    /**
     * 20dp converted to pixels. Field initializers run after super(), so getContext() is already
     * valid here. The value is the default top padding and the gap below each group and button,
     * and the menu attribute can override it.
     */
    protected int groupDvider = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 20.0F);
    /**
     * Created on demand by getExtendsParams and copied into the parameters of every action except
     * the two microblog keys.
     */
    protected Properties extendsParams;
    protected IDiscoveryApi.onActionInvokeListener actionInvokeListener;
    protected Method.Action1<Properties> actionInvokeFinishedListener;

    public CommonMenuLayout(Context context) {
        super(context);
        initialize();
    }

    /**
     * initialize runs before initFromAttributes, so the top padding uses the 20dp default even if
     * the attribute later changes groupDvider.
     */
    public CommonMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        initFromAttributes(context, attrs);
    }

    /**
     * initialize must run before initViews, because each row receives actionInvokeListener, which
     * initialize creates.
     */
    public CommonMenuLayout(Context context, org.dom4j.Element node) {
        super(context);
        this.node = node;
        initialize();
        initViews();
    }

    protected void initialize() {
        setOrientation(LinearLayout.VERTICAL);
        // Existing padding is kept. Only a zero top padding is replaced, so the first group starts
        // below a groupDvider gap.
        int l = getPaddingLeft(), t = getPaddingTop(), r = getPaddingRight(), b = getPaddingBottom();
        if (t == 0) {
            t = groupDvider;
        }
        setPadding(l, t, r, b);

        initListeners();
    }

    protected void initViews() {
        // A null node, for example from an unknown menuRes, leaves the layout empty.
        if (node == null)
            return;
        List<org.dom4j.Element> grouplist = node.elements();
        for (org.dom4j.Element nd : grouplist) {
            addItemView(nd);
        }
    }

    private void initListeners() {
        actionInvokeListener = new IDiscoveryApi.onActionInvokeListener() {
            @Override
            public boolean onInvokeBefore(String openType, Properties params) {
                // For either microblog key the listener starts the activity itself and returns
                // true; for any other action it returns false. The cast assumes the hosting
                // context is a CMBaseActivity.
                if ("MyMicroBlog".equals(params.get("key"))) {
                    Intent intent = ModuleApiManager.getSettingApi().getMyDynamicActivityintent(getContext());
                    ((CMBaseActivity) getContext()).startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            // Runs when the started activity returns. refreshMyDynamicNum does
                            // nothing in this class.
                            refreshMyDynamicNum();
                        }
                    });
                    return true;
                }
                else if ("DcMicroBlog".equals(params.get("key"))) {
                    Intent intent = ModuleApiManager.getMicroblogApi().getBlogMainActivityIntent(getContext());
                    if(params.containsKey("displayType")) {
                        // parseInt throws NumberFormatException if displayType is not an integer.
                        int displayType = Integer.parseInt(params.getProperty("displayType"));
                        intent.putExtra("displayType", displayType);
                    }
                    ((CMBaseActivity) getContext()).startActivityForResult(intent, CMBaseActivity.currentActivity.new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            refreshDcDynamicText();
                        }
                    });
                    return true;
                }
                // putAll overwrites any key the action already carries with the value from
                // extendsParams.
                if (extendsParams != null && !extendsParams.isEmpty()) {
                    params.putAll(extendsParams);
                }
                return false;
            }

            @Override
            public void onInvokeAfter(String openType, Properties params) {
                if (actionInvokeFinishedListener != null) {
                    actionInvokeFinishedListener.invoke(params);
                }
            }
        };
    }

    protected void addItemView(org.dom4j.Element nd) {
        // Child elements with any other name are skipped.
        if (nd.getName().equals("group")) {
            addRowItem(nd, false);
        }
        else if (nd.getName().equals("button")){
            String actionParams = nd.attributeValue("actionParams");
            // The locale is applied before ATCompileUtil.getString resolves the button text.
            UITools.changeLocaleLanguage(BaseApplication.Instance);

            Button button = getButton(ATCompileUtil.getString(nd.attributeValue("text")), nd.attributeValue("icon"),
                    nd.attributeValue("textColor"), nd.attributeValue("backgroudColor"), actionParams);
            // Buttons are 45dp high, with 8dp side margins and a groupDvider gap below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 45.0F));
            int magin = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8.0F);
            lp.setMargins(magin, 0, magin, groupDvider);
            addView(button, lp);
        }
        else if (nd.getName().equals("extend")) {
            addRowItem(nd, true);
        }
    }

    /**
     * j counts only the rows actually added, but position and margin use the full child count,
     * including skipped items. Example: with three items and the last one hidden, the rows get top
     * and middle, and neither gets bottom or the bottom margin.
     */
    public void addRowItem(org.dom4j.Element nd, boolean isExtends) {
        List<org.dom4j.Element> itemList = nd.elements();
        int j = 0;
        for (org.dom4j.Element node : itemList) {
            if (node.getName().equals("item")) {
                String actionParams = node.attributeValue("actionParams");
                // 隐藏企业号
                if (!ATCompileUtil.ATGlobal.COMPANY_ENABLED && actionParams.contains("DcEnterprise")) {
                    continue;
                }
                //隐藏应用商店
                if (!ATCompileUtil.ATGlobal.APPMARKET_ENABLED && actionParams.contains("DcApp")) {
                    continue;
                }
                ExtendsRowItem itemView = new ExtendsRowItem(getContext());
                int position = getPosition(j, itemList.size());
                // A top row in an extend section is drawn as a middle row. A single row keeps
                // singleItem.
                if(isExtends && position == topItem)
                    position = middleItem;
                itemView.setView(node, position, actionInvokeListener);

                // setView has already set the row tag. The notice shows when DcMainFragment's menu
                // text is non-empty.
                if(DCMICROBLOGTAG.equals(itemView.getTag().toString())) {
                    itemView.setNotify(!TextUtils.isEmpty(getDcDynamicText()));
                }

                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                // Only the last item of a normal group gets the gap. Example: in a group of three,
                // only j = 2 gets groupDvider; extend rows never do.
                lp.bottomMargin = j + 1 == itemList.size() && !isExtends ? groupDvider : 0;
                addView(itemView, lp);
                j++;
            }
        }
    }

    /**
     * Affects only ExtendsRowItem children already added; buttons keep their padding.
     */
    public void setRowItemPadding(int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof ExtendsRowItem) {
                ((ExtendsRowItem)view).setLayoutPadding(left, top, right, bottom);
            }
        }
    }

    protected Button getButton(String text, String icon, String textColor, String backgroudColor, final String actionParams) {
        return getRowButton(getContext(), text, getTextColor(textColor), getBackGround(backgroudColor), actionParams, actionInvokeListener);
    }

    /**
     * A click sends actionParams to the discovery API with the shared listener. Exceptions are
     * printed and not rethrown. Because getItemByTag returns only ExtendsRowItem views, a lookup
     * by this button's tag yields null.
     */
    private static Button getRowButton(final Context context, String text, int textColor, int backgroundColor, final String actionParams,
                                  final IDiscoveryApi.onActionInvokeListener actionInvokeListener) {
        final Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundResource(backgroundColor);
        button.setTag(ExtendsRowItem.getTagValue(actionParams));
        // setAllCaps exists from API 14, so older devices keep the default caps.
        if(Build.VERSION.SDK_INT >= 14) {
            button.setAllCaps(false);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null, null, actionInvokeListener);
                } catch (DOMException e) {
                   e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return  button;
    }

    /**
     * Added as MATCH_PARENT wide and WRAP_CONTENT high. A parent that is not a ViewGroup throws
     * ClassCastException.
     */
    public void attachView(View parent) {
        ((ViewGroup)parent).addView(this,-1, -2);
    }

    /**
     * Returns null when the class is absent, and getDcDynamicText then falls back to an empty
     * string.
     */
    private Class getClazz(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void initFromAttributes(Context context, AttributeSet attrs) {
        // A missing groupDvider attribute keeps the current value. The TypedArray is recycled
        // after both reads.
        TypedArray arry = context.obtainStyledAttributes(attrs, R.styleable.MenuLlytStyleable);
        groupDvider = arry.getDimensionPixelSize(R.styleable.MenuLlytStyleable_groupDvider, groupDvider);
        String menuRes = arry.getString(R.styleable.MenuLlytStyleable_menuRes);

        if(!StringUtil.isNullOrWhiteSpace(menuRes)) {
            org.dom4j.Element menuNode = null;
            // Only these two names select a menu. Any other non-blank value passes null to
            // setMenuNode, which adds nothing.
            if (menuRes.equals("main_discovery")) {
                menuNode = XmlConfig.getMenuNode("Discovery");
            }
            else if (menuRes.equals("main_myself")) {
                menuNode = XmlConfig.getMenuNode("MySelf");
            }
            setMenuNode(menuNode);
        }
        arry.recycle();
    }

    protected void setMenuNode(org.dom4j.Element menuNode) {
        this.node = menuNode;
        initViews();
    }

    public Properties getExtendsParams() {
        if(extendsParams == null) {
            extendsParams = new Properties();
        }
        return extendsParams;
    }

    public ExtendsRowItem getItemByTag(String tag) {
        final View view = findViewWithTag(tag);
        if(view != null && view instanceof ExtendsRowItem) {
            return (ExtendsRowItem) view;
        }
        return null;
    }

    public void setOnActionInvokeFinishedListener(Method.Action1<Properties> listener) {
        actionInvokeFinishedListener = listener;
    }

    /**
     * Maps index j of size rows to a position. Size 1 gives singleItem; size 3 gives top, middle
     * and bottom for j = 0, 1, 2.
     */
    protected int getPosition(int j, int size){
        if(j == 0 && j == size - 1)
            return singleItem;
        if(j == 0)
            return topItem;
        if(j == size - 1)
            return bottomItem;
        return middleItem;
    }

    /**
     * Any name but "black", null included, gives opaque white.
     */
    protected int getTextColor(String name) {
        if("black".equals(name)) {
            return 0xFF000000;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Names other than "green" and "red", null included, give the blue selector.
     */
    protected int getBackGround(String name) {
        if("green".equals(name)) {
            return R.drawable.btn_green_selector;
        }
        else if("red".equals(name)) {
            return R.drawable.btn_red_selector;
        }
        return R.drawable.button_blue_ok_selector;
    }

    /**
     * Looks up the drawable id by reflection on a field named "_" plus iconName, so "scan" looks
     * for "_scan". getField throws when the field is missing, and the catch then returns _my_app.
     */
    protected int getIcon(String iconName) {
        Field field;
        int rId;
        String rName = "_" + iconName;
        Class clazz = R.drawable.class;
        try {
            field = clazz.getField(rName);
            if (field != null) {
                rId = field.getInt(field.getName());
                return rId;
            }
        } catch (Exception e) {
            return R.drawable._my_app;
        }
        return R.drawable._my_app;
    }

    /**
     * Called when the MyMicroBlog activity returns. It does nothing in this class.
     */
    public void refreshMyDynamicNum() {
    }

    /**
     * Reads the notice text for DcMainFragment through TabActivity. It returns "" when that class
     * cannot be loaded.
     */
    public String getDcDynamicText() {
        Class clz = getClazz("com.quaviro.sled.fragment.DcMainFragment");
        if (clz != null) {
            return TabActivity.getMenuNotifyStatic(clz);
        }
        return "";
    }

    public void refreshDcDynamicText() {
        // An empty text clears the notice on the DcMicroBlog row.
        Notify(DCMICROBLOGTAG, getDcDynamicText());
    }

    /**
     * Does nothing when no ExtendsRowItem carries the tag.
     */
    public void Notify(String tag, int num) {
        final ExtendsRowItem itemView = getItemByTag(tag);
        if(itemView != null) {
            itemView.setNum(num);
        }
    }

    public void Notify(String tag, String notiText) {
        final ExtendsRowItem itemView = getItemByTag(tag);
        if(itemView != null) {
            itemView.setNotify(!TextUtils.isEmpty(notiText));
        }
    }
}
