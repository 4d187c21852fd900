/*
 * Defines the shared state and value pipeline for one form field: a static table maps field-type
 * names to the model class that handles them, and each instance holds the field's metadata plus a
 * typed value. initWithEntityFieldModel copies metadata and parses the options and type-parameter
 * JSON, and setting then applies the default value. setValue routes any incoming object to a
 * protected setValueIf hook chosen by null, matching class, String or other type, then notifies
 * registered listeners. Subclasses override those hooks, validate, getDisplayValue and
 * getValueForSubmit to give each field type its own parsing, checks and output.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFormItemModel<T> implements Serializable {
    private static final long serialVersionUID = 5755167107185486086L;
    
    /**
     * Looks up the model class for a field-type name, and several names share a class; for example
     * both "Int" and "BigInt" give IntegerFormItemModel. The map is public, static and a plain
     * HashMap, so changes to it affect the whole process.
     */
    public static Map<String, Class<?>> FIELD_TYPE_MAP;
    static {
        FIELD_TYPE_MAP = new HashMap<String, Class<?>>();
        FIELD_TYPE_MAP.put("SingleLineText", TextFormItemModel.class);
        FIELD_TYPE_MAP.put("MultiLineText", TextFormItemModel.class);
        FIELD_TYPE_MAP.put("RichText", TextFormItemModel.class);
        FIELD_TYPE_MAP.put("Qrcode", TextFormItemModel.class);

        FIELD_TYPE_MAP.put("Timestamp", DatetimeFormItemModel.class);
        FIELD_TYPE_MAP.put("DateTime", DatetimeFormItemModel.class);
        FIELD_TYPE_MAP.put("Temporal", DatetimeFormItemModel.class);
        FIELD_TYPE_MAP.put("Date", DateFormItemModel.class);
        FIELD_TYPE_MAP.put("Time", TimeFormItemModel.class);

        FIELD_TYPE_MAP.put("FloatNumber", DoubleFormItemModel.class);
        FIELD_TYPE_MAP.put("Double", DoubleFormItemModel.class);
        FIELD_TYPE_MAP.put("Float", DoubleFormItemModel.class);
        FIELD_TYPE_MAP.put("Decimal", DoubleFormItemModel.class);
        FIELD_TYPE_MAP.put("Percent", DoubleFormItemModel.class);

        FIELD_TYPE_MAP.put("Int", IntegerFormItemModel.class);
        FIELD_TYPE_MAP.put("Integer", IntegerFormItemModel.class);
        FIELD_TYPE_MAP.put("SmallInt", IntegerFormItemModel.class);
        FIELD_TYPE_MAP.put("BigInt", IntegerFormItemModel.class);

        FIELD_TYPE_MAP.put("Select", SingleChoiceFormItemModel.class);
        FIELD_TYPE_MAP.put("Radio", SingleChoiceFormItemModel.class);
        FIELD_TYPE_MAP.put("SingleOption", SingleChoiceFormItemModel.class);

        FIELD_TYPE_MAP.put("MutiSelect", MultiChoiceFormItemModel.class);
        FIELD_TYPE_MAP.put("MultiSelect", MultiChoiceFormItemModel.class);
        FIELD_TYPE_MAP.put("Checkbox", MultiChoiceFormItemModel.class);

        FIELD_TYPE_MAP.put("Boolean", BooleanFormItemModel.class);
        
        FIELD_TYPE_MAP.put("File", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("Attachment", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("Video", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("Upload", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("MultiUpload", FileFormItemModel.class);

        FIELD_TYPE_MAP.put("Picture", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("Photo", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("Icon", FileFormItemModel.class);
        FIELD_TYPE_MAP.put("MultiPhoto", FileFormItemModel.class);
        
        FIELD_TYPE_MAP.put("Email", EmailFormItemModel.class);
        FIELD_TYPE_MAP.put("Url", UrlFormItemModel.class);
        
        FIELD_TYPE_MAP.put("Telephone", TextFormItemModel.class);
        FIELD_TYPE_MAP.put("Password", TextFormItemModel.class);

        FIELD_TYPE_MAP.put("CascadeOption", CascadeOptionFormItemModel.class);
        FIELD_TYPE_MAP.put("CascadeOptionPopup", CascadeOptionFormItemModel.class);
    }
    
    
    protected String name;          //字段名称
    protected String displayName;   //显示名称
    protected String fieldType;         //字段类型名称
    /**
     * Transient like options and the listener list, so Java serialization drops these JSON and
     * callback fields and they are null after deserialization.
     */
    protected transient JSONObject fieldTypeParams;    //字段类型参数
    protected long length;              // 长度
    protected String defaultValue;  //默认值
    protected transient JSONArray options;   //可选值集合(对Selection适用)
    protected boolean required; //是否必填
    protected String summary;   //描述
    
    /**
     * Current typed value, written by the setValueIf hooks; it stays null until a default or
     * setValue gives it one.
     */
    protected T value;
    /**
     * Runtime class that setValue checks to decide whether an incoming object can be stored
     * directly, since T itself is erased.
     */
    protected Class<?> valueClazz;
    protected transient List<Method.Action1E<T>> onValueChangedListenerList;
    
    
    /**
     * A length of -1 means no maximum, because the numeric subclasses run their length checks only
     * when the length is above zero.
     */
    public BaseFormItemModel(Class<?> valueClazz) {
        this.valueClazz = valueClazz;
        this.length = -1;
        this.required = false;
    }
    
    
    public String getDisplayValue() {
        return Util.toString(value);
    }
    
    //on setting
    public void setting() throws Exception {
        // The default is a string and goes through setValue, so it is parsed like user input and
        // fires the value-changed listeners; a null default leaves the value untouched.
        if(getDefaultValue() != null) {
            setValue(getDefaultValue());
        }
    }
    
    /**
     * The dispatch order matters: null and JSONObject.NULL clear the value, an instance of
     * valueClazz is stored as is, a String is split into empty and non-empty cases, and anything
     * else is converted through toString. For example, an IntegerFormItemModel given the Long 5
     * takes the last branch, becomes "5" and is parsed to 5.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        try {
            if (value == null || value == JSONObject.NULL) {
                setValueIfNull();
            } else if (this.valueClazz.isInstance(value)) {
                setValueIfSameType((T)value);
            } else {
                if(value instanceof String) {
                    setValueIfString((String)value);
                } else {
                    setValueIfOther(value);
                }
            }
            // Listeners get the value as stored after conversion, and they are called even when
            // the value was cleared or a hook left it unchanged.
            invokeOnValueChangedListenerList(getValue());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public T getValue() {
        return value;
    }
    
    protected void setValueIfNull() throws Exception {
        this.value = null;
    }
    
    protected void setValueIfSameType(T value) throws Exception {
        this.value = value;
    }
    
    /**
     * Final so every subclass sees the same split: TextUtils.isEmpty treats null and "" alike, and
     * only a non-empty string reaches the parsing hook.
     */
    protected final void setValueIfString(final String value) throws Exception {
        if(TextUtils.isEmpty(value)) {
            setValueIfStringEmpty();
        } else {
            setValueIfStringHaveValue(value);
        }
    }
    
    protected void setValueIfStringEmpty() throws Exception {
        this.value = null;
    }
    
    @SuppressWarnings("unchecked")
    protected void setValueIfStringHaveValue(String value) throws Exception {
        // The base hook stores text only when the value class is String; for any other class the
        // value is left as it was, so typed subclasses must override this hook.
        if(String.class.equals(this.valueClazz)) {
            this.value = (T)value;
        }
    }
    
    /**
     * Objects that are neither null, of the value class, nor a String have their toString text fed
     * back through the string path.
     */
    protected void setValueIfOther(Object value) throws Exception {
        setValueIfString(value.toString());
    }
    
    
    /**
     * Copies metadata from an entity field description but not its default value. Call this before
     * setting, because setting reads the options and field type parameters parsed here.
     */
    public void initWithEntityFieldModel(EntityFieldModel entityFieldModel) {
        setName(entityFieldModel.getName());
        setDisplayName(entityFieldModel.getDisplayName());
        setRequired(entityFieldModel.isRequired());
        setLength(entityFieldModel.getLength());
        setSummary(entityFieldModel.getSummary());
        setFieldType(entityFieldModel.getFieldType());
        
        // Malformed options JSON is logged and skipped, leaving options as they were instead of
        // failing the whole field setup.
        if(!TextUtils.isEmpty(entityFieldModel.getOptions())) {
            try{
                setOptions(new JSONArray(entityFieldModel.getOptions()));
            }catch (Exception e) {
                LogPrint.debug("error_options:" + entityFieldModel.getOptions());
            }
        }

        if(!TextUtils.isEmpty(entityFieldModel.getFieldTypeParams())) {
            try{
                setFieldTypeParams(new JSONObject(entityFieldModel.getFieldTypeParams()));
            }catch (Exception e) {
                LogPrint.debug("error_fieldTypeParams:" + entityFieldModel.getFieldTypeParams());
            }
        }
    }
    
    /**
     * The base check accepts everything; subclasses override it and put a message into errorMsg
     * when they return false.
     */
    public boolean validate(OObject<String> errorMsg) {
        return true;
    }
    
    public String makeRequiredErrorMsg() {
        return StringUtil.format(UITools.getLocaleTextResource(R.string.can_not_null), getDisplayName());
    }
    
    public String makeMaxLengthErrorMsg() {
        return StringUtil.format(UITools.getLocaleTextResource(R.string.length_not_more_than), getDisplayName(), getLength());
    }
    
    /**
     * Each subclass returns its value in submission form, such as decimal text for numbers or the
     * reference id for cascade options.
     */
    public abstract Object getValueForSubmit();
    
    
    /**
     * The list is created on first use and, being transient, is created the same way again after
     * deserialization; a listener added twice is called twice.
     */
    public void addOnValueChangedListener(Method.Action1E<T> listener) {
        if(onValueChangedListenerList == null) {
            onValueChangedListenerList = new ArrayList<Method.Action1E<T>>();
        }
        onValueChangedListenerList.add(listener);
    }
    
    /**
     * Listeners run in the order they were added; an exception from one stops the rest and reaches
     * setValue, which prints it.
     */
    protected void invokeOnValueChangedListenerList(T obj) throws Exception {
        if(onValueChangedListenerList != null) {
            
            for(Method.Action1E<T> listener : onValueChangedListenerList){
                listener.invoke(obj);
            }
        }
    }
    
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public JSONObject getFieldTypeParams() {
        return fieldTypeParams;
    }

    public void setFieldTypeParams(JSONObject fieldTypeParams) {
        this.fieldTypeParams = fieldTypeParams;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public JSONArray getOptions() {
        return options;
    }

    public void setOptions(JSONArray options) {
        this.options = options;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
    
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


    
    
    
}
