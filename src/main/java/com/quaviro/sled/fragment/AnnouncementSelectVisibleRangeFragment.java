package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Picks who sees an account's bulletin: the account's followers, or groups chosen in
 * AccountYourGroupSelectVisibleRangeChooseFragment. Opened with "custom_list_flag" (the current
 * choice, one manager) and "account_id_flag"; returns the new choice under "custom_list_flag".
 */
public class AnnouncementSelectVisibleRangeFragment extends CMBaseFragment {

    public static final String CUSTOM_LIST_FLAG = "custom_list_flag";

    protected SelectVisibleRangeManagers mManagers;
    protected String mAccountId;
    protected View fansView;
    protected View groupView;
    protected TextView fansCheckView;
    protected TextView groupCheckView;
    protected TextView groupNamesView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        mAccountId = intent.getStringExtra(AccountYourGroupSelectVisibleRangeChooseFragment.ACCOUNT_ID_FLAG);
        ArrayList<SelectVisibleRangeManagers> list = intent.getParcelableArrayListExtra(CUSTOM_LIST_FLAG);
        mManagers = list == null || list.isEmpty() || list.get(0) == null ? new SelectVisibleRangeManagers() : list.get(0);
        return inflater.inflate(R.layout.announcement_select_visible_range_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        fansView = findViewById(R.id.fans_view);
        groupView = findViewById(R.id.group_view);
        fansCheckView = (TextView) findViewById(R.id.fans_check_view);
        groupCheckView = (TextView) findViewById(R.id.group_check_view);
        groupNamesView = (TextView) findViewById(R.id.group_names_view);
        refresh();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManagers.setGroups(null);
                refresh();
            }
        });
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getBaseActivity(), AccountYourGroupSelectVisibleRangeChooseFragment.class);
                intent.putExtra(AccountYourGroupSelectVisibleRangeChooseFragment.ACCOUNT_ID_FLAG, mAccountId);
                if (mManagers.groups != null) {
                    intent.putExtra(AccountYourGroupSelectVisibleRangeChooseFragment.SELECTED_MODELS, mManagers.groups);
                }
                startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            mManagers.setGroups((ArrayList<SelectorModel>) data.getSerializableExtra(AccountYourGroupSelectVisibleRangeChooseFragment.SELECTED_MODELS));
                            refresh();
                        }
                    }
                });
            }
        });
        findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectVisibleRangeManagers> list = new ArrayList<>();
                list.add(mManagers);
                Intent data = new Intent();
                data.putParcelableArrayListExtra(CUSTOM_LIST_FLAG, list);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    protected void refresh() {
        boolean hasGroups = mManagers.groups != null;
        fansCheckView.setVisibility(hasGroups ? View.INVISIBLE : View.VISIBLE);
        groupCheckView.setVisibility(hasGroups ? View.VISIBLE : View.INVISIBLE);
        groupNamesView.setText(hasGroups ? mManagers.getDisplayName() : "");
    }

    /**
     * A bulletin's visible range: followers when no groups are chosen, else the chosen groups.
     */
    public static class SelectVisibleRangeManagers implements Parcelable {
        protected ArrayList<SelectorModel> groups;

        public SelectVisibleRangeManagers() {
        }

        protected SelectVisibleRangeManagers(Parcel in) {
            groups = (ArrayList<SelectorModel>) in.readSerializable();
        }

        /** An empty choice falls back to followers. */
        public void setGroups(ArrayList<SelectorModel> groups) {
            this.groups = groups == null || groups.isEmpty() ? null : groups;
        }

        public String getDisplayName() {
            if (groups == null) {
                return com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.microblog_card_activity_fans_tv);
            }
            StringBuilder names = new StringBuilder();
            for (SelectorModel model : groups) {
                names.append(names.length() == 0 ? "" : ", ").append(model.getName());
            }
            return names.toString();
        }

        /** Same form as BulletinEditFragment.getParamsFromIntent: scope 1 is followers, 2 the receivers listed. */
        public JSONObject getSelectParam() {
            JSONObject params = new JSONObject();
            try {
                if (groups == null) {
                    params.put("receiveScope", 1);
                } else {
                    params.put("receiveScope", 2);
                    JSONArray receivers = new JSONArray();
                    for (SelectorModel model : groups) {
                        JSONObject receiver = new JSONObject();
                        receiver.put("accountType", 1);
                        receiver.put("accountInstanceId", model.getId());
                        receivers.put(receiver);
                    }
                    params.put("receivers", receivers);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(groups);
        }

        public static final Creator<SelectVisibleRangeManagers> CREATOR = new Creator<SelectVisibleRangeManagers>() {
            @Override
            public SelectVisibleRangeManagers createFromParcel(Parcel in) {
                return new SelectVisibleRangeManagers(in);
            }

            @Override
            public SelectVisibleRangeManagers[] newArray(int size) {
                return new SelectVisibleRangeManagers[size];
            }
        };
    }
}
