package com.quaviro.sled.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.BGTheme;

/**
 * Base of the app's screens: BaseActivity plus the themed head bar. The head bar
 * (head_bar_layout) takes the theme colour, and its title (head_bar_title_view) the intent's
 * "title" extra; the colour is painted again when the theme changed while the screen was away.
 */
public class CMBaseActivity extends BaseActivity {
    /** When the app last asked the server for a newer version (ms), 0 for never. */
    protected static long lastCheckUpgradeTime = 0;

    protected BGTheme theme = new BGTheme(this) {
        @Override
        protected void init() {
            initWithThemes();
        }
    };
    protected View headBarLayout;
    protected TextView headBarTitleView;

    public static void setLastCheckUpgradeTime(long time) {
        lastCheckUpgradeTime = time;
    }

    @Override
    protected void initViews() {
        super.initViews();
        headBarLayout = findViewById(R.id.head_bar_layout);
        View titleView = findViewById(R.id.head_bar_title_view);
        if (titleView instanceof TextView) {
            headBarTitleView = (TextView) titleView;
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title))
                headBarTitleView.setText(title);
        }
        theme.change(ATCompileUtil.ATColor.VERSION);
    }

    protected void initWithThemes() {
        if (headBarLayout != null)
            theme.setBackgroundColor(headBarLayout, ATCompileUtil.ATColor.COMMON_BG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ATCompileUtil.ATColor.VERSION != theme.getVersion())
            theme.change(ATCompileUtil.ATColor.VERSION);
    }
}
