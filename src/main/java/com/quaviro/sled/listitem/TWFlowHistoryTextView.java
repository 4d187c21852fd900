/*
 * A flow-history entry showing one line of text; setActive recolours it, and
 * TWFlowHistoryStepLayout calls it when its step becomes active.
 */
package com.quaviro.sled.listitem;

import android.content.Context;
import android.widget.TextView;

import com.quaviro.link.model.TWFlowHistoryModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.teamwork.R;

public class TWFlowHistoryTextView extends TWBaseHistoryItemView{
	
	protected TextView textView;

	public TWFlowHistoryTextView(Context context, TWProcInstModel surveyModel,
			TWFlowHistoryModel historyModel) {
		super(context, surveyModel, historyModel);
	}
	
	protected void initialize()
	{
		// The inherited setup runs first, since the inherited inflater is used on the next line.
		super.initialize();
		inflater.inflate(R.layout.tw_flow_history_text_view, this);
		textView = (TextView) findViewById(R.id.text_view);
	}
	
	public void setActive()
	{
		textView.setTextColor(0xFF12C000); 
	}

	public TextView getTextView() {
		return textView;
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

}
