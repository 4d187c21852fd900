package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.fragment.Disk2MainFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A row of the cloud disk: the item's icon, name, date and size, a check box when several are being chosen, and
 * a bar of what may be done with it (share, rename, move, delete), opened by its "more" button. Folders (type "D") show no size.
 */
public class Disk2ItemView extends LinearLayout {
    protected final CheckedTextView multipleChooseView;
    protected final ImageView iconView;
    protected final TextView nameView;
    protected final TextView infoView;
    protected final TextView expandOptionView;
    public final LinearLayout optionBarLayout;
    protected final TextView shareOptionView;
    protected final TextView renameOptionView;
    protected final TextView moveOptionView;
    protected final TextView deleteOptionView;
    protected DiskModel model;
    protected DiskShareModel shareModel;
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;
    protected boolean readOnly;
    protected boolean moveAble = true;
    protected Method.Action deleteAction;
    protected Method.Action1<DiskModel> multipleChooseAction;
    protected Method.Func1<DiskModel, Boolean> onShareClickListener;

    public Disk2ItemView(Context context) {
        this(context, null);
    }

    public Disk2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UnitConverter.dip2px(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        multipleChooseView = new CheckedTextView(context);
        multipleChooseView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        multipleChooseView.setVisibility(GONE);
        multipleChooseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleChooseView.toggle();
                multipleChooseView.setCheckMarkDrawable(multipleChooseView.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                if (multipleChooseAction != null)
                    multipleChooseAction.invoke(model);
            }
        });
        row.addView(multipleChooseView);
        iconView = new ImageView(context);
        int icon = UnitConverter.dip2px(context, 36);
        row.addView(iconView, new LayoutParams(icon, icon));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nameView = new TextView(context);
        nameView.setSingleLine();
        nameView.setTextColor(0xFF333333);
        texts.addView(nameView);
        infoView = new TextView(context);
        infoView.setTextColor(0xFF999999);
        texts.addView(infoView);
        expandOptionView = new TextView(context);
        expandOptionView.setText("\u22EF");
        expandOptionView.setTextSize(20);
        expandOptionView.setPadding(pad, 0, 0, 0);
        expandOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionBarLayout.getVisibility() == VISIBLE)
                    hideOptionBarLayout();
                else
                    showOptionBarLayout();
            }
        });
        row.addView(expandOptionView);
        optionBarLayout = new LinearLayout(context);
        optionBarLayout.setBackgroundColor(0xFFF7F7F7);
        optionBarLayout.setVisibility(GONE);
        addView(optionBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, UnitConverter.dip2px(context, 50)));
        shareOptionView = option(UITools.getLocaleTextResource(R.string.share));
        shareOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                if (onShareClickListener == null || !Boolean.TRUE.equals(onShareClickListener.invoke(model)))
                    Disk2Util.share(getContext(), model);
            }
        });
        renameOptionView = option(UITools.getLocaleTextResource(R.string.disk_rename));
        renameOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                rename();
            }
        });
        moveOptionView = option(UITools.getLocaleTextResource(R.string.disk_move));
        moveOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                move();
            }
        });
        deleteOptionView = option(UITools.getLocaleTextResource(R.string.delete));
        deleteOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                if (deleteAction != null)
                    deleteAction.invoke();
            }
        });
    }

    /** Asks for the new name in the folder dialog (the old name given, its extension kept out of the selection). */
    protected void rename() {
        final DiskModel renamed = model;
        final CreateDirBottomDialogManager dialog = new CreateDirBottomDialogManager((Activity) getContext());
        dialog.setTitleText(UITools.getLocaleTextResource(R.string.disk_rename));
        dialog.setHintText(renamed.getName());
        dialog.setOnConfirmListener(new Method.Action1<String>() {
            @Override
            public void invoke(String name) {
                Disk2Util.rename(getContext(), renamed, name, new Method.Action() {
                    @Override
                    public void invoke() {
                        dialog.hideDialog();
                    }
                }, null);
            }
        });
        dialog.showDialog(this);
    }

    /** Lets the user pick the folder to move to, then moves there. */
    protected void move() {
        final DiskModel moved = model;
        BaseActivity activity = (BaseActivity) getContext();
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK)
                    Disk2Util.move(getContext(), moved, data.getStringExtra("fullPath"), null, null);
            }
        });
    }

    protected TextView option(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF2D7FF9);
        optionBarLayout.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        refreshOptions();
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
        refreshOptions();
    }

    public void setShareModel(DiskShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public DiskModel getModel() {
        return model;
    }

    public void setModel(DiskModel model) {
        this.model = model;
        nameView.setText(model.getName());
        boolean folder = "D".equals(model.getType());
        iconView.setImageResource(FileUtil.getFileIconByName(folder ? ".dir" : model.getName()));
        String date = model.getModifiedTime() == null ? "" : AppGlobal.sdf3.format(model.getModifiedTime());
        infoView.setText(folder ? date : date + "  " + FileUtil.getFileSize(model.getSize()));
        boolean multiple = operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE && model.isShareAble();
        multipleChooseView.setVisibility(multiple ? VISIBLE : GONE);
        ViewGroup.LayoutParams lp = optionBarLayout.getLayoutParams();
        lp.height = UnitConverter.dip2px(getContext(), 50);
        optionBarLayout.setLayoutParams(lp);
        optionBarLayout.setVisibility(GONE);
        refreshOptions();
    }

    protected void refreshOptions() {
        if (model == null)
            return;
        shareOptionView.setVisibility(model.isShareAble() && (!readOnly || onShareClickListener != null) ? VISIBLE : GONE);
        renameOptionView.setVisibility(!readOnly && model.isRenameAble() ? VISIBLE : GONE);
        moveOptionView.setVisibility(!readOnly && moveAble && model.isMoveable() ? VISIBLE : GONE);
        deleteOptionView.setVisibility(!readOnly && deleteAction != null && model.isDeleteAble() ? VISIBLE : GONE);
        boolean any = false;
        for (int i = 0; i < optionBarLayout.getChildCount(); i++)
            any |= optionBarLayout.getChildAt(i).getVisibility() == VISIBLE;
        expandOptionView.setVisibility(operateMode == Disk2MainFragment.OperateMode.NORMAL || operateMode == Disk2MainFragment.OperateMode.SELECT ? (any ? VISIBLE : INVISIBLE) : GONE);
    }

    /** The check box of the several-at-once choice (a CheckedTextView). */
    public View getMultipleChooseView() {
        return multipleChooseView;
    }

    public void setMultipleChooseAction(Method.Action1<DiskModel> action) {
        this.multipleChooseAction = action;
    }

    public void setDeleteAction(Method.Action action) {
        this.deleteAction = action;
        refreshOptions();
    }

    public Method.Action getDeleteAction() {
        return deleteAction;
    }

    public boolean hasDeleteAction() {
        return deleteAction != null && model != null && model.isDeleteAble() && !readOnly;
    }

    /** Heard when share is chosen; true when it has shared, else the share dialog opens. */
    public void setOnShareClickListener(Method.Func1<DiskModel, Boolean> listener) {
        this.onShareClickListener = listener;
        refreshOptions();
    }

    public void showOptionBarLayout() {
        optionBarLayout.setVisibility(VISIBLE);
    }

    public void hideOptionBarLayout() {
        optionBarLayout.setVisibility(GONE);
    }
}
