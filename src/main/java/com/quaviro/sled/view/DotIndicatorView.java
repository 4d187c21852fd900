/*
 * Builds a row of page dots for IndicatorView: setSize stores the dot count and installs an
 * adapter that makes one disabled-dot ImageView per position plus a single enabled-dot view from
 * getIndicatorView.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UnitConverter;

public class DotIndicatorView extends IndicatorView {
	protected int size;
	
	public DotIndicatorView(Context context) {
		super(context);
	}
	public DotIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Each call installs a fresh adapter, whose count is read from the outer size field when asked
	 * rather than captured here.
	 */
	public void setSize(int size) {
		this.size = size;
		setAdapter(new Adapter() {
			// Both margins are 3dp converted to pixels once per adapter, margin1 applied left and
			// right and margin2 top and bottom of every dot.
			int margin1 = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 3);
			int margin2 = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 3);
			
			@Override
			public int getCount() {
				return DotIndicatorView.this.size;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(getContext());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.setMargins(margin1, margin2, margin1, margin2);
				iv.setLayoutParams(llp);
				iv.setImageResource(R.drawable.dot_unabled);
				return iv;
			}

			@Override
			public View getIndicatorView() {
				// The enabled dot gets RelativeLayout params with no positioning rules, unlike the
				// per-position dots, which get LinearLayout params.
				ImageView indicatorView = new ImageView(getContext());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				indicatorView.setLayoutParams(lp);
				indicatorView.setImageResource(R.drawable.dot_abled);
				return indicatorView;
			}
		});
	}
	public int getSize() {
		return size;
	}
	
	
}
