package com.quaviro.sled.unitytodo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.UITools;

public class UnityDoneViewHolder extends BaseUnityTodoViewHolder {
    protected Context context;
    protected TextView mDegreeView;
    protected TextView mFromView;
    protected TextView titleView;
    protected TextView nameView;
    protected TextView dateView;

    public UnityDoneViewHolder(Context context) {
        // Inflating without a parent leaves the root without layout params, so initialize fills
        // them in with full width and wrapped height.
        this(LayoutInflater.from(context).inflate(R.layout.unity_done_view_holder, null));
    }

    public UnityDoneViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize() {
        if (itemView.getLayoutParams() == null)
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) itemView.findViewById(R.id.title_view);
        nameView = (TextView) itemView.findViewById(R.id.name_view);
        dateView = (TextView) itemView.findViewById(R.id.date_view);
        mDegreeView = itemView.findViewById(R.id.urgency_degree_view);
        mFromView = itemView.findViewById(R.id.from_name_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBaseClick();

            }
        });
    }

    public UnityTodoModel getModel() {
        return model;
    }

    @Override
    public void setModel(UnityTodoModel model) {
        super.setModel(model);

        // The base setModel does not store the model, so this assignment is what the row's click
        // handler later reads.
        this.model = model;
        titleView.setText(model.getTitle());
        if (!TextUtils.isEmpty(model.getCreatorName())) {
            // Two trailing spaces are appended to leave a gap after the creator name.
            String name = model.getCreatorName() + "  ";
            nameView.setText(name);
        } else {
            nameView.setText(null);
        }

        // The badge is made visible first because a recycled row may have hidden it. Degrees 0, 1
        // and 2 map to the general, urgent and super-urgent labels, each with its own background;
        // any other value, such as 3, hides the badge.
        mDegreeView.setVisibility(View.VISIBLE);
        if (model.getDegree() == 0) {
            mDegreeView.setText(UITools.getLocaleTextResource(R.string.general));
            mDegreeView.setBackgroundResource(R.drawable.general_degree_bg);
        } else if (model.getDegree() == 1) {
            mDegreeView.setText(UITools.getLocaleTextResource(R.string.urgency));
            mDegreeView.setBackgroundResource(R.drawable.urgency_degree_bg);
        } else if (model.getDegree() == 2) {
            mDegreeView.setText(UITools.getLocaleTextResource(R.string.super_urgent));
            mDegreeView.setBackgroundResource(R.drawable.super_urgency_degree_bg);
        } else {
            mDegreeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.getSource())) {
            String name = model.getSource() + "  ";
            mFromView.setText(name);
        } else {
            mFromView.setText(null);
        }

        dateView.setText(DateUtil.displayTimeNew(model.getEndTime()));
    }
}
