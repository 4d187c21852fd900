/*
 * Shows a project's member list and lets the user add or remove members. The list shows member ids
 * from the serialized BlogProjectTopicModel passed in the intent, and each row resolves its id to
 * a user model. In mode 0, tapping a row opens that member's microblog card. In mode 1, taps tick
 * members into selectedList, and the ok view sends them for deletion. Adding goes through the
 * contact multi-selector. Both server calls run on a worker thread, and the local lists change
 * only when the call returns 1.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.SquareData;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProjectUserListItemView;
import com.quaviro.sled.view.SlideView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;

public class ProjectDetailMembersFragment extends CMBaseFragment {
    private ProgressDialog progressDialog = null;
    private String prjectId;
    /**
     * Account id from the intent; compared with the project's owner id to decide header
     * visibility, and placed first in the selector's fixed list.
     */
    private String accountId;
    private BlogProjectTopicModel detailsData;

    protected SlideView headRightSlideView;

    private View backView;
    private View optionView;
    private View okView;

    private ListView membersListView;
    /**
     * Member ids read by the adapter's getCount and getItem; it starts as
     * detailsData.getBlogAccount().
     */
    private ArrayList<String> usersList;
    private BaseAdapter adapter;
    /**
     * 0 is browse mode, 1 is selection-for-delete mode; the back view leaves mode 1 before it
     * leaves the screen.
     */
    private int typeMode = 0;

    /**
     * Ids ticked in mode 1. It is cleared only on entering mode 1 and is passed as-is to
     * delProjectMember.
     */
    protected ArrayList<String> selectedList = new ArrayList<String>();


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets accountId, detailsData and usersList, which initViews and the adapter read.
        initData();
        View view = inflater.inflate(R.layout.activity_project_members, null);
        return view;
    }

    private void initData(){
        Intent intent = this.getIntent();
        prjectId = intent.getStringExtra("prjectId");
        accountId = intent.getStringExtra("accountId");
        detailsData = (BlogProjectTopicModel) intent.getSerializableExtra("detailsData");
        usersList = detailsData.getBlogAccount();
    }

    @Override
    protected void initViews() {
        super.initViews();

        headRightSlideView = (SlideView) findViewById(R.id.head_right_slide_view);
        backView = findViewById(R.id.back_view);
        optionView = findViewById(R.id.option_view);
        okView = findViewById(R.id.ok_view);
        membersListView = (ListView) findViewById(R.id.list_members);

        // When the account is not the project's owner, the header slide view is hidden; INVISIBLE
        // keeps its space in the layout.
        if (!accountId.equals(detailsData.getAccountInstanceId())){
            headRightSlideView.setVisibility(View.INVISIBLE);
        }

        bindListView();
        ViewUtil.initListViewStyle(membersListView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeMode != 0) {
                    setMode(0);
                } else {
                    onBackPressed();
                }
            }
        });
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionClick();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a prompt and makes no server call.
                if (selectedList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.please_select_operate_object, Toast.LENGTH_SHORT).show();
                    return;
                }
                delProjectMember();
            }
        });
    }

    /**
     * The first call builds the adapter and attaches it to the list; later calls only notify it,
     * so the rows rebind with the current typeMode and selectedList.
     */
    private void bindListView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BGAdapter() {

                @Override
                protected int getPaddingLeftDip() {
                    return 53;
                }

                @Override
                public View getView2(int position, View convertView, ViewGroup parent) {
                    if (null == convertView) {
                        convertView = new ProjectUserListItemView(ProjectDetailMembersFragment.this.getActivity());
                    }

                    final DUserModel userModel = (DUserModel) getItem(position);
                    final ProjectUserListItemView itemView = (ProjectUserListItemView) convertView;
                    // Rows are recycled, so the check state left by a previous row is replaced by
                    // this row's selection before binding.
                    itemView.selectView.setChecked(selectedList.contains(userModel.getUserId()));
                    itemView.setModel(userModel);
                    // The third argument is true only for the row whose id equals the project's
                    // owner id.
                    itemView.setMode(typeMode, 0, userModel.getUserId().equals(detailsData.getAccountInstanceId()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any mode other than 1 opens the member's card.
                            if (typeMode != 1) {
                                ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(ProjectDetailMembersFragment.this.getActivity(), userModel.getName(),
                                        userModel.getUserId(), -1);
                            } else {
                                // A tap toggles the row only while its slide view is on item 0;
                                // otherwise the tap does nothing. Adding and removing compare ids
                                // with String.equals, and remove drops the first match.
                                if (itemView.slideView.getCurrent() == 0) {
                                    boolean checked = !itemView.selectView.isChecked();
                                    itemView.selectView.setChecked(checked);
                                    if (checked) {
                                        selectedList.add(userModel.getUserId());
                                    } else {
                                        selectedList.remove(userModel.getUserId());
                                    }
                                }
                            }
                        }
                    });

                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    // Looks the model up by id on every call instead of caching it.
                    return DUserModel.getUserById(usersList.get(position));
                }

                @Override
                public int getCount() {
                    return usersList.size();
                }
            };
            membersListView.setAdapter(adapter);
        }
    }

    protected void optionClick() {
        final ActionSheet actionSheet = new ActionSheet(getActivity());

        // Index 0 of the sheet adds members; index 1 switches to delete mode.
        actionSheet.show(new String[] { UITools.getLocaleTextResource(R.string.add_project_members), getString2(R.string.delete_project_members) }, new Method.Action1<Integer>() {

            @Override
            public void invoke(Integer index) {
                switch (index) {
                    case 0: {

                        // Current user and existing members stay fixed in the selector
                        ArrayList<String> fixList = new ArrayList<String>();
                        // accountId goes first, then every member other than it, so it appears
                        // only once. Example: accountId a and members [b, a, c] give fixList [a,
                        // b, c].
                        fixList.add(accountId);
                        for(int i=0; i<detailsData.getBlogAccount().size(); i++) {
                            if( !accountId.equals(detailsData.getBlogAccount().get(i))){
                                fixList.add(detailsData.getBlogAccount().get(i));
                            }
                        }

                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(getString2(R.string.add_project_members));
                        paramContext.setDataType(1);
                        paramContext.setGroupDataMode(0);
                        paramContext.setUserFixSelectedList(fixList);

                        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);

                        startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {

                            @Override
                            public void run(Integer requestCode, Integer resultCode, Intent data) {
                                // Only a RESULT_OK reply that carries data is processed; anything
                                // else leaves the members unchanged.
                                if (resultCode == Activity.RESULT_OK) {
                                    ArrayList<String> blogAccountList = new ArrayList<String>();
                                    if (data != null) {
                                        @SuppressWarnings("unchecked")
                                        ArrayList<SelectorModel> selectorModelList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");

                                        for (SelectorModel selectorModel : selectorModelList) {
                                            blogAccountList.add(selectorModel.getId());
                                        }
                                        // The new ids are placed ahead of the existing members.
                                        // Both the project data and the adapter list are replaced,
                                        // and the list redraws, only after the server reports
                                        // success.
                                        if (!blogAccountList.isEmpty()) {
                                            // Example: picking d and e with members [b, c] sends
                                            // [d, e, b, c].
                                            blogAccountList.addAll(detailsData.getBlogAccount());
                                            addProjectMember(blogAccountList);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                    case 1:
                        setMode(1);
                        break;
                    default:
                        break;
                }
                // The sheet is hidden after every choice, including right after the selector is
                // launched.
                actionSheet.hide();
            }
        });
    }

    /**
     * Mode 0 shows header item 0. Any other mode shows item 1 and clears the old selection, so
     * delete mode starts with nothing ticked. Both paths rebind the rows to the new mode.
     */
    protected void setMode(int mode) {
        this.typeMode = mode;
        if (mode == 0)
            headRightSlideView.setCurrentItem(0);
        else {
            headRightSlideView.setCurrentItem(1);
            selectedList.clear();
        }
        bindListView();
    }

    /**
     * 增加项目成员
     */
    private void addProjectMember (final ArrayList<String> blogAccountList) {
        // Receives the full list, new ids plus existing ones, and sends all of it to
        // addProjectParticipant.
        showLoader();
        new Thread() {
            public void run() {
                final int verification = SquareData.addProjectParticipant(prjectId, blogAccountList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        if(verification  == 1) {
                            detailsData.setBlogAccount(blogAccountList);
                            usersList.clear();
                            // usersList is emptied and refilled from the full list before
                            // bindListView, so the adapter's count matches the new membership.
                            usersList.addAll(blogAccountList);
                            bindListView();
                            Toast.makeText(getActivity(), R.string.already_added, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 删除项目成员
     */
    private void delProjectMember() {
        showLoader();
        new Thread() {
            public void run() {
                // selectedList is read on the worker thread while the loader dialog is shown.
                final int verification = SquareData.delProjectParticipant(prjectId, selectedList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        if(verification == 1) {
                            // Each deleted id is removed from both usersList and the project's
                            // account list so they stay in step. selectedList keeps these ids
                            // until the next switch into mode 1.
                            for(int i=0; i<selectedList.size(); i++) {
                                // This local accountId holds a selected member id and shadows the
                                // field of the same name.
                                String accountId = selectedList.get(i);
                                usersList.remove(accountId);
                                detailsData.getBlogAccount().remove(accountId);
                            }
                            // Returns to browse mode, which also rebinds the list after the
                            // removals.
                            setMode(0);
                            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private void showLoader() {
        // Same dialog as in the edit screen: it is already shown by this call and can be cancelled
        // by the user.
        progressDialog = ProgressDialog.show(getActivity(), null, UITools.getLocaleTextResource(R.string.data_posting), true, true);
        progressDialog.show();
    }

    private void hideLoader() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
