/*
 * Shows either the user's projects or the hot topics in a list, and lets the user browse them or
 * pick one to hand back to the caller. The intent extras read in onViewCreated decide the list
 * kind, and whether a row click returns a result (picker mode) or opens a detail screen. Loads run
 * on plain background threads that fetch through SquareData and post back with runOnUiThread,
 * where listTop is rebuilt and the adapter notified. The search bar replaces listTop with search
 * hits the same way. Creating a project runs from the name dialog to the contact selector, then
 * through onActivityResult to addProject and a reload.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.SquareData;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SeldTipView;
import com.quaviro.sled.view.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MicroblogProjectTopicListFragment extends CMBaseFragment {
    private ListView projectListView;
    /**
     * Intent extra carrying FROM_TWEET or FROM_SQUARE; it is read into mFromType and put back into
     * the result intents.
     */
    public static final String FROM_TYPE_FLAG = "from_type_flag";
    /**
     * Values of the "from" extra held in fromWhere: FROM_CLICK makes a row click return the item
     * as a result, and any other value opens a detail screen instead. FROM_TWEET and FROM_SQUARE
     * reuse the numbers 1 and 0 but belong to FROM_TYPE_FLAG.
     */
    public static final int FROM_CLICK = 1;
    public static final int FROM_INPUT = 0;
    public static final int FROM_TWEET = 1;
    public static final int FROM_SQUARE = 0;
    /**
     * Values of the "type" extra held in listType; with any other value (the default is -1) the
     * adapter reports zero rows.
     */
    public static final int LIST_TYPE_PROJECT = 0;
    public static final int LIST_TYPE_TOPIC = 1;
    private SearchBarView searchBarView;
    private ImageView backView;
    private TextView titleView;
    private String pname;
    private int listType = -1;
    private int fromWhere = 0;
    private ImageView addView;
    private String newTitle = null;
    /**
     * Rows on screen; the adapter and every click handler index it by list position, so it is
     * changed only on the UI thread and followed by notifyDataSetChanged.
     */
    private List<BlogProjectTopicModel> listTop = new ArrayList<BlogProjectTopicModel>();
    /**
     * Request code for the local project editor; 0x102 is 258.
     */
    public static final int LOCAL_PRO_ALERT = 0x102;
    /**
     * Request code for the project detail screen opened from a row; its result triggers a reload.
     */
    public static final int PRIJECT_DETALED_CALLBACK = 260;
    /** The members of a new project (its name is newTitle) come back under this request. */
    public static final int ADD_PROJECT_MEMBERS = 2;
    /**
     * Project handed in by the caller. While its topic id is null it counts as a local project:
     * loadTopicData puts it first, back and onBackPressed return it, and every edit button opens
     * it in the local editor.
     */
    private BlogProjectTopicModel blogProjectTopicModel = null;
    private String accountInstanceId = null;
    private BlogAccountModel currentAccountModel = null;
    /**
     * Last list fetched by setHotData; it is written on a worker thread and read in the posted
     * Runnable.
     */
    private List<BlogProjectTopicModel> result = null;
    private SeldTipView seldTipView;
    private ProjectBaseAdapter projectBaseAdapter;
    /**
     * The "verification" value returned by the project detail screen; when it is 1, back() in
     * input mode finishes with RESULT_OK instead of RESULT_CANCELED.
     */
    private int deletePirVerification = 0;
    private boolean mIsAdmin = true;
    /**
     * Echoed back under FROM_TYPE_FLAG in results; it defaults to FROM_TWEET when the extra is
     * missing.
     */
    public int mFromType = FROM_TWEET;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_microblog_my_project, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing extras give type -1, which shows no rows, and from 0, which is FROM_INPUT
        // (browse mode).
        Intent intent = getIntent();
        mFromType = intent.getIntExtra(FROM_TYPE_FLAG, FROM_TWEET);
        pname = intent.getStringExtra("pname");
        listType = intent.getIntExtra("type", -1);
        fromWhere = intent.getIntExtra("from", 0);
        blogProjectTopicModel = (BlogProjectTopicModel) intent.getSerializableExtra("projectTopicModel");
        if( listType == LIST_TYPE_TOPIC){
            addView.setVisibility(View.GONE);
        }
        if(mIsAdmin){
            addView.setVisibility(View.VISIBLE);
        }
        setData();
    }

    /**
     * Falls back to the localized hot-topic title only for topic lists with no name, so a project
     * list with no name gets an empty title. It caches the login account, whose id the adapter
     * compares with each project's owner, then starts the first load.
     */
    private void setData() {
        String title = pname;
        if (TextUtils.isEmpty(title) && listType == LIST_TYPE_TOPIC) {
            title = UITools.getLocaleTextResource(R.string.str_microblog_hot_topic);
        }
        titleView.setText(title);
        currentAccountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
        accountInstanceId = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel().getAccountId();

        setHotData();
    }

    /**
     * Fetches the whole list again off the UI thread: hot topics for a topic list, the user's
     * projects otherwise. On failure (null) the loader is hidden and a load_failed toast is shown,
     * leaving listTop as it was. On success loadTopicData rebuilds listTop before the loader is
     * hidden. It also serves as the reload after a new project is saved or a detail screen
     * returns.
     */
    private void setHotData() {
        showLoader();
        new Thread() {
            @Override
            public void run() {
                if (listType == LIST_TYPE_TOPIC) {
                    result = SquareData.hotTopic();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                hideLoader();
                                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.load_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            loadTopicData();
                            hideLoader();
                        }
                    });
                } else {
                    result = SquareData.myProjectData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                hideLoader();
                                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.load_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            loadTopicData();
                            hideLoader();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Swaps the list for the loading tip, and hideLoader does the reverse. setHotData and
     * addProject hide it again on both success and failure.
     */
    private void showLoader() {
        seldTipView.setVisibility(View.VISIBLE);
        projectListView.setVisibility(View.GONE);
    }

    private void hideLoader() {
        seldTipView.setVisibility(View.GONE);
        projectListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) rootView.findViewById(R.id.head_bar_title_view);
        projectListView = (ListView) rootView.findViewById(R.id.project_list_view);//热门项目ListView
        searchBarView = (SearchBarView) rootView.findViewById(R.id.square_search_bar_view);//搜索
        backView = (ImageView) rootView.findViewById(R.id.back_view);//返回图标
        addView = (ImageView) rootView.findViewById(R.id.add_view);//添加图标

        // The adapter is attached before any data; it reads listTop and listType live, so it shows
        // zero rows until a load fills listTop.
        ViewUtil.initListViewStyle(projectListView);
        projectBaseAdapter = new ProjectBaseAdapter();
        projectListView.setAdapter(projectBaseAdapter);
        seldTipView = (SeldTipView) rootView.findViewById(R.id.upload);
    }

    /**
     * Starts from RESULT_CANCELED carrying mFromType, then overrides it in two cases. In input
     * mode it does so when the detail screen reported verification 1. In the other mode it does so
     * when the passed-in project is still local, which is then returned under projectTopicModel.
     * Every path finishes.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra(FROM_TYPE_FLAG, mFromType);
        setResult(Activity.RESULT_CANCELED, intent);
        if (fromWhere == FROM_INPUT) {
            if (deletePirVerification == 1) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else {
            if (blogProjectTopicModel != null && blogProjectTopicModel.getTopicId() == null) {
                intent.putExtra("projectTopicModel", blogProjectTopicModel);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Returns a still-local passed-in project with RESULT_OK; in any other case the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (blogProjectTopicModel != null && blogProjectTopicModel.getTopicId() == null) {
            Intent intent = new Intent();
            intent.putExtra("projectTopicModel", blogProjectTopicModel);
            setResult(Activity.RESULT_OK, intent);
            intent.putExtra(FROM_TYPE_FLAG, mFromType);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//判断数据更新否
                back();
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//新增#专题
                // For project lists the add button starts creating a project; for topic lists it
                // returns the bare "##" as the topic text and closes.
                if (listType == LIST_TYPE_PROJECT) {
                    // a new project: its name, then its members (addProject)
                    new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.short_project), true, null, null, new Method.Action1<String>() {
                        @Override
                        public void invoke(String name) {
                            // newTitle is stored before the selector opens because addProject
                            // reads it when the members come back.
                            newTitle = name;
                            ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(getActivity(), ADD_PROJECT_MEMBERS,
                                    getString2(R.string.select_project_participants), 1, null);
                        }
                    });
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("topic", "##");
                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        //搜索条件
        searchBarView.addTextChangedListener(new TextWatcher() {
            // Last non-empty query sent to loadSearchData.
            String lastWhereValue = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change starts its own search, so typing "ab" searches "a" and
                // then "ab". Clearing the box does not reload, so the last hits stay on screen.
                String newWhereValue = s.toString();
                if (!newWhereValue.equals("") && !newWhereValue.equals(null)) {
                    lastWhereValue = newWhereValue;
                    loadSearchData(lastWhereValue);
                } else {
                    System.out.println("newWhereValue===" + newWhereValue);
                }
            }
        });

        //ListView的item监听事件或者项目、专题历史记录点击事件
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picker mode: the tapped row goes back to the caller and the screen closes.
                if (fromWhere == FROM_CLICK) {
                    Intent intent = new Intent();
                    if (listType == LIST_TYPE_PROJECT) {//listType=0 项目/listType=1 专题
                        // is_new is true only when the caller passed a local project (no topic
                        // id), whichever row is tapped.
                        if (blogProjectTopicModel != null) {
                            if (blogProjectTopicModel.getTopicId() == null) {
                                intent.putExtra("projectTopicModel", (Serializable) listTop.get(position));
                                intent.putExtra("is_new", true);
                                setResult(Activity.RESULT_OK, intent);
                                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                                finish();
                            } else {
                                intent.putExtra("projectTopicModel", (Serializable) listTop.get(position));
                                intent.putExtra("is_new", false);
                                setResult(Activity.RESULT_OK, intent);
                                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                                finish();
                            }
                        } else {
                            System.out.println(listTop.get(position).getTitle());
                            intent.putExtra("projectTopicModel", (Serializable) listTop.get(position));
                            intent.putExtra("is_new", false);
                            setResult(Activity.RESULT_OK, intent);
                            intent.putExtra(FROM_TYPE_FLAG, mFromType);
                            finish();
                        }
                    } else if (listType == LIST_TYPE_TOPIC) {
                        // Topic picks return only the title string, without the # marks the rows
                        // display.
                        intent.putExtra("topic", listTop.get(position).getTitle());
                        setResult(Activity.RESULT_OK, intent);
                        intent.putExtra(FROM_TYPE_FLAG, mFromType);
                    }
                    finish();
                }
                //热门专题(动态)
                else if (listType == LIST_TYPE_TOPIC) {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogTopicListFragment.class);
                    intent.putExtra("topicTitle", listTop.get(position).getTitle());
                    startActivity(intent);
                }
                //热门项目
                else {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDetailedFragment.class);
                    intent.putExtra("topicId", listTop.get(position).getTopicId());
                    intent.putExtra("accountId", listTop.get(position).getAccountInstanceId());
                    intent.putExtra("fromWhere", 0);
                    startActivityForResult(intent, PRIJECT_DETALED_CALLBACK);
                }
            }
        });

    }

    //热门项目/专题适配器
    private class ProjectBaseAdapter extends BGAdapter {
        /**
         * Both list kinds show every entry in listTop, and an unknown listType shows nothing.
         */
        @Override
        public int getCount() {
            if (listType == LIST_TYPE_PROJECT) {//listType=0 项目/listType=1 专题
                return listTop.size();
            } else if (listType == LIST_TYPE_TOPIC) {
                return listTop.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (listType == LIST_TYPE_PROJECT) {
                return position;
            } else if (listType == LIST_TYPE_TOPIC) {
                return position;
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getPaddingLeftDip() {
            return 10;
        }

        /**
         * Reuses row views through ViewHolder tags. Topic rows show the title as "#title#" and
         * never show the edit button. In picker mode, project rows show the edit button only for a
         * project with no owner id (local) or one owned by the logged-in account. For example, an
         * owner equal to accountInstanceId shows the button and any other owner hides it. In
         * browse mode the button stays hidden.
         */
        @Override
        public View getView2(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_mb_my_project_list_item, parent, false);
                holder.proTitle = (TextView) convertView.findViewById(R.id.pro_title);
                holder.projectCompile = (Button) convertView.findViewById(R.id.project_compile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BlogProjectTopicModel modle = listTop.get(position);
            if (listType == LIST_TYPE_TOPIC) {
                holder.proTitle.setText("#" + modle.getTitle() + "#");
                holder.projectCompile.setVisibility(View.GONE);
            } else if (listType == LIST_TYPE_PROJECT) {
                if (fromWhere == FROM_CLICK) {
                    if (modle.getAccountInstanceId() == null) {
                        holder.projectCompile.setVisibility(View.VISIBLE);
                    } else {
                        if (accountInstanceId.equals(modle.getAccountInstanceId())) {
                            holder.projectCompile.setVisibility(View.VISIBLE);
                        } else {
                            holder.projectCompile.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.projectCompile.setVisibility(View.GONE);
                }
                BlogProjectTopicModel topicmodle = listTop.get(position);
                holder.proTitle.setText(topicmodle.getTitle());
            }
            // The tag is reset to the current position on every bind, because a recycled row would
            // otherwise keep the position it was first built for.
            holder.projectCompile.setOnClickListener(projectCompileClick);
            holder.projectCompile.setTag(position);
            return convertView;
        }
    }

    private class ViewHolder {
        TextView proTitle; //热门项目标题
        Button projectCompile;//热门项目编辑图标
    }

    /**
     * While the passed-in project is local, any row's edit button opens that same local project in
     * LocalProjectDetailedFragment, started on the activity with LOCAL_PRO_ALERT. Otherwise it
     * opens the tapped row's project detail with fromWhere 1 and expects no result.
     */
    public View.OnClickListener projectCompileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//项目编辑弹出框
            if (blogProjectTopicModel != null && blogProjectTopicModel.getTopicId() == null) {
                Intent intentProDetailed = NormalFragmentActivity.makeIntent(getActivity(), LocalProjectDetailedFragment.class);
                intentProDetailed.putExtra("projectTopicModel", blogProjectTopicModel);
                getActivity().startActivityForResult(intentProDetailed, LOCAL_PRO_ALERT);
            } else {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDetailedFragment.class);
                int position = (int) v.getTag();
                intent.putExtra("topicId", listTop.get(position).getTopicId());
                intent.putExtra("accountId", listTop.get(position).getAccountInstanceId());
                intent.putExtra("fromWhere", 1);
                startActivity(intent);
            }

        }
    };

    /**
     * Builds a one-item member list holding the logged-in account's id; currentAccountModel is set
     * in setData, so it needs setData to have run.
     */
    private ArrayList<String> addDefaultMember() {
        ArrayList<String> project = new ArrayList<String>();
        project.add(currentAccountModel.getAccountId());
        return project;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled selector or editor changes nothing.
        // The member id list is built for every code, but only code 1 and ADD_PROJECT_MEMBERS use
        // it.
        if (resultCode == Activity.RESULT_OK) {
            // the contact selector's "user": the people chosen, whose ids are the members
            ArrayList<String> blogAccountList = new ArrayList<String>();
            if (data != null && data.hasExtra("user")) {
                for (SelectorModel user : (ArrayList<SelectorModel>) data.getSerializableExtra("user")) blogAccountList.add(user.getId());
            }
            // Code 1 returns a new project built locally from newTitle and the chosen members
            // without saving it, marked is_new.
            if (requestCode == 1) {
                BlogProjectTopicModel blogProjectTopicModel = new BlogProjectTopicModel();
                blogProjectTopicModel.setTitle(newTitle);
                blogProjectTopicModel.setBlogAccount(blogAccountList);
                Intent intent = new Intent();
                intent.putExtra("is_new", true);
                intent.putExtra("projectTopicModel", blogProjectTopicModel);
                setResult(Activity.RESULT_OK, intent);
                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                finish();
            } else if (requestCode == LOCAL_PRO_ALERT) {
                // The editor's copy replaces the passed-in project, and the list is rebuilt from
                // the last fetched result, so a project that is still local reappears first.
                blogProjectTopicModel = (BlogProjectTopicModel) data.getSerializableExtra("projectTopicModel");
                loadTopicData();
                data.putExtra("is_new", true);
            } else if (requestCode == PRIJECT_DETALED_CALLBACK) {
                // The value is kept for back(), then the list is fetched again so that changes
                // made on the detail screen show.
                deletePirVerification = data.getIntExtra("verification", 0);
                setHotData();
            } else if (requestCode == ADD_PROJECT_MEMBERS) {
                // Saves the project named newTitle on the server with the chosen members.
                addProject(blogAccountList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends newTitle and the member ids from a worker thread, and SquareData.addProject returns a
     * code. A code of 0 shows success and reloads the list, 6 reports that the project exists, and
     * any other value shows a network error. The loader is hidden first in every case.
     */
    private void addProject(final ArrayList<String> blogAccountList) {
        showLoader();
        new Thread() {
            @Override
            public void run() {
                final int verification = SquareData.addProject(newTitle, blogAccountList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MicroblogProjectTopicListFragment.this.hideLoader();
                        if (verification == 0) {
                            Toast.makeText(getActivity(), R.string.add_the_project_success, Toast.LENGTH_SHORT).show();
                            setHotData();
                        } else if (verification == 6) {
                            Toast.makeText(getActivity(), R.string.send_failure_project_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Rebuilds listTop from result with a still-local passed-in project in front. For example, a
     * local project plus three fetched ones gives four rows, with the local one at position 0. It
     * reads result, so it runs only after a successful fetch.
     */
    private void loadTopicData() {
        listTop.clear();
        if (blogProjectTopicModel != null && blogProjectTopicModel.getTopicId() == null) {
            listTop.add(blogProjectTopicModel);
        }
        listTop.addAll(result);
        projectBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the rows with search hits only; unlike loadTopicData it does not add the local
     * project.
     */
    private void loadSearchDataData(List<BlogProjectTopicModel> result) {
        listTop.clear();
        listTop.addAll(result);
        projectBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Searches by query, list kind and mode on a worker thread, and unlike setHotData it never
     * shows the loader. A null result hides the loader and shows load_failed. Searches are not
     * cancelled, so overlapping ones each replace listTop when their response arrives.
     */
    private void loadSearchData(final String lastWhereValue) {
        new Thread() {
            @Override
            public void run() {
                final List<BlogProjectTopicModel> result = SquareData.hotSearch(lastWhereValue, listType, fromWhere);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            hideLoader();
                            Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        loadSearchDataData(result);
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Runs back() so the result is set and the screen finishes, then returns whatever the base
        // class decides.
        back();
        return super.onBackPressedIntercept();
    }
}
