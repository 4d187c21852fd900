/*
 * Lets the user pick the app language from follow-system, simplified Chinese, traditional Chinese
 * and US English. Each row is a ViewHolder that pairs its views with a locale. Clicking a row
 * records mCurSelectLanguage and moves the check icon to it. The tick button compares the
 * selection with the stored language by toString. If they differ, it stores the new locale, starts
 * SyncService with the change-language action and, after 100 ms, finishes all activities and opens
 * the welcome screen. Otherwise it just closes the page.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.SyncService;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import java.util.Locale;

public class ChangeLanguageFragment extends CMBaseFragment implements View.OnClickListener {

    private Locale mLastStoreLanguage;              //最后保存在SharedPrefManager中的language
    private Locale mCurSelectLanguage;              //当前选中的language

    private ViewHolder mFollowTheSystemViewHolder;
    private ViewHolder mSimplifiedChineseViewHolder;
    private ViewHolder mComplexChineseViewHolder;
    private ViewHolder mEnglishViewHolder;

    /**
     * Holds one language row: its root layout, label, check icon and the locale the row stands
     * for.
     */
    private static class ViewHolder {
        public LinearLayout mRootView;
        public TextView mNameView;
        public ImageView mIconView;
        public Locale mLocale;

        public ViewHolder(View view, Locale locale,
                          @IdRes int rootViewId,
                          @IdRes int nameViewId,
                          @IdRes int iconViewId) {
            // The casts expect each id to name a LinearLayout, TextView and ImageView in the
            // inflated layout.
            mRootView = (LinearLayout) view.findViewById(rootViewId);

            mNameView = (TextView) view.findViewById(nameViewId);

            mIconView = (ImageView) view.findViewById(iconViewId);

            mLocale = locale;
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_change_language_layout, null);
        initViews(rootview);
        return rootview;
    }

    private void initViews(View rootView) {
        // Locale.ROOT marks the follow-the-system row, both here and in onClick.
        mFollowTheSystemViewHolder = new ViewHolder(rootView, Locale.ROOT,
                R.id.language_follow_the_system,
                R.id.tv_language_follow_the_system,
                R.id.iv_language_follow_the_system);
        mFollowTheSystemViewHolder.mRootView.setOnClickListener(this);

        mSimplifiedChineseViewHolder = new ViewHolder(rootView, Locale.SIMPLIFIED_CHINESE,
                R.id.language_simplified_chinese,
                R.id.tv_language_simplified_chinese,
                R.id.iv_language_simplified_chinese);
        mSimplifiedChineseViewHolder.mRootView.setOnClickListener(this);

        mComplexChineseViewHolder = new ViewHolder(rootView, Locale.SIMPLIFIED_CHINESE,
                R.id.language_complex_chinese,
                R.id.tv_language_complex_chinese,
                R.id.iv_language_complex_chinese);
        mComplexChineseViewHolder.mRootView.setOnClickListener(this);

        mEnglishViewHolder = new ViewHolder(rootView, Locale.US,
                R.id.language_english,
                R.id.tv_language_language_english,
                R.id.iv_language_language_english);
        mEnglishViewHolder.mRootView.setOnClickListener(this);

        rootView.findViewById(R.id.btn_tick).setOnClickListener(this);
        rootView.findViewById(R.id.back_img).setOnClickListener(this);

        // All check icons are cleared first, then the stored language's row is checked; setItem
        // throws if the stored locale matches none of the four rows.
        unselAllItem();

        mLastStoreLanguage = SharedPrefManager.getInstance(getActivity()).getStoreLanguage();
        setItem(mLastStoreLanguage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_tick) {
            // Before any row is clicked, mCurSelectLanguage is null, so the tick just closes the
            // page. Tapping the stored language again also gives equal strings; for example,
            // stored US then English tapped, so the page closes without a restart.
            if (mLastStoreLanguage != null
                    && mCurSelectLanguage != null
                    && !mLastStoreLanguage.toString().equals(mCurSelectLanguage.toString()))
            {
                switchLanguage(mCurSelectLanguage);


                Intent syncServiceIntent = new Intent(getActivity2(), SyncService.class);
                syncServiceIntent.putExtra(SyncService.SYNC_SERVICE_ACTION, SyncService.SYNC_CHANGE_LANGUAGE);
                BaseApplication.Instance.startService(syncServiceIntent);

                // The restart is delayed 100 ms after the service start; getActivity is read when
                // the runnable runs.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityManager.finishAllActivity();
                        Intent intent = ModuleApiManager.getLauncherApi().makeWelcomeActivityIntent(getActivity());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                }, 100);
            } else {
                finish();
            }
        } else if (id == R.id.back_img) {
            finish();
        } else {
            // Any other clicked id falls back to Locale.ROOT; only the four rows reach this
            // branch, and the follow-system row relies on this default.
            Locale locale = Locale.ROOT;
            if(id == R.id.language_simplified_chinese){
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if(id == R.id.language_complex_chinese){
                locale = Locale.TRADITIONAL_CHINESE;
            } else if(id == R.id.language_english){
                locale = Locale.US;
            }
            mCurSelectLanguage = locale;

            unselAllItem();
            setItem(locale);
        }
    }

    private void setItem(Locale locale){
        ViewHolder viewHolder = null;
        // Locales are matched by their toString form, so a stored locale equal in language and
        // country to one of the four constants selects that row.
        if(Locale.ROOT.toString().equals(locale.toString())) {
            viewHolder = mFollowTheSystemViewHolder;
        } else if(Locale.US.toString().equals(locale.toString())) {
            viewHolder = mEnglishViewHolder;
        } else if(Locale.SIMPLIFIED_CHINESE.toString().equals(locale.toString())) {
            viewHolder = mSimplifiedChineseViewHolder;
        } else if(Locale.TRADITIONAL_CHINESE.toString().equals(locale.toString())) {
            viewHolder = mComplexChineseViewHolder;
        }
        if(viewHolder != null){
            setItem(viewHolder);
        } else {
            throw new RuntimeException(getString2(R.string.not_found_lang));
        }
    }

    private void setItem(ViewHolder viewHolder){
        viewHolder.mIconView.setImageResource(R.drawable.check_select_p);
    }

    private void cancelItem(LinearLayout itemRoot){
        // The check icon is taken as the row's second child (index 1), not from the ViewHolder,
        // and is cleared with the transparent colour resource.
        ImageView selTag = (ImageView) itemRoot.getChildAt(1);
        selTag.setImageResource(R.color.transparent);
    }

    private void unselAllItem(){
        cancelItem(mFollowTheSystemViewHolder.mRootView);
        cancelItem(mSimplifiedChineseViewHolder.mRootView);
        cancelItem(mComplexChineseViewHolder.mRootView);
        cancelItem(mEnglishViewHolder.mRootView);
    }

    /**
     * 切换语言：保存选中的语言到本地
     * @param locale
     */
    protected void switchLanguage(Locale locale) {
        // The tick handler calls this before starting SyncService and restarting, so the new
        // locale is already stored when the welcome screen opens.
        SharedPrefManager.getInstance(getActivity()).setStoreLanguage(locale);
        // the screens that open next resolve the app's language again
        UITools.mCurLocale = null;
    }

}
