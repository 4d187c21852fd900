// Stand-in for the KingGrid PDF SDK's text field editor (SPFieldFromEditView): a text box over the form field that
// writes its text into the field when the user is done, and refreshes the page.
package com.almetix.iapppdf.edittext;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPField;
import com.sydanor.pdf.core.SPRect;
import com.sydanor.pdf.viewer.SPView;

public class SPFieldFromEditView extends EditText {
    public SPFieldFromEditView(Context context, final SPView view, final SPDocument document, final SPField field) {
        super(context);
        setText(field.getValue());
        setSingleLine(!field.isMulitiline());
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        SPRect rect = field.getRect();
        float[] lt = {rect.llx, rect.ury}, rb = {rect.urx, rect.lly};
        view.coordinateUserToView(field.getPageIndex(), lt);
        view.coordinateUserToView(field.getPageIndex(), rb);
        RectF box = new RectF(lt[0], lt[1], rb[0], rb[1]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) box.width(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) box.left;
        params.topMargin = (int) box.top;
        setLayoutParams(params);
        setOnEditorActionListener((v, actionId, event) -> {
            field.setValue(getText().toString());
            document.refreshPage(field.getPageIndex(), false);
            view.refresh(field.getPageIndex());
            setVisibility(GONE);
            return true;
        });
    }
}
