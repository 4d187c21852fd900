/*
 * Shows one blog account as a clickable row with the account name, a badge counting stored comment
 * and mention notices from SharedPrefManager, and a background picked by the row's position in its
 * group. The five-argument constructor sets the fields, then runs initLayout, initView and
 * initListener in that order, because initView reads the views and tipCount that initLayout fills.
 * A click publishes the account in CommonStatic and opens MyDynamicFragment inside
 * NormalFragmentActivity.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.MyDynamicFragment;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;

public class AccountView extends LinearLayout {
    private int count;
    private int rank;
    private SharedPrefManager spm;
    private Context mContext;
    private LinearLayout mainLlyt;
    private TextView titleTv;
    private BlogAccountModel model;
    private TextView numTv;
    private int tipCount;
    private Activity mActivity;
    /**
     * Only calls super, so no layout is inflated and every field stays null.
     */
    public AccountView(Context context) {
        super(context);
    }

    /**
     * count is the number of rows in the group and rank is this row's zero-based index; both only
     * choose the background.
     */
    public AccountView(Activity activity, Context context, BlogAccountModel model, int count, int rank) {
        super(context);
        this.mActivity = activity;
        this.mContext = context;
        this.model = model;
        this.count = count;
        this.rank = rank;
        spm = SharedPrefManager.getInstance(context);
        initLayout();
        initView();
        initListener();
    }

    private void initLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.ui_account_layout, this);
        mainLlyt = findViewById(R.id.main);
        titleTv = findViewById(R.id.title_tv);
        numTv = findViewById(R.id.num_tv);
        // Badge total is the stored comment count plus the stored mention count, both looked up
        // with the same account id and type key.
        tipCount = spm.getDynamicCommentNum(model.getAccountId() + model.getAccountType()) + spm.getDynamicMentionNum(model.getAccountId() + model.getAccountType());
    }

    private void initView() {
        titleTv.setText(model.getAccountName());
        setNumTip(numTv, tipCount);
        // One row gets BG_RES[0], the first of several gets [1], and the last of several gets [3];
        // middle rows and count 0 fall to [2]. For example, with count 3, ranks 0, 1 and 2 get
        // indexes 1, 2 and 3.
        if (count == 1) {
            setBackgroundResource(ViewUtil.BG_RES[0]);
        } else if (count >= 2 && rank == 0) {
            setBackgroundResource(ViewUtil.BG_RES[1]);
        } else if (count >= 2 && rank == count - 1) {
            setBackgroundResource(ViewUtil.BG_RES[3]);
        } else {
            setBackgroundResource(ViewUtil.BG_RES[2]);
        }
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonStatic.currBlogAccount = model;
                Intent intent = NormalFragmentActivity.makeIntent(mContext, MyDynamicFragment.class);
                intent.putExtra("model", model);
                intent.putExtra("name", model.getAccountName());
                intent.putExtra("otherAccount", true);
                intent.putExtra("account_type", model.getAccountType());
                // Started from mActivity with request code 99, so the result is delivered to that
                // activity under code 99.
                mActivity.startActivityForResult(intent, 99);
            }
        });
    }

    /**
     * From 1 to 99 the number is shown, and 100 or more shows "99+" (150 gives "99+"). Zero or
     * less uses INVISIBLE, which keeps the badge's space in the row.
     */
    private void setNumTip(TextView tv, int count) {
        if (count > 0) {
            if (count >= 100) {
                tv.setText("99+");
            } else {
                tv.setText("" + count);
            }
            tv.setVisibility(VISIBLE);
        } else {
            tv.setVisibility(INVISIBLE);
        }
    }
}
