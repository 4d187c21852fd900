// Stand-in for the KingGrid PDF SDK's choice field list (SPFieldListBoxView): the field's options in a list; picking
// one writes it into the field, refreshes the page and closes the list.
package com.almetix.iapppdf.combobox;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPField;
import com.sydanor.pdf.viewer.SPView;

public class SPFieldListBoxView extends ListView {
    public interface ListBoxCloseListener {
        void closeListBox();
    }

    protected ListBoxCloseListener mCloseListener;

    public SPFieldListBoxView(Context context, final SPView view, final SPDocument document, final SPField field) {
        super(context);
        setBackgroundColor(Color.WHITE);
        final String[] options = field.getComboxContent() == null ? new String[0] : field.getComboxContent();
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        setOnItemClickListener((parent, v, position, id) -> {
            field.setValue(options[position]);
            document.refreshPage(field.getPageIndex(), false);
            view.refresh(field.getPageIndex());
            if (mCloseListener != null)
                mCloseListener.closeListBox();
        });
    }

    public void setCloseListBoxListener(ListBoxCloseListener listener) {
        mCloseListener = listener;
    }
}
