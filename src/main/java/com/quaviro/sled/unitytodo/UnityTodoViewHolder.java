/*
 * Row holder that fills a to-do row with a model's title, creator, creation time, urgency badge
 * and source. It inflates the unity_done_view_holder layout and looks up its text views once, in
 * initialize. A row click goes to handleBaseClick from the base holder, and any Throwable is
 * printed instead of passed on. setModel passes the model to the base holder and then rewrites
 * every view, so a recycled holder keeps no text from its previous row.
 */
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

public class UnityTodoViewHolder extends BaseUnityTodoViewHolder {
	protected TextView titleView;
	protected TextView nameView;
	protected TextView dateView;
	protected TextView mDegreeView;
	protected TextView mFromView;
	protected Context context;

	public UnityTodoViewHolder(Context context) {
		// The layout is inflated with no parent, so the item view has no layout params; initialize
		// fills them in.
		this(LayoutInflater.from(context).inflate(R.layout.unity_done_view_holder, null));
	}

	public UnityTodoViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}

	protected void initialize() {
		// Params are only set when missing, so a view passed in with params of its own keeps them.
		if(itemView.getLayoutParams() == null)
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView = itemView.findViewById(R.id.title_view);
		nameView = itemView.findViewById(R.id.name_view);
		dateView = itemView.findViewById(R.id.date_view);
		mDegreeView = itemView.findViewById(R.id.urgency_degree_view);
		mFromView = itemView.findViewById(R.id.from_name_view);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					handleBaseClick();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});

	}

	public UnityTodoModel getModel() {
		return model;
	}

	@Override
	public void setModel(UnityTodoModel model) {
		super.setModel(model);
		this.model = model;
		titleView.setText(model.getTitle());
		// An empty creator name clears the view instead of leaving the previous row's name on a
		// recycled holder; a non-empty name gets two trailing spaces.
		if(!TextUtils.isEmpty(model.getCreatorName()))
			nameView.setText(model.getCreatorName()+"  ");
		else
			nameView.setText(null);
		dateView.setText(DateUtil.displayTimeNew(model.getCreatedTime()));
		// Visibility is reset first because a recycled holder may have hidden the badge for an
		// earlier model.
		mDegreeView.setVisibility(View.VISIBLE);
		// Degree 0, 1 and 2 pick the general, urgent and super-urgent label and background; any
		// other degree hides the badge.
		if (model.getDegree() == 0) {
			mDegreeView.setText(UITools.getLocaleTextResource(R.string.general));
			mDegreeView.setBackgroundResource(R.drawable.general_degree_bg);
		} else if (model.getDegree() == 1) {
			mDegreeView.setText(UITools.getLocaleTextResource(R.string.urgency));
			mDegreeView.setBackgroundResource(R.drawable.urgency_degree_bg);
		} else if (model.getDegree() == 2) {
			mDegreeView.setText(UITools.getLocaleTextResource(R.string.super_urgent));
			mDegreeView.setBackgroundResource(R.drawable.super_urgency_degree_bg);
		}else {
			mDegreeView.setVisibility(View.GONE);
		}

		// As with the creator name, an empty source clears the view, and a non-empty one gets two
		// trailing spaces.
		if(!TextUtils.isEmpty(model.getSource()))
			mFromView.setText(model.getSource()+"  ");
		else
			mFromView.setText(null);
	}
}
