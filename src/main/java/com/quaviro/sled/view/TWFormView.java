/*
 * Builds a vertical Android form from a JSON response and then serves as the single entry point
 * for filling, validating, permission-limiting, change-checking and submitting its fields.
 * initTeamWorkViews parses the groups and fields, creates one item view and model per field by
 * reflection, and records every item in itemViews, which all later methods walk in document order.
 * setValues stores the loaded data as the baseline that hasChange compares against, while validate
 * records the first failing item for the caller to scroll to. The readOnly flag is kept so that
 * items created after readOnly() is called are also locked.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.link.model.TWProcPermissionModel;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.form.view.AbstractFileItemView;
import com.quaviro.sled.form.view.BaseFormItemView;
import com.quaviro.sled.form.view.TextFormItemView;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.CascadeOptionFormItemModel;
import com.quaviro.sled.model.form.TextFormItemModel;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TWFormView extends LinearLayout {
    /**
     * Group containers in the order they were added; setPermissions uses them to update group
     * visibility after fields are hidden.
     */
    protected List<TWFormGroupView> groupViews = new ArrayList<TWFormGroupView>();
    /**
     * Every field item across all groups, in layout order; validation, lookup, change detection
     * and submit all iterate this list.
     */
    protected List<BaseFormItemView> itemViews = new ArrayList<BaseFormItemView>();
    /**
     * Set by validate to the first item that failed, or null when everything passed.
     */
    protected BaseFormItemView firstErrorItemView;
    protected boolean isReadOnly = false;
    /**
     * Baseline passed to setValues; when it is null, hasChange compares against each model's
     * default value instead.
     */
    protected JSONObject beforeData;
    protected TWFormViewListener listener;

    public TWFormView(Context context) {
        super(context);
        initialize();
    }

    public TWFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TWFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    protected void initialize() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Expects a JSON object with a "formGroups" array whose groups hold "metaFields" arrays and
     * may have "name" and "description", plus an optional "formDescription" string. Any parse or
     * reflection failure falls into the catch, and views already added stay on screen.
     */
    public void initTeamWorkViews(String responseText) {

        try {
            JSONObject responseJsonObject = new JSONObject(responseText);
            final String formDescription = JsonUtil.getString(responseJsonObject, "formDescription");
            final JSONArray formGroupsJA = responseJsonObject.getJSONArray("formGroups");
            // Item views and child views are reset so a second load does not stack onto the first.
            itemViews.clear();
            removeAllViews();
            // A single unnamed, undescribed group without form description is laid out flat, without group views
            boolean isOld = false;
            int groupLen = formGroupsJA.length();
            // Example: one group with a blank name and description and no form description gives
            // the flat layout; a second group, or any non-blank text among these, gives the
            // grouped layout.
            if (groupLen == 1 && StringUtil.isNullOrWhiteSpace(formDescription)) {
                JSONObject formGroupsJO = formGroupsJA.getJSONObject(0);
                String groupName = JsonUtil.getString(formGroupsJO, "name");
                String groupDescript = JsonUtil.getString(formGroupsJO, "description");
                if (StringUtil.isNullOrWhiteSpace(groupName) && StringUtil.isNullOrWhiteSpace(groupDescript)) {
                    isOld = true;
                }
            }

            if (isOld) {
                JSONObject formGroupsJO = formGroupsJA.getJSONObject(0);
                JSONArray fieldsJA = formGroupsJO.getJSONArray("metaFields");
                int fieldLen = fieldsJA.length();
                for (int j = 0; j < fieldLen; j++) {
                    BaseFormItemView itemView;
                    BaseFormItemModel itemModel;
                    JSONObject fieldData = fieldsJA.getJSONObject(j);
                    String fieldType = JsonUtil.getString(fieldData, "fieldType");
                    // The key is checked only in the view map; the model class comes from
                    // BaseFormItemModel's map under the same key, and a missing model entry yields
                    // a null class whose exception reaches the outer catch.
                    if (BaseFormItemView.FIELD_TYPE_MAP.containsKey(fieldType)) {

                        Class<?> itemViewCls = BaseFormItemView.FIELD_TYPE_MAP.get(fieldType);
                        Constructor<?> constructor = itemViewCls.getConstructor(Context.class);
                        itemView = (BaseFormItemView)constructor.newInstance(getContext());
                        Class<?> itemModelCls = BaseFormItemModel.FIELD_TYPE_MAP.get(fieldType);
                        constructor = itemModelCls.getConstructor();
                        itemModel = (BaseFormItemModel)constructor.newInstance();
                    }
                    else {
                        itemView = new TextFormItemView(getContext());
                        itemModel = new TextFormItemModel();
                    }
                    // The model is filled from the field JSON before setting() so the view is
                    // configured from complete data.
                    ModelHelper.fill(itemModel, fieldData);
                    itemView.setting(itemModel);
                    // Applies a readOnly() call made before loading to items created now.
                    if(isReadOnly)
                        itemView.readOnly();
                    addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    itemViews.add(itemView);
                    // In the flat layout a gap follows every item, including the last.
                    addSplitView();
                }
            }
            else {
                for (int i = 0; i < groupLen; i++) {
                    List<View> groupChildViews = new ArrayList<View>();
                    JSONObject formGroupsJO = formGroupsJA.getJSONObject(i);
                    JSONArray fieldsJA = formGroupsJO.getJSONArray("metaFields");
                    String groupName = JsonUtil.getString(formGroupsJO, "name");
                    String groupDescript = JsonUtil.getString(formGroupsJO, "description");


                    TWFormGroupView groupView = new TWFormGroupView(getContext());
                    groupViews.add(groupView);
                    addView(groupView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // A non-blank group name goes above the group's items, and a non-blank
                    // description goes below them, both with HTML reduced to plain text.
                    if (!StringUtil.isNullOrWhiteSpace(groupName)) {
                        groupName = processHtmlText(groupName);
                        groupView.addDescriptView(groupName);
                    }
                    int fieldLen = fieldsJA.length();
                    for (int j = 0; j < fieldLen; j++) {
                        BaseFormItemView itemView;
                        BaseFormItemModel itemModel;
                        JSONObject fieldData = fieldsJA.getJSONObject(j);
                        String fieldType = JsonUtil.getString(fieldData, "fieldType");
                        if (BaseFormItemView.FIELD_TYPE_MAP.containsKey(fieldType)) {
                            Class<?> itemViewCls = BaseFormItemView.FIELD_TYPE_MAP.get(fieldType);
                            Constructor<?> constructor = itemViewCls.getConstructor(Context.class);
                            itemView = (BaseFormItemView)constructor.newInstance(getContext());
                            Class<?> itemModelCls = BaseFormItemModel.FIELD_TYPE_MAP.get(fieldType);
                            constructor = itemModelCls.getConstructor();
                            itemModel = (BaseFormItemModel)constructor.newInstance();
                        }
                        else {
                            itemView = new TextFormItemView(getContext());
                            itemModel = new TextFormItemModel();
                        }
                        ModelHelper.fill(itemModel, fieldData);
                        itemView.setting(itemModel);
                        if(isReadOnly)
                            itemView.readOnly();
                        groupView.addItemView(itemView);
                        itemViews.add(itemView);
                        groupChildViews.add(itemView);
                    }
                    if (!StringUtil.isNullOrWhiteSpace(groupDescript)) {
                        groupDescript = processHtmlText(groupDescript);
                        groupView.addDescriptView(groupDescript);
                    }
                    groupView.setItemStyle();
                    // Gaps go only between groups, never after the last one.
                    if (i != groupLen - 1)
                        addSplitView();
                }
            }
            // The form description always comes last, after a gap.
            if (!StringUtil.isNullOrWhiteSpace(formDescription)) {
                addSplitView();
                addDescriptView(processHtmlText(formDescription));
            }
            // onLoaded fires before afterInitViews links cascading options.
            if(listener != null)
                listener.onLoaded();
            afterInitViews();

        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null)
                listener.onLoadError();
        }
    }

    /**
     * Links each cascade option item to the item named by its parentField. Items with an empty
     * parentField, or whose parent is missing or not a cascade option, are skipped without error.
     */
    protected void afterInitViews() {
        for (BaseFormItemView formItemView : itemViews) {
            final BaseFormItemModel itemModel = formItemView.getModel();
            if(itemModel instanceof CascadeOptionFormItemModel) {
                CascadeOptionFormItemModel cascadeOptionFormItemModel = (CascadeOptionFormItemModel) itemModel;
                String parentField = cascadeOptionFormItemModel.getParentField();
                if(TextUtils.isEmpty(parentField))
                    continue;
                BaseFormItemView parentItemView = findItemView(parentField);
                if(parentItemView != null && parentItemView.getModel() instanceof CascadeOptionFormItemModel) {
                    CascadeOptionFormItemModel parentCascadeOptionFormItemModel = (CascadeOptionFormItemModel)parentItemView.getModel();
                    cascadeOptionFormItemModel.setParentItemModel(parentCascadeOptionFormItemModel);
                    // Re-applies the item's own current value now that its model knows its parent.
                    formItemView.setValue(cascadeOptionFormItemModel.getValue());
                    // Reset the child value whenever the parent selection changes
                    parentCascadeOptionFormItemModel.addOnValueChangedListener(new Method.Action1E<HashMap<String, String>>() {
                        @Override
                        public void invoke(HashMap<String, String> values) throws Exception {
                            // The captured child view is cleared on each parent value change, so a
                            // stale child choice never survives a new parent selection.
                            formItemView.setValue(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns rich text into plain text and keeps line structure: entities are unescaped, markup is
     * parsed, and div, br and p elements are wrapped in a marker string that becomes a newline
     * after text extraction.
     */
    protected String processHtmlText(String html) {
        try {
            html = StringEscapeUtils.unescapeHtml(html);
            Document doc = Jsoup.parse(html);
            // Marker placed around block elements so line breaks survive Jsoup's text extraction
            String newLineChar = "▲▼●◆";
            doc.select("div").prepend(newLineChar).append(newLineChar);
            doc.select("br").prepend(newLineChar).append(newLineChar);
            doc.select("p").prepend(newLineChar).append(newLineChar);
            String result = doc.text();
            // Runs of markers are collapsed longest first. Example: a run of five becomes two
            // after the four-step, is untouched by the three-step, and becomes one after the
            // two-step, giving a single newline.
            result = result.replaceAll(newLineChar + newLineChar + newLineChar + newLineChar, newLineChar);
            result = result.replaceAll(newLineChar + newLineChar + newLineChar, newLineChar);
            result = result.replaceAll(newLineChar + newLineChar, newLineChar);
            result = result.replaceAll(newLineChar, "\n");
            return result;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return html;
        }
    }

    public View addSplitView() {
        View splitView = new View(getContext());
        // A blank 20dp spacer, converted to pixels for the current display density.
        addView(splitView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getContext(), 20)));
        return splitView;
    }

    public View addDescriptView(String text) {
        // Inflated without a parent, so the layout params are supplied on addView.
        TextView textView = (TextView) inflate(getContext(), R.layout.tw_form_desription_view, null);
        textView.setText(text);
        addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    protected void clearAllFocus() {
        // Collects every EditText under this form so none keeps focus while validation runs.
        ArrayList<EditText> editTexts = ViewUtil.findViewsByType(this, EditText.class);
        for (EditText editText : editTexts) {
            editText.clearFocus();
        }
    }

    /**
     * Validates every item and returns true only when none fail.
     */
    public boolean validate() {
        clearAllFocus();
        firstErrorItemView = null;
        for (BaseFormItemView formItemView : getItemViews()) {
            if (firstErrorItemView == null) {
                // Only the first failing item gets true as its second argument; each item after it
                // gets false.
                boolean isValidate = formItemView.validate(true, true);
                if (!isValidate) {
                    firstErrorItemView = formItemView;
                }
            }
            else {
                formItemView.validate(true, false);
            }
        }
        return firstErrorItemView == null;
    }

    public void fillValueWithViews() {
        for (BaseFormItemView formItemView : itemViews) {
            formItemView.fillValueWithViews();
        }
    }

    public View getFirstErrorItemView() {
        return firstErrorItemView;
    }

    /**
     * A value in formRefData wins over one in formData. When a field is absent from both, its view
     * keeps its current value. formData becomes the change-detection baseline.
     */
    public void setValues(JSONObject formData, JSONObject formRefData) {
        beforeData = formData;
        for (BaseFormItemView formItemView : itemViews) {
            final String fieldName = formItemView.getModel().getName();
            Object val = JsonUtil.get(formRefData, fieldName);
            if (val == null)
                val = JsonUtil.get(formData, fieldName);
            if (val != null) {
                formItemView.setValue(val);
            }
        }
    }

    /**
     * A null or empty list returns early without touching group visibility.
     */
    public void setPermissions(List<TWProcPermissionModel> permissionList) {
        if (permissionList == null || permissionList.size() == 0) {
            return;
        }

        for (TWProcPermissionModel p : permissionList) {
            for (BaseFormItemView formItemView : itemViews) {
                // Only the first item with a matching name is changed, because of the break below.
                // Permission values other than the three checked here leave the item as it is.
                if (p.getName().equals(formItemView.getModel().getName())) {
                    if ("accessdeny".equals(p.getPermission())
                        || "hidden".equals(p.getPermission())) {
                        formItemView.hidden();
                    }
                    else if ("readonly".equals(p.getPermission())) {
                        formItemView.readOnly();
                    }

                    break;
                }
            }
        }

        // Runs after all items are processed so each group can update its visibility from its
        // children's final state.
        for (TWFormGroupView groupView : groupViews) {
            groupView.visibleByChilds();
        }
    }

    /**
     * Returns true on the first difference found, and false when none is found or when any
     * exception is thrown.
     */
    public boolean hasChange() {
        try {
            // Pushes current widget state into the models so getValueForSubmit reflects the user's
            // edits.
            fillValueWithViews();
            final Map<String, Object> beforeDataMap;
            if (beforeData == null) {
                beforeDataMap = new HashMap<String, Object>();
                for (BaseFormItemView formItemView : itemViews) {
                    final String fieldName = formItemView.getModel().getName();
                    beforeDataMap.put(fieldName, formItemView.getModel().getDefaultValue());
                }
            } else {
                beforeDataMap = ConvertUtil.jsonObjectToMap(beforeData);
            }
            for (BaseFormItemView formItemView : itemViews) {
                // File items report changes through their own hasChanged instead of a value
                // comparison.
                if(formItemView instanceof AbstractFileItemView) {
                    AbstractFileItemView fileItemView = (AbstractFileItemView)formItemView;
                    if(fileItemView.hasChanged())
                        return true;
                }
                else {
                    final String fieldName = formItemView.getModel().getName();
                    // Both sides go through Util.toString, and the comparison is a string
                    // equality.
                    final String newValue = Util.toString(formItemView.getModel().getValueForSubmit());
                    final String oldValue = Util.toString(beforeDataMap.get(fieldName));
                    if(!newValue.equals(oldValue)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The flag also covers items that a later initTeamWorkViews call creates.
     */
    public void readOnly() {
        isReadOnly = true;
        for(BaseFormItemView formItemView : itemViews) {
            formItemView.readOnly();
        }
    }

    public List<BaseFormItemView> getItemViews() {
        return itemViews;
    }

    /**
     * Linear search that returns the first item whose model name equals fieldName, or null.
     */
    public BaseFormItemView findItemView(String fieldName) {
        for (BaseFormItemView formItemView : itemViews) {
            if (formItemView.getModel().getName().equals(fieldName))
                return formItemView;
        }
        return null;
    }

    /**
     * Items submit in layout order; the first exception stops the loop and reaches the caller.
     */
    public void submit() throws Exception{
        for (BaseFormItemView formItemView : itemViews) {
            formItemView.submit();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // CACHE is a class-level member, so detaching any one form clears it for every form
        // instance.
        CascadeOptionFormItemModel.CACHE.clear();
    }

    /**
     * The listener is read during loading, so it must be set before initTeamWorkViews to receive
     * onLoaded or onLoadError.
     */
    public void setListener(TWFormViewListener listener) {
        this.listener = listener;
    }

    public interface TWFormViewListener {
        public void onLoaded();
        public void onLoadError();
    }
};
