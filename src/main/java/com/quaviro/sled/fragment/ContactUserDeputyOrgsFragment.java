package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other organisations a user holds a post in (extra data: the user's deputyOrgs, a JSON array of
 * {orgId, orgName, postDescription}), each by its full path and post; a row opens the organisation's
 * card.
 */
public class ContactUserDeputyOrgsFragment extends CMBaseFragment {
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_user_deputy_orgs_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        LinearLayout listLayout = findViewById(R.id.list_layout);
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data))
            return;
        try {
            JSONArray deputyOrgs = new JSONArray(data);
            for (int i = 0; i < deputyOrgs.length(); i++) {
                JSONObject deputy = deputyOrgs.getJSONObject(i);
                final String id = deputy.optString("orgId");
                String path = DOrganizationModel.getFullOrganPath(id);
                String post = deputy.optString("postDescription");
                TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.contact_user_deputy_org_item, listLayout, false);
                row.setText((path == null ? deputy.optString("orgName", id) : path) + (TextUtils.isEmpty(post) ? "" : "  " + post));
                if (path != null)
                    row.setOnClickListener(v -> ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getActivity(), id));
                listLayout.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
