package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.CommonMenuLayout;

import org.dom4j.Element;

import java.util.Properties;

/**
 * A sub menu of the settings (action OpenSubMenu): the menu Module/Menu[@type='child' and
 * @key=key] of the action's "module" and "key", under the action's "title".
 */
public class MenuAcivity extends CMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        Properties params = (Properties) getIntent().getSerializableExtra("params");
        if (params == null)
            params = new Properties();
        String title = params.getProperty("title");
        if (headBarTitleView != null && !TextUtils.isEmpty(title))
            headBarTitleView.setText(title);
        Element node = XmlConfig.getMenuNode(params.getProperty("module", XmlConfig.DiscoveryMenu), params.getProperty("key", ""));
        ViewGroup menuContainer = findViewById(R.id.menu_container);
        if (node != null)
            menuContainer.addView(new CommonMenuLayout(this, node));
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
