/*
 * Builds a vertical list of ContactCheckItem rows from XML attributes: a comma-separated items
 * string, a checkedId index and an isMulti flag. Single mode keeps one checked row in
 * selectedItem/selectedId; multi mode toggles rows and tracks them in selectedLsit. Each click
 * notifies onitemCheckedLitenner with the row, its index and new state.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.sled.contact.R;

import java.util.ArrayList;
import java.util.List;

public class ContactCheckedGroup extends LinearLayout{
	
	protected ContactCheckItem selectedItem;
	protected String[] items;
	protected int selectedId = 0;
	protected boolean isMulti = false;
	protected List<ContactCheckItem> selectedLsit = new ArrayList<ContactCheckItem>();
	protected OnItemCheckedLitenner onitemCheckedLitenner;
	public ContactCheckedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read first: the no-argument initalize() builds rows from items and
		// selectedId.
		initalize(attrs);
		initalize();
	}
	
	private void initalize(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		TypedArray a= getContext().obtainStyledAttributes(attrs, R.styleable.ContactLlytStyleable);
		// One row per comma-separated entry; "A,B,C" gives three rows, with no trimming of spaces.
		items = a.getString(R.styleable.ContactLlytStyleable_items).split(",");
		selectedId = a.getInt(R.styleable.ContactLlytStyleable_checkedId, 0);
		isMulti = a.getBoolean(R.styleable.ContactLlytStyleable_isMulti, false);
		a.recycle();
	}
	
	private void initalize() {
		for (int i = 0; i < items.length; i++) {
			String value = items[i];
			int position = ContactCheckItem.ITEM_MIDDLE;
			// A single row gets ITEM_SINGLE; otherwise the first gets ITEM_TOP, the last
			// ITEM_BOTTOM and the rest ITEM_MIDDLE.
			if(items.length == 1) {
				position = ContactCheckItem.ITEM_SINGLE;
			}else {
				if(i==0 ) {
					position = ContactCheckItem.ITEM_TOP;
				}else if(i == items.length-1) {
					position = ContactCheckItem.ITEM_BOTTOM;
				}
			}
			final ContactCheckItem item = new ContactCheckItem(getContext(), position);
			final int index = i;
			item.setTag(i);
			item.nameView.setText(value);
			if(i == selectedId) {
				selectedItem = item;
				item.setChecked(true);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(! isMulti) {
						// Clicking the row already selected changes nothing; the listener is still
						// called.
						if(selectedId != index) {
							if (selectedItem != null) {
								// Flips the previous row's state, which unchecks it while it is
								// checked.
								selectedItem.setChecked(!selectedItem.isChecked());
							}
							item.toggle();
							selectedId = index;
							selectedItem = item;
						}
					}else {
						// Multi mode toggles the item, then the list follows its new checked state.
						item.toggle();
						// selectedLsit holds only rows checked by clicks in multi mode.
						if(item.isChecked) {
							selectedLsit.add(item);
						}else {
							selectedLsit.remove(item);
						}
					}
					if(onitemCheckedLitenner != null) {
						onitemCheckedLitenner.onItemChecked(item, index, item.isChecked);
					}
				}
			});
			addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	public interface OnItemCheckedLitenner {
		public void onItemChecked(ContactCheckItem item, int index, boolean ischecked);
	}
	
	public void setOnItemCheckedLitenner(OnItemCheckedLitenner listner) {
		onitemCheckedLitenner = listner;
	}
	
	public void setNoneChecked() {
		// -1 matches no row index, so the next click on any row selects it.
		selectedId = -1;
		if(selectedItem != null)
			selectedItem.setChecked(!selectedItem.isChecked());
		selectedItem = null;
	}
	
	public void setCheckedItem(int index) {
		selectedId = index;
		if(selectedItem != null)
			selectedItem.setChecked(!selectedItem.isChecked());
		// index must be a valid child position; otherwise getChildAt returns null and setChecked
		// throws.
		selectedItem = (ContactCheckItem) getChildAt(index);
		selectedItem.setChecked(true);
	}
	
	public int getSelectId() {
		return selectedId;
	}
	
	public List getMultiSelectedItem() {
		return selectedLsit;
	}
	

}
