/*
 * Shows a document outline as a full-screen list dialog, and choosing an entry closes the dialog
 * and asks the viewer to jump to that entry. The constructor only stores the context, viewer and
 * entry list. onCreate builds the window with a custom title bar holding a close button and a
 * caption, then binds an OutlineAdapter over the same list. The dialog is also the list's
 * item-click listener.
 */
package com.almetix.iapppdf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.R;
import com.almetix.iapppdf.ui.viewer.IAppPDFView;

import java.util.List;

public class OutlineDialog extends Dialog implements AdapterView.OnItemClickListener{
	final IAppPDFView mPDFView;
    final List<OutlineLink> outline;
    final Context mContext;

    public OutlineDialog(Context context,IAppPDFView pdfView, List<OutlineLink> list)  {
        super(context);
        mContext = context;
        mPDFView = pdfView;
        outline = list;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // requestWindowFeature has to be called before setContentView. The title views looked up
        // below come from the layout set by setFeatureInt, so both lookups must come after that
        // call.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.array.fileEndingTiff);

        // findViewById returns null if the title layout lacks this id, and the next line would
        // then throw.
        Button btn_outline_close = (Button) findViewById(com.vivo.push.R.dimen.abc_text_size_display_3_material);
        btn_outline_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OutlineDialog.this.dismiss();
            }
        });
        TextView title = (TextView) findViewById(com.vivo.push.R.dimen.abc_text_size_display_2_material);
        title.setText("大纲列表");
        OutlineAdapter adapter = new OutlineAdapter(mContext,mPDFView,outline);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked entry is read back from the adapter by position, so the adapter's items must
        // be OutlineLink objects or the cast fails.
        dismiss();
        mPDFView.gotoOutlineItem((OutlineLink)parent.getAdapter().getItem(position));
    }
}
