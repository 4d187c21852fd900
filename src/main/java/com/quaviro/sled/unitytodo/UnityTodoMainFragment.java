package com.quaviro.sled.unitytodo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The unified to-do screen ([UnityTodo] action): a tab for each kind of UnityTodoType (to-do,
 * to-read, handled, and to-deal in the glinkmtr variant), each showing its paged list with the
 * count in the tab. The lists share one filter: the title keyword of the search bar and the source
 * system picked on UnitySourceSystemFilterFragment (the option of the head bar).
 */
public class UnityTodoMainFragment extends CMBaseFragment {
    protected List<Integer> types;
    protected List<TextView> tabViews = new ArrayList<>();
    protected List<BaseUnityListView> listViews = new ArrayList<>();
    protected int current = -1;
    protected UnityFilterModel filterModel = new UnityFilterModel();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unity_todo_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (TextUtils.isEmpty(headBarTitleView.getText()))
            headBarTitleView.setText(R.string.gtasks);
        ((TextView) findViewById(R.id.option_view)).setText(R.string.unity_todo_source);
        LinearLayout tabLayout = findViewById(R.id.tab_layout);
        FrameLayout contentLayout = findViewById(R.id.content_layout);
        types = UnityTodoType.getTodoTypes();
        for (int i = 0; i < types.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setText(UnityTodoType.getTypeName(types.get(i)));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews.add(tab);

            BaseUnityListView listView = UnityTodoType.getUnitTodoListView(getContext(), types.get(i));
            listView.setUnityFilterModel(filterModel);
            listView.setListener(new BaseUnityListView.TodoListViewListener() {
                @Override
                public void onItemRemoved(UnityTodoModel item) {
                }

                @Override
                public void onCountLoaded(int count) {
                    tabViews.get(index).setText(UnityTodoType.getTypeName(types.get(index)) + " (" + count + ")");
                }
            });
            listView.setVisibility(View.GONE);
            contentLayout.addView(listView, new FrameLayout.LayoutParams(-1, -1));
            listViews.add(listView);
        }
        select(0);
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
        findViewById(R.id.option_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), UnitySourceSystemFilterFragment.class);
                intent.putExtra("value", filterModel.getSourceSystem());
                startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(getBaseActivity()) {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            filterModel.setSourceSystem((SourceSystem) data.getSerializableExtra("value"));
                            reloadAll();
                        }
                    }
                });
            }
        });
        ((SearchBarView) findViewById(R.id.search_bar_view)).setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String word) {
                filterModel.setKeyword(TextUtils.isEmpty(word) ? null : word.trim());
                reloadAll();
                return true;
            }
        });
    }

    /** Shows the list of the tab; a list loads its first page when first shown. */
    protected void select(int index) {
        if (index == current)
            return;
        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabViews.get(i).setTextColor(i == index ? Color.rgb(42, 141, 224) : Color.DKGRAY);
        }
        current = index;
    }

    protected void reloadAll() {
        for (BaseUnityListView listView : listViews)
            listView.reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A to-do opened from a list may have been handled meanwhile: the list asks for its status.
        if (current >= 0)
            listViews.get(current).onResume();
    }
}
