/*
 * Shows one saved collection item: the source's avatar and name, when it was collected, and its
 * content. The item and a delete-allowed flag come from the intent; the content is shown either as
 * an embedded message view (content type 9) or as selectable text with expressions and links
 * parsed. The options button opens an action sheet with share and copy, plus delete when allowed.
 * Delete does not remove anything here: it sets RESULT_CODE_DELETE and finishes, and the caller
 * acts on that result.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.MixCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMessageContentView;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.SpannableStringHelper;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionDetailFragment extends CMBaseFragment {
    /**
     * Intent extra key; when it is absent, delete is offered.
     */
    public static final String INTENT_KEY_DELETE_ENABLE = "isDeleteEnable";
    /**
     * Result code the caller receives when the user picks delete.
     */
    public static final int RESULT_CODE_DELETE = 5;
    protected UnityCollectionModel model;
    protected boolean isDeleteEnable;

    protected View backView;
    protected View optionView;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView contentTextView;
    protected ViewGroup contentLayout;
    protected SpannableStringHelper spannableStringHelper;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unity_collection_detail_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        optionView = findViewById(R.id.option_view);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        dateView = (TextView) findViewById(R.id.date_view);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
        // Lets links that the text parser turns into spans respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreViewClick();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spannableStringHelper = new SpannableStringHelper(getContext());
        Intent intent = getIntent();

        // Expects a UnityCollectionModel serialized under "model"; every later step dereferences
        // it.
        model = (UnityCollectionModel) intent.getSerializableExtra("model");
        isDeleteEnable = intent.getBooleanExtra(INTENT_KEY_DELETE_ENABLE, true);

        // The avatar is looked up from the item's source type, id and name.
        ModuleApiManager.getContactApi().setAvatar(photoView, model.getSourceType(), model.getSourceId(), model.getSourceName());
        nameView.setText(model.getSourceName());
        dateView.setText(UITools.getString(R.string.collect_time, DateUtil.displayTimeNew(model.getCreatedDate())));
        setContentView();
    }

    protected void setContentView(){
        // Type 9 is drawn with a message-content view built from view type 96 and added to
        // contentLayout; the plain text view is hidden. Any other type hides contentLayout
        // instead.
        if (model.getContentType() == 9) {
            contentTextView.setVisibility(View.GONE);

            // For type 9 the collection content must be a MixCollectionContent, or this cast
            // fails.
            MixCollectionContent mixContent = (MixCollectionContent) model.getCollectionContent();
            IMessageContentView messageContentView = ModuleApiManager.getMsgCenterApi().getMessageContentViewFactory()
                    .createMessageContentView(getContext(), 96);
            messageContentView.setMessageContent(mixContent);

            contentLayout.addView(messageContentView.getView());
        }else{
            contentLayout.setVisibility(View.GONE);

            // Expressions are converted first, then the spannable helper processes the result, so
            // both kinds of markup end up in the displayed text.
            CharSequence msgText = ExpressionsFactory.getInstance().parseExpressionsOfContent(model.getContent());
            msgText = spannableStringHelper.parse(msgText);
            contentTextView.setText(msgText);
            contentTextView.setTextIsSelectable(true);
        }
    }

    protected void onMoreViewClick() {
        // sheets and actions are parallel lists: the label at index i runs the action at index i,
        // so every add must come in pairs and in the same order.
        List<String> sheets = new ArrayList<>();
        final List<Method.Action> actions = new ArrayList<>();
        sheets.add(UITools.getLocaleTextResource(R.string.share_to_chat));
        actions.add(new Method.Action() {
            @Override
            public void invoke() {
                // Type 9 content is shared as raw content with view type 96; other types are
                // shared as plain text.
                if(model.getContentType() == 9){
                    ModuleApiManager.getMsgCenterApi().shareRawToChat(getContext(), 96, model.getContent());
                }else{
                    ModuleApiManager.getMsgCenterApi().shareTextToChat(getContext(), model.getContent());
                }
            }
        });
        sheets.add(UITools.getLocaleTextResource(R.string.copy));
        actions.add(new Method.Action() {
            @Override
            public void invoke() {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw content string, not the parsed text shown on screen.
                cm.setText(model.getContent());
                Toast.makeText(getContext(), R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        // With delete disabled the sheet has two entries (0 share, 1 copy); with it enabled, index
        // 2 is delete.
        if (isDeleteEnable) {
            sheets.add(UITools.getLocaleTextResource(R.string.delete));
            actions.add(new Method.Action() {
                @Override
                public void invoke() {
                    // The result code is set before finish so the caller receives it with the
                    // returned result.
                    setResult(RESULT_CODE_DELETE);
                    finish();
                }
            });
        }
        final ActionSheet actionSheet = new ActionSheet(getContext());
        // The sheet reports the tapped position, which is used directly as an index into actions.
        actionSheet.show(sheets.toArray(new String[0]), new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer obj) {
                // The sheet is hidden before the action runs, so it is gone before share or delete
                // opens another screen.
                actionSheet.hide();
                actions.get(obj).invoke();
            }
        });
    }
}
