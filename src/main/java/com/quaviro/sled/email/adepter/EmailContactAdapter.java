package com.quaviro.sled.email.adepter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.entity.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the mail address book, sorted by index letter, each group headed by its letter; with
 * check boxes shown, tapping a row checks it.
 */
public class EmailContactAdapter extends BaseAdapter {
	private final Context context;
	private List<Contact> list;
	private final Set<Contact> checked = new HashSet<Contact>();
	public boolean chkBoxIsVisible = false;

	public EmailContactAdapter(Context context, List<Contact> list, ListView listView) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<Contact> getCheckItemObj() {
		ArrayList<Contact> result = new ArrayList<Contact>();
		for (Contact contact : list) {
			if (checked.contains(contact))
				result.add(contact);
		}
		return result;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the first contact under the letter, or -1.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.toUpperCase().charAt(0) == section)
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.email_contact_item, null);
		final Contact contact = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		String letters = contact.getSortLetters();
		if (letters != null && position == getPositionForSection(letters.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.contact_name)).setText(contact.getName());
		((TextView) view.findViewById(R.id.contact_email)).setText(contact.getEmail());
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_check);
		checkBox.setVisibility(chkBoxIsVisible ? View.VISIBLE : View.GONE);
		checkBox.setChecked(checked.contains(contact));
		view.setOnClickListener(!chkBoxIsVisible ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checked.remove(contact))
					checked.add(contact);
				checkBox.setChecked(checked.contains(contact));
			}
		});
		if (!chkBoxIsVisible) {
			// Without check boxes the row's tap goes to the list's item listener.
			view.setClickable(false);
		}
		return view;
	}
}
