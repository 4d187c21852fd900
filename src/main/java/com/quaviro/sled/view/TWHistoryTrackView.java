/*
 * Builds a vertical timeline of approval steps for one process instance from a LastApproveModel
 * and its form settings. setModel clears the container, walks the task history in order and sends
 * each entry to the freestyle or fixed builder, which turn it into text and comment views. Every
 * view handed to the shared step callback is wrapped in a numbered step layout. After the history,
 * an ending step or a pending-title step may be appended, and a final pass trims the connector
 * bars of the first and last steps. The firstItem flag and the iStep counter are reset by setModel
 * and shared by both builders and their recursive calls.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWBusinessDataModel;
import com.quaviro.link.model.TWFlowHistoryModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.listitem.TWFlowHistoryCommentView;
import com.quaviro.sled.listitem.TWFlowHistoryStepLayout;
import com.quaviro.sled.listitem.TWFlowHistoryTextView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor inflates the layout, so the view needs an Activity context: initialize casts
 * getContext(), and any other context type throws ClassCastException.
 */
public class TWHistoryTrackView extends FrameLayout {
    protected LayoutInflater inflater;
    protected ViewGroup historyLayout;
    protected LastApproveModel lastApproveModel;
    protected TWProcInstModel procInstModel;
    protected TWFormExtraModel formExtraModel;
    /**
     * Next step number to show. It starts at 1 on each setModel call and rises once per view
     * passed to the step callback, so nested counter-sign views, which go to their own layout, use
     * no numbers.
     */
    protected int iStep;
    protected boolean isFreestyle;
    /**
     * True until the first history entry is built. That entry is rendered with makeFirstText
     * instead of as a comment, and the recursive calls for counter-sign and sibling entries find
     * it already cleared.
     */
    protected boolean firstItem;
    public TWHistoryTrackView(Context context) {
        super(context);
        initialize();
    }

    public TWHistoryTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TWHistoryTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        // The cast requires an Activity context, so construction fails here with any other
        // context.
        inflater = ((Activity)getContext()).getLayoutInflater();
        inflater.inflate(R.layout.tw_history_track_view, this);
        historyLayout = findViewById(R.id.history_layout);
    }

    /**
     * Rebuilds the whole timeline. Both models must be non-null and getTaskHistoryList must return
     * a list, since all three are used without checks. Exceptions from the builders and model
     * getters propagate to the caller.
     */
    public void setModel(LastApproveModel lastApproveModel, TWFormExtraModel formExtraModel) throws Exception {
        this.lastApproveModel = lastApproveModel;
        this.procInstModel = lastApproveModel.getProcInstModel();
        this.formExtraModel = formExtraModel;
        this.isFreestyle = formExtraModel.isFreestyle();
        this.firstItem = true;
        iStep = 1;

        List<TWFlowHistoryModel> taskHistoryList = lastApproveModel.getTaskHistoryList();
        // Old steps are removed so a repeated call does not append to the previous timeline. The
        // bar pass below also relies on every child being a step layout.
        historyLayout.removeAllViews();
        // Each invocation wraps one view in a new step layout numbered from iStep. For example,
        // three invocations give steps 1, 2 and 3 in the order the views were added.
        Method.Action1<View> addStepAction = new Method.Action1<View>() {
            @Override
            public void invoke(View view) {
                TWFlowHistoryStepLayout stepLayout = new TWFlowHistoryStepLayout(getContext());
                stepLayout.setStepNum(iStep++);
                stepLayout.addContentView(view);
                historyLayout.addView(stepLayout);
            }
        };
        for(int i = 0, count = taskHistoryList.size(); i < count; ++i) {
            TWFlowHistoryModel historyModel = taskHistoryList.get(i);
            if(formExtraModel.isFreestyle()) {
                makeFreestyleHistoryItemView(procInstModel, historyModel, addStepAction);
            } else {
                makeFixedHistoryItemView(procInstModel, historyModel, addStepAction);
            }
        }

        // A finished instance gets an ending step unless its end reason is 8. An unfinished fixed
        // flow gets a trailing step with the current title, while an unfinished freestyle flow
        // gets none.
        if(procInstModel.getStatus() == TeamWorkUtil.STATUS_FINISH) {
            if(procInstModel.getEndReason() != 8) {
                String endString = UITools.getLocaleTextResource(R.string.this_teamwork_over);
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, null);
                textView.setText(endString);
                addStepAction.invoke(textView);
            }
        } else {
            if(!formExtraModel.isFreestyle()) {
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, null);
                textView.setText(lastApproveModel.makeTitle(formExtraModel.isFreestyle()));
                addStepAction.invoke(textView);
            }
        }

        // With one step, both bars are hidden. With more, the first step loses its top bar and the
        // last loses its bottom bar and is marked active, while middle steps keep both bars. For
        // example, with 3 steps only index 0 and index 2 change. A lone step is not marked active.
        for(int i = 0, len = historyLayout.getChildCount(); i < len; ++i) {
            // The cast holds because every child was added through addStepAction after the
            // container was cleared.
            TWFlowHistoryStepLayout itemView = (TWFlowHistoryStepLayout)historyLayout.getChildAt(i);
            if(len == 1) {
                itemView.hideTopBarView();
                itemView.hideBottomBarView();
            } else if(len >= 2 && i == 0) {
                itemView.hideTopBarView();
            } else if(len >= 2 && i == len - 1) {
                itemView.hideBottomBarView();
                itemView.setActive();
            }
        }
    }

    /**
     * The first entry becomes a submit text. An entry with end reason 8 becomes a comment titled
     * with the ending text, and any other entry becomes a comment followed by an optional submit
     * text. The method then recurses into counter-signs and siblings with status 10.
     * itemViewCallback decides where the produced views go, so the same method fills either the
     * timeline or a nested counter-sign block.
     */
    protected void makeFreestyleHistoryItemView(final TWProcInstModel procInstModel, final TWFlowHistoryModel historyModel, final Method.Action1<View> itemViewCallback) throws Exception {
        if(firstItem) {
            firstItem = false;
            CharSequence text = makeFirstText(historyModel);
            // makeFirstText returns null when no next candidates are known, and in that case the
            // first entry adds nothing.
            if(!TextUtils.isEmpty(text)) {
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, historyModel);
                textView.setText(text);
                itemViewCallback.invoke(textView);
            }
        } else {
            if(historyModel.getEndReason() == 8) {
                TWFlowHistoryCommentView commentView = new TWFlowHistoryCommentView(getContext(), procInstModel, historyModel);
                commentView.setTitle(UITools.getLocaleTextResource(R.string.this_teamwork_over));
                itemViewCallback.invoke(commentView);
            } else {
                TWFlowHistoryCommentView commentView = new TWFlowHistoryCommentView(getContext(), procInstModel, historyModel);
                itemViewCallback.invoke(commentView);
                CharSequence text = makeNextText(historyModel);
                if(!TextUtils.isEmpty(text)) {
                    TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, historyModel);
                    textView.setText(text);
                    itemViewCallback.invoke(textView);
                }
            }
        }

        // Only counter-signs with status 10 are shown. If none pass the filter, no header and no
        // block are added.
        List<TWFlowHistoryModel> rawCounterSignList = historyModel.getCountersignList();
        if(rawCounterSignList != null) {
            List<TWFlowHistoryModel> counterSignList = new ArrayList<>();
            for(TWFlowHistoryModel m : rawCounterSignList) {
                if(m.getStatus() == 10)
                    counterSignList.add(m);
            }
            if(counterSignList.size() > 0) {
                // The header and all counter-sign views go into this one layout, which is handed
                // to the callback once, so the whole block uses a single step number.
                final LinearLayout counterSignLayout = new LinearLayout(getContext());
                counterSignLayout.setOrientation(LinearLayout.VERTICAL);
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, null);
                textView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.f);
                textView.getTextView().setTextColor(0xff666666);
                textView.setText(UITools.getLocaleTextResource(R.string.being_meeting_signin));
                counterSignLayout.addView(textView);
                for(final TWFlowHistoryModel m : counterSignList) {
                    // Nested views are added to counterSignLayout directly rather than through
                    // itemViewCallback, so they get no step wrapper or number of their own.
                    makeFreestyleHistoryItemView(procInstModel, m, new Method.Action1<View>() {
                        @Override
                        public void invoke(View view) {
                            counterSignLayout.addView(view);
                        }
                    });
                }
                itemViewCallback.invoke(counterSignLayout);

                // The completion text is a separate step after the block and is filled with this
                // entry's assignee name.
                if(historyModel.isContersignCompleted()) {
                    textView = new TWFlowHistoryTextView(getContext(), procInstModel, null);
                    textView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.meeting_over_result_return), historyModel.getAssigneeName()));
                    itemViewCallback.invoke(textView);
                }
            }
        }

        // Siblings with status 10 are built with the same callback, so they become steps at the
        // same level as this entry, placed after its counter-sign block.
        List<TWFlowHistoryModel> rawSilblingList = historyModel.getSiblingList();
        if(rawSilblingList != null) {
            List<TWFlowHistoryModel> silblingList = new ArrayList<>();
            for(TWFlowHistoryModel m : rawSilblingList) {
                if(m.getStatus() == 10)
                    silblingList.add(m);
            }
            for(TWFlowHistoryModel m : silblingList) {
                makeFreestyleHistoryItemView(procInstModel, m, itemViewCallback);
            }
        }

    }

    /**
     * The first entry becomes a publish text naming the creator. An entry with end reason 8
     * becomes two steps: its activity title text, then a comment titled with the ending text. Any
     * other entry becomes one comment titled with its activity title. Unlike the freestyle
     * builder, this one does not look at counter-signs or siblings.
     */
    protected void makeFixedHistoryItemView(TWProcInstModel procInstModel, TWFlowHistoryModel historyModel, Method.Action1<View> itemViewCallback) throws Exception {
        if(firstItem) {
            firstItem = false;
            CharSequence text = makeFirstText(historyModel);
            if(!TextUtils.isEmpty(text)) {
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, historyModel);
                textView.setText(text);
                itemViewCallback.invoke(textView);
            }
        } else {
            if(historyModel.getEndReason() == 8) {
                TWFlowHistoryTextView textView = new TWFlowHistoryTextView(getContext(), procInstModel, historyModel);
                textView.setText(historyModel.getActTitle());
                itemViewCallback.invoke(textView);
                TWFlowHistoryCommentView commentView = new TWFlowHistoryCommentView(getContext(), procInstModel, historyModel);
                commentView.setTitle(UITools.getLocaleTextResource(R.string.this_teamwork_over));
                itemViewCallback.invoke(commentView);
            } else {
                TWFlowHistoryCommentView commentView = new TWFlowHistoryCommentView(getContext(), procInstModel, historyModel);
                commentView.setTitle(historyModel.getActTitle());
                itemViewCallback.invoke(commentView);
            }
        }
    }

    /**
     * In freestyle mode this builds a submit line from the assignee to the next candidates. A
     * colored counter-sign label is added when counter-signs exist, and a copy-to suffix when copy
     * candidates exist. Otherwise it builds a publish line with the creator's name. It returns
     * null in freestyle mode when the business data or the next candidate names are missing.
     */
    protected CharSequence makeFirstText(TWFlowHistoryModel model) throws Exception {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        if(isFreestyle) {
            TWBusinessDataModel businessDataModel = model.getBusinessDataModel();
            if(businessDataModel == null || TextUtils.isEmpty(businessDataModel.getNextCanditatesNames()))
                return null;
            String text = StringUtil.format(UITools.getLocaleTextResource(R.string.submit_to), model.getAssigneeName(), model.getBusinessDataModel().getNextCanditatesNames());
            spanBuilder.append(text);
            if (model.getCountersigns() != null) {
                String s1 = UITools.getLocaleTextResource(R.string.meeting_signin);
                spanBuilder.append(s1);
                // The span covers only the label just appended. For example, with 20 characters
                // before it and a 4-character label, it spans 20 to 24. EXCLUSIVE_EXCLUSIVE keeps
                // text appended later, such as the copy-to suffix, uncolored.
                spanBuilder.setSpan(new ForegroundColorSpan(0xff65a0c8), spanBuilder.length() - s1.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(!TextUtils.isEmpty(businessDataModel.getNextCcCanditatesNames())){
                spanBuilder.append(StringUtil.format(UITools.getLocaleTextResource(R.string.and_copy_to_who), businessDataModel.getNextCcCanditatesNames()));
            }
        }else {
            spanBuilder.append(StringUtil.format(UITools.getLocaleTextResource(R.string.publist_teamwork), model.getCreatorName()));
        }
        return spanBuilder;
    }

    /**
     * In freestyle mode this builds the same text as makeFirstText, for entries after the first,
     * and returns null under the same conditions. The other branch formats the creator name, then
     * the assignee name and activity title joined by three spaces.
     */
    protected CharSequence makeNextText(TWFlowHistoryModel model) throws Exception {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        if(isFreestyle) {
            TWBusinessDataModel businessDataModel = model.getBusinessDataModel();
            if(businessDataModel == null || TextUtils.isEmpty(businessDataModel.getNextCanditatesNames()))
                return null;
            String text = StringUtil.format(UITools.getLocaleTextResource(R.string.submit_to), model.getAssigneeName(), model.getBusinessDataModel().getNextCanditatesNames());
            spanBuilder.append(text);
            if(model.getCountersigns() != null) {
                String s1 = UITools.getLocaleTextResource(R.string.meeting_signin);
                spanBuilder.append(s1);
                spanBuilder.setSpan(new ForegroundColorSpan(0xff65a0c8), spanBuilder.length() - s1.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(!TextUtils.isEmpty(businessDataModel.getNextCcCanditatesNames())){
                spanBuilder.append(StringUtil.format(UITools.getLocaleTextResource(R.string.and_copy_to_who), businessDataModel.getNextCcCanditatesNames()));
            }
        }else {
            spanBuilder.append(StringUtil.format(UITools.getLocaleTextResource(R.string.submit_to), model.getCreatorName(), model.getAssigneeName() + "   " + model.getActTitle()));
        }
        return spanBuilder;
    }
}
