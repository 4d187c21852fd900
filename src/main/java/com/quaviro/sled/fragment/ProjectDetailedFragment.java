/*
 * Shows one project topic, with its title, description and member count in a header above a list
 * of the topic's blogs, and lets the topic's creator edit the description or delete the project.
 * onCreateView2 reads the topic id or name, the creator id and the origin from the launching
 * intent, and creates the nested list fragment. initViews builds the header and adds it to that
 * list. On each resume the login account is read and a background fetch of the topic details
 * starts; when that fetch finishes, the UI thread fills the header and installs the list. Opening
 * a topic by name resolves its id during that fetch, before the list is installed.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.SquareData;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailedFragment extends CMBaseFragment {

    /**
     * Blog list narrowed to one topic: the topic id is added to the request parameters the base
     * list builds.
     */
    public static class ProjectDetailListFragment extends RemoteBlogListFragment {
        protected String topicId;

        @Override
        protected void initParams(JSONObject param) throws JSONException {
            // The base parameters, page size and last query time, are set first, and topicId is
            // added next to them.
            super.initParams(param);
            param.put("topicId", topicId);
        }

        /**
         * Must be called before the list loads, because topicId is read each time the request
         * parameters are built.
         */
        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }
    }

    private LinearLayout projectInDynamic;
    private TextView projectMembers;
    private ScrollView sv;
    private TextView projectName;
    private TextView projectDetails;
    private LinearLayout projectMembersLlyt;
    private ImageView projectRightArrows;
    private LinearLayout myProjectDetailed;
    private boolean isOwner = true;
    protected ProjectDetailListFragment blogListFragment;
    private View deleteView;
    private ImageView backView;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int addContact = 256;
    public static final int PRI_DET = 257;
    private String topicId;
    private BlogProjectTopicModel detailsData;
    private String topicName;
    private ImageView imgLinkmanChange = null;
    private ImageView closeImageView = null;
    private ImageView mStartAnimView = null;
    private View mContainer = null;
    private int mDuration = 500;// 动画执行时间
    private float mCenterX = 0; // mCenterX, mCenterY: 中心点
    private float mCenterY = 0;
    private float mDepthZ = 0; // 3D动画深度
    private int mIndex = 0;
    private String accountId = null;           //登录账号的id
    private String projectAccountId = null;         //项目创建者的id
    private ProgressDialog progressDialog = null;
    private int status = 0;
    private BlogAccountModel accountModel = null;
    /**
     * Values of the fromWhere extra; only FROM_SQUARE lets the owner see the delete view.
     */
    public static final int FROM_SQUARE = 0;
    public static final int FROM_TWEET = 1;
    private int fromWhere = FROM_SQUARE;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only one of topicName and topicId is read; when a name is given, topicId stays null
        // until initDetailsData resolves it from the fetched details.
        Intent intent = getIntent();
        if (intent.hasExtra("topicName")) {
            topicName = intent.getStringExtra("topicName");
        } else {
            topicId = intent.getStringExtra("topicId");
        }

        projectAccountId = intent.getStringExtra("accountId");
        // An intent without fromWhere is treated as coming from the square.
        fromWhere = intent.getIntExtra("fromWhere", FROM_SQUARE);
        super.onCreate(savedInstanceState);
        // The list fragment is created here rather than in initViews, because initViews adds the
        // header to it.
        blogListFragment = new ProjectDetailListFragment();
        blogListFragment.setTopicId(topicId);
        return inflater.inflate(R.layout.activity_project_detailed, null);
    }

    @Override
    public void onResume() {
        // Both steps run on every resume, so returning from the description editor or the members
        // screen fetches the details again.
        super.onResume();
        // loadData installs the list at once only when the id is already known; otherwise
        // initDetailsData installs it after resolving the id.
        loadData();
        initDetailsData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Delete first asks for confirmation; confirming shows a cancelable progress dialog and
        // starts the deletion.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog cm = new CommonDialog(ProjectDetailedFragment.this.getActivity());
                cm.showCommonDialog(UITools.getLocaleTextResource(R.string.warm_prompt),
                        getString2(R.string.sure_delete_this_project),
                        new Method.Action1<String>() {
                            @Override
                            public void invoke(String p1) {
                                // The dialog is kept in a field so that the deletion callback can
                                // dismiss it.
                                progressDialog = ProgressDialog.show(getActivity(), null, getString2(R.string.deleteing), true, true);
                                progressDialog.show();
                                deleteProject();
                            }
                        });
            }
        });
    }

    /**
     * Runs the server call on a worker thread, then returns to the UI thread to dismiss the dialog
     * and read the result map. An "s" value of 1 means success: the activity returns RESULT_OK
     * with verification set to 1 and closes. Any other value shows the server's "m" message, or a
     * generic server error when there is none.
     */
    private void deleteProject() {
        new Thread() {
            @Override
            public void run() {
                final HashMap<String, String> delProjectMap = SquareData.deleteProject(topicId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (delProjectMap != null) {
                            if (Integer.parseInt(delProjectMap.get("s")) == 1) {
                                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                                final Intent intent = new Intent();
                                intent.putExtra("verification", 1);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                String message = delProjectMap.get("m");
                                if (message != null) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(),
                                            UITools.getLocaleTextResource(R.string.server_500_contact_your_administrator),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null map counts as a network failure when no connection is found,
                            // and as a server error otherwise.
                            if (NetworkUtil.checkNetwork(getActivity())) {
                                Toast.makeText(getActivity(), R.string.server_500_contact_your_administrator, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.delete_project_failure_check_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private void loadData() {
        // The account model is kept for the project-dynamics screen, and its id is compared with
        // the topic creator's id to decide ownership.
        accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
        accountId = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel().getAccountId();
        // With only a topic name, the list waits for initDetailsData to resolve the id.
        if (!StringUtil.isNullOrWhiteSpace(topicId))
            initListFragment();
    }


    /**
     * Fetches the details on a worker thread, by id when one is known and otherwise by name. A
     * name lookup that succeeds stores the resolved id both here and in the list fragment, so
     * later requests and clicks use it. A failed fetch keeps the previously loaded details, so
     * "load failed" appears only if nothing was ever loaded.
     */
    private void initDetailsData() {
        new Thread() {
            @Override
            public void run() {
                BlogProjectTopicModel tmp = null;
                if (!StringUtil.isNullOrWhiteSpace(topicId)) {
                    tmp = SquareData.detailsData(topicId);
                } else if (!StringUtil.isNullOrWhiteSpace(topicName)) {
                    tmp = SquareData.detailsDataByName(topicName);
                    if (tmp != null) {
                        topicId = tmp.getTopicId();
                        blogListFragment.setTopicId(topicId);
                    }
                }
                if (tmp != null)
                    detailsData = tmp;

                ProjectDetailedFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsData != null) {
                            // The list is installed now as well, because for a topic opened by
                            // name this is the first moment its id is known.
                            initListFragment();
                            updateUIData();
                        } else {
                            Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Fills the header from detailsData. The member count is the size of its blog account list.
     * Only the creator sees the arrow, and sees the delete view as well when they came from the
     * square. A creator who came from elsewhere gets no change to the delete view's visibility.
     */
    private void updateUIData() {
        projectName.setText(detailsData.getTitle());

        // A description equal to the text "null" is shown as empty.
        if (detailsData.getTopicDescription().equals("null"))
            projectDetails.setText("");
        else
            projectDetails.setText(detailsData.getTopicDescription());

        projectMembers.setText(detailsData.getBlogAccount().size() + "");
        if (accountId.equals(detailsData.getAccountInstanceId())) {
            if (fromWhere == FROM_SQUARE)
                deleteView.setVisibility(View.VISIBLE);
            projectRightArrows.setVisibility(View.VISIBLE);
        } else {
            projectRightArrows.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * The back and delete views come from the fragment root, while the project fields come from a
     * separately inflated header that becomes the list's first row.
     */
    @Override
    protected void initViews() {
        super.initViews();
        View header = getActivity().getLayoutInflater().inflate(R.layout.ui_activity_project_detailed, null, false);

        deleteView = rootView.findViewById(R.id.delete_view);
        backView = (ImageView)rootView.findViewById(R.id.back_view);

        myProjectDetailed = (LinearLayout) header.findViewById(R.id.my_project_detailed);
        projectDetails = (TextView) header.findViewById(R.id.act_project_details);
        myProjectDetailed.setOnClickListener(linearLayoutClick);
        projectName = (TextView) header.findViewById(R.id.act_project_name);
        projectMembers = (TextView) header.findViewById(R.id.project_members_num);
        projectInDynamic = (LinearLayout) header.findViewById(R.id.project_in_dynamic);
        projectMembersLlyt = (LinearLayout) header.findViewById(R.id.project_member);
        projectInDynamic.setOnClickListener(linearLayoutClick);
        projectMembersLlyt.setOnClickListener(linearLayoutClick);
        projectRightArrows = (ImageView) header.findViewById(R.id.project_right_arrows);

        // Passing false as the last argument adds the header to the list without making it
        // selectable.
        blogListFragment.addHeaderView(header, null, false);
    }

    /**
     * Points the list at the topic blog endpoint with getBlogByTopicId as the response key, starts
     * a load, and places the list in list_layout. Because this can run from a background callback
     * after the state has been saved, the transaction is committed allowing state loss, which
     * avoids the exception a plain commit would throw.
     */
    protected void initListFragment() {
        String url = "odata/getBlogByTopicId?$format=json";
        blogListFragment.setting(url, "getBlogByTopicId");
        blogListFragment.loadData();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, blogListFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Nothing is updated for addContact; super still receives it.
                case addContact:
                    break;
                case PRI_DET:
                    // The edited description goes into both the header text and the cached
                    // details, so reopening the editor shows the new text.
                    String det = data.getStringExtra("projectDet");
                    projectDetails.setText(det);
                    detailsData.setTopicDescription(det);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes header clicks by view id, and each route shows "load failed" while no details are
     * loaded. The description row opens the editor only for the creator; for anyone else the click
     * does nothing. The dynamics row needs the login account model as well.
     */
    private View.OnClickListener linearLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.my_project_detailed) {
                if (detailsData != null) {
                    if (accountId.equals(detailsData.getAccountInstanceId())) {
                        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDescribeAltersFragment.class);
                        intent.putExtra("projectDet", projectDetails.getText().toString());
                        intent.putExtra("topicId", topicId);
                        intent.putExtra("projectName", projectName.getText().toString());
                        startActivityForResult(intent, PRI_DET);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.project_in_dynamic) {
                // 项目动态，进入项目发布的推送页面
                if (detailsData != null) {
                    if (accountModel != null) {
                        BlogHelper.startTweetProjectActivity(getActivity(), detailsData, accountModel);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.project_member) {
                // 进入成员界面
                if (detailsData == null) {
                    Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The members screen receives the topic id, the login account id and the whole
                // details object.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDetailMembersFragment.class);
                intent.putExtra("prjectId", topicId);
                intent.putExtra("accountId", accountId);
                intent.putExtra("detailsData", detailsData);
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the blog detail screen with an empty blogId.
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent bDetailIntent = NormalFragmentActivity.makeIntent(getActivity(), BlogDetailFragment.class);
            bDetailIntent.putExtra("blogId", "");
            startActivity(bDetailIntent);
        }
    };

}
