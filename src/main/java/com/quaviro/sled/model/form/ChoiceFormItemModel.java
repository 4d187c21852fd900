/*
 * Base for fields that pick from a list: setting turns the options JSON into value and text pairs
 * in data, picking a localized label where one exists, and then lets the base class apply the
 * default value.
 */
package com.quaviro.sled.model.form;

import com.quaviro.sled.BaseApplication;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public abstract class ChoiceFormItemModel<T> extends BaseFormItemModel<T> {

    /**
     * Pairs of option value and display text, kept in option order; subclasses such as the boolean
     * field read it.
     */
    protected ArrayList<KeyValuePair<String, String>> data;

    public ChoiceFormItemModel(Class<?> valueClazz) {
        super(valueClazz);
        
        this.data = new ArrayList<KeyValuePair<String,String>>();
    }
    
    @Override
    public void setting() throws Exception {
        // Cleared first so that calling setting again rebuilds the list instead of appending
        // duplicates.
        this.data.clear();
        
        // Without options the list stays empty and only the default value is applied.
        if(getOptions() == null) {
            super.setting();
            return;
        }

        int len = getOptions().length();
        for(int i = 0 ; i < len ; i ++) {
            JSONObject optionItem = getOptions().getJSONObject(i);
            String optValue = JsonUtil.getString(optionItem, "value");
            String optText = JsonUtil.getString(optionItem, "name");
            // The displayName object replaces name only when the device language is English or
            // Chinese and the matching "en" or "zh_cn" key exists; any other language keeps name.
            if(optionItem != null && optionItem.has("displayName")){
                //如果optionItem中存在多语言则,替换默认的name
                JSONObject languages = optionItem.getJSONObject("displayName");
                Locale currentLocale = UITools.getLocaleLanguage(BaseApplication.Instance);
                if(currentLocale != null && Locale.US.getLanguage().equals(currentLocale.getLanguage()) && languages.has("en")){
                    optText = JsonUtil.getString(languages,"en");
                }else if(currentLocale != null && Locale.CHINA.getLanguage().equals(currentLocale.getLanguage()) && languages.has("zh_cn")){
                    optText = JsonUtil.getString(languages,"zh_cn");
                }
            }
            data.add(new KeyValuePair<String, String>(optValue, optText));
        }

        // Runs after the list is filled, so the default value is set, and listeners notified, with
        // the choices already present.
        super.setting();
    }
    

    public ArrayList<KeyValuePair<String, String>> getData() {
        return data;
    }

}
