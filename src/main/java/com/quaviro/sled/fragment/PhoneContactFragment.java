package com.quaviro.sled.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.PhoneContactModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.viewholder.PhoneContactViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The device's phone contacts (read through the contacts provider, which needs READ_CONTACTS), one
 * row per number, by name. A number that belongs to a directory user is marked and opens the user's
 * card; the others are checked, and OK hands them to the listener given to makeIntent.
 */
public class PhoneContactFragment extends CMBaseFragment {
    public interface OnPhoneContactListener {
        /** Called with the checked contacts in the picker's activity; true when the picker may stay. */
        boolean onSelected(Context context, List<PhoneContactModel> results);
    }

    protected static final Stack<OnPhoneContactListener> listenerStack = new Stack<>();

    public static Intent makeIntent(Context context, OnPhoneContactListener listener) {
        listenerStack.push(listener);
        return NormalFragmentActivity.makeIntent(context, PhoneContactFragment.class);
    }

    protected OnPhoneContactListener listener;
    protected final List<PhoneContactModel> dataList = new ArrayList<>();
    protected final List<PhoneContactModel> checkedList = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected TextView okView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = listenerStack.isEmpty() ? null : listenerStack.pop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A picker recreated for a rotation takes the same listener again.
        if (getActivity() != null && getActivity().isChangingConfigurations())
            listenerStack.push(listener);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_contact_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_phone_contacts);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_view);
        okView = findViewById(R.id.ok_view);
        okView.setOnClickListener(v -> {
            if (checkedList.isEmpty())
                return;
            if (listener == null || !listener.onSelected(getActivity(), new ArrayList<>(checkedList)))
                finish();
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<PhoneContactViewHolder>() {
            @Override
            public PhoneContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PhoneContactViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(PhoneContactViewHolder holder, int position) {
                final PhoneContactModel model = dataList.get(position);
                holder.setModel(model);
                final DUserModel user = DUserModel.getByMobile(model.getMobile());
                if (user != null) {
                    holder.checkedView.setChecked(false);
                    holder.checkedView.setEnabled(false);
                    holder.checkedView.setText(R.string.contact_in_directory);
                    holder.itemView.setOnClickListener(v -> ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity(), user.getUserId()));
                } else {
                    holder.checkedView.setEnabled(true);
                    holder.checkedView.setText("");
                    holder.checkedView.setChecked(checkedList.contains(model));
                    holder.itemView.setOnClickListener(v -> {
                        if (!checkedList.remove(model))
                            checkedList.add(model);
                        recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                        setOkText();
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        setOkText();
        loadData();
    }

    protected void setOkText() {
        okView.setText(String.format("%s(%s)", getString2(R.string.ok), checkedList.size()));
    }

    protected void loadData() {
        dataList.clear();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            emptyView.setText(R.string.contact_phone_contacts_no_permission);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        dataList.addAll(readPhoneContacts(getActivity()));
        emptyView.setText(R.string.contact_phone_contacts_empty);
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Each number of the device's contacts with its contact's name, spaces and dashes taken out, by name. */
    public static List<PhoneContactModel> readPhoneContacts(Context context) {
        List<PhoneContactModel> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null)
            return result;
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number))
                    continue;
                PhoneContactModel model = new PhoneContactModel();
                model.setName(cursor.getString(0));
                model.setMobile(number.replaceAll("[\\s-]", ""));
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
