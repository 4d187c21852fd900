/*
 * Privacy settings screen with three entry rows: the user blacklist and two post-visibility lists,
 * which are opened through the microblog module. Tapping a row opens its screen. A separate hint
 * view for each row shows a long centred toast that explains the setting. All wiring happens in
 * initViews and initListeners, and the fragment keeps no state of its own.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CentreToast;
import com.quaviro.sled.view.ViewUtil;

public class SettingPrivacyFragment extends CMBaseFragment {

    /**
     * Passed to makeSetBlogViewPermissionsListFragment to pick which list it opens. FORBIDDEN goes
     * with the "do not let him look" row and IGNORED with the other post row.
     */
    public static final String FORBIDDEN = "forbidden";
    public static final String IGNORED = "ignored";

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_privacy_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The blacklist row and the two post rows are styled as separate groups with the same
        // background resource.
        View views[] = new View[]{
                findViewById(R.id.address_book_blacklist_setting_view)
        };
        ViewUtil.setItemStyle(views, ViewUtil.BG_RES2);

        View views2[] = new View[]{
                findViewById(R.id.blog_don_not_let_him_look_root),
                findViewById(R.id.blog_don_not_look_him_root)
        };
        ViewUtil.setItemStyle(views2, ViewUtil.BG_RES2);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.address_book_blacklist_setting_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the blacklist inside the generic NormalFragmentActivity host with
                // SettingUsersBlackListFragment as its content.
                startActivity(NormalFragmentActivity.makeIntent(
                        getActivity(),
                        SettingUsersBlackListFragment.class));
            }
        });

        findViewById(R.id.blog_don_not_let_him_look_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ModuleApiManager.getMicroblogApi().makeSetBlogViewPermissionsListFragment(getActivity(), FORBIDDEN);
                // The microblog module builds the intent, and this screen only adds the "title"
                // extra before starting it.
                intent.putExtra("title", UITools.getLocaleTextResource(R.string.do_not_let_him_look));
                startActivity(intent);
            }
        });

        findViewById(R.id.blog_don_not_look_him_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ModuleApiManager.getMicroblogApi().makeSetBlogViewPermissionsListFragment(getActivity(), IGNORED);
                intent.putExtra("title", UITools.getLocaleTextResource(R.string.let_him_look));
                startActivity(intent);
            }
        });

        // The hint views only show explanatory toasts and change no setting.
        findViewById(R.id.address_book_blacklist_setting_hit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CentreToast.showLong(
                        UITools.getLocaleTextResource(R.string.added_to_the_blacklist_you_will_no_longer_receive_messages)
                );
            }
        });

        findViewById(R.id.blog_don_not_let_him_look_hit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CentreToast.showLong(
                        UITools.getLocaleTextResource(R.string.blog_don_not_let_him_look_hit_view)
                );
            }
        });

        findViewById(R.id.blog_don_not_look_him_hit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CentreToast.showLong(
                        UITools.getLocaleTextResource(R.string.posts_by_people_added_here_will_not_appear_in_your_moments_feed)
                );
            }
        });
    }

}
