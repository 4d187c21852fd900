package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DReadReceiptMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has read a group message that asked for a read receipt, and who hasn't (extra msgId).
 */
public class RecReceiptMessageFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rec_receipt_message_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        String msgId = getActivity().getIntent().getStringExtra("msgId");
        fill(R.id.readed_title_view, R.id.readed_list_view, R.string.readed, DReadReceiptMessage.getReadQuery(msgId).queryList());
        fill(R.id.unreaded_title_view, R.id.unreaded_list_view, R.string.unreaded, DReadReceiptMessage.getUnreadQuery(msgId).queryList());
        findViewById(R.id.back_view).setOnClickListener(v -> getActivity().finish());
    }

    protected void fill(int titleId, int listId, int textId, List<DReadReceiptMessage> receipts) {
        ((TextView) findViewById(titleId)).setText(getString(textId) + " (" + receipts.size() + ")");
        List<String> names = new ArrayList<>();
        for (DReadReceiptMessage receipt : receipts)
            names.add(receipt.getUserName());
        ((ListView) findViewById(listId)).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
