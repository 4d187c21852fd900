/*
 * Hosts a recording fragment and, once it delivers a compressed clip, moves the clip into the user
 * video directory and acts on the option the user tapped. Tapping save, blog or chat stores an
 * index in selectedIndex and asks the fragment to compress. The fragment's listener reads that
 * index in onCompressed and then either stores a ShortVideoModel, opens the tweet screen, or opens
 * a contact selector that sends the file as a chat message. Every view and the fragment container
 * come from the layout set in onCreate.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.VideoRecordFragment;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.ShortVideoModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoRecordStartActivity extends CMBaseActivity {

    protected View backView;
    protected View operateLayout;
    protected View saveLayout;
    protected View blogLayout;
    protected View chatLayout;

    protected VideoRecordFragment fragment;

    /**
     * Holds the chosen option: 0 is save, 1 is blog and 2 is chat. The click handlers set it, and
     * onCompressBefore sets it to -1. With any value other than 0, 1 or 2, onCompressed skips
     * every case and only finishes.
     */
    protected int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain fragment_layout, because initFragment adds the recording
        // fragment to that container.
        setContentView(R.layout.video_record_start_activity);

        initFragment();
    }

    protected void initFragment(){
        fragment = new VideoRecordFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_layout, fragment);
        // commitAllowingStateLoss lets the add go through even after the state has been saved, at
        // the cost of this transaction possibly not being restored.
        ft.commitAllowingStateLoss();

        fragment.setListener(new VideoRecordFragment.VideoRecordListener() {
            @Override
            public boolean onCompressBefore() {
                selectedIndex = -1;
                // Slides operateLayout up from one own-height below its place (Y goes from 1 to 0
                // of itself) over 500 ms. setFillAfter keeps the view at the end position once the
                // animation stops.
                TranslateAnimation anim = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                operateLayout.startAnimation(anim);
                return true;
            }

            @Override
            public boolean onCompressed(File tmpFile, ProgressDialog dialog) {
                Date now = new Date();
                // A timestamp name gives at most one distinct file per second. For example, a clip
                // finished at 14:05:09 gets a name ending in _140509.mp4.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String savePath = DirectoryUtil.getUserVideoDir() + "/v_" + format.format(now) + ".mp4";
                final File saveFile = new File(savePath);
                // Moves the temp file to savePath, so every branch below works with the saved path
                // rather than the temporary one.
                tmpFile.renameTo(saveFile);

                switch (selectedIndex){
                    case 0:
                        // Case 0 records the clip in the local ShortVideoModel store with its path
                        // and its creation time in milliseconds.
                        ShortVideoModel shortVideoModel = new ShortVideoModel();
                        shortVideoModel.setLocalPath(savePath);
                        shortVideoModel.setCreatedDate(now.getTime());
                        shortVideoModel.save();
                        // Only this case waits for the dialog's success callback before finishing
                        // and returns true. The other cases fall through to the immediate finish
                        // below.
                        dialog.success(UITools.getLocaleTextResource(R.string.save_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                finish();
                            }
                        });
                        return true;
                    case 1:
                        // Case 1 hands the saved path to the microblog module's tweet screen under
                        // the extra key picPath.
                        Intent intent = ModuleApiManager.getMicroblogApi().getTweetActivityIntent(getActivity());
                        intent.putExtra("picPath", savePath);
                        startActivity(intent);
                        break;
                    case 2:{
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.share_to_chat));
                        paramContext.setDataType(3);
                        // Case 2 opens a single-pick contact selector. onSelected runs later,
                        // after this activity has already called finish below, so it relies on the
                        // captured savePath and saveFile.
                        intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(getActivity(), paramContext, new IContactApi.OnSingleSelectedListener() {
                            @Override
                            public boolean onSelected(Activity selectorActivity, String userId, String name, Object object) {
                                // 1 = single contact, 2 = group
                                int talkWithType = 1;
                                // The type of the selected object decides the chat kind, and only
                                // a DGroupModel switches it to group.
                                if (object instanceof DGroupModel)
                                    talkWithType = 2;

                                // Sends the saved mp4 with its file name and its byte length, both
                                // read when the contact is picked.
                                ModuleApiManager.getMsgCenterApi().sendFileMessage(getActivity(), null, userId, name,
                                        talkWithType, null, savePath, "mp4", saveFile.getName(), saveFile.length());
                                return false;
                            }
                        });
                        startActivity(intent);
                        break;
                    }
                }

                // Reached by cases 1 and 2 and by any unmatched index. This activity closes while
                // the screen it launched stays open on top.
                finish();
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        operateLayout = findViewById(R.id.operate_layout);
        saveLayout = findViewById(R.id.save_layout);
        blogLayout = findViewById(R.id.blog_layout);
        chatLayout = findViewById(R.id.chat_layout);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The empty handler makes operateLayout clickable, so it consumes taps instead of letting
        // them reach views beneath it.
        operateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option records its index before asking the fragment to compress. The null
                // check means a tap arriving without a fragment does nothing.
                selectedIndex = 0;
                if(fragment != null)
                    fragment.compress();
            }
        });

        blogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                if(fragment != null)
                    fragment.compress();
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                if(fragment != null)
                    fragment.compress();
            }
        });
    }
}
