package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of a blog, or of a comment when is_comment_flag is set (extra blog_id_flag): the
 * synced blog labels, those in blog_labels_flag checked; OK saves the checked ones.
 */
public class SettingBlogLabelFragment extends CMBaseFragment {
    protected List<DBlogLabelModel> labels;
    protected ListView listView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_blog_label_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        headBarTitleView.setText(R.string.set_label);
        labels = DBlogLabelModel.getAllBlogLabelModel();
        List<String> names = new ArrayList<>();
        for (DBlogLabelModel label : labels) names.add(label.getName());
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<DBlogLabelModel> chosen = getIntent().getParcelableArrayListExtra("blog_labels_flag");
        for (int i = 0; chosen != null && i < labels.size(); i++)
            for (DBlogLabelModel label : chosen)
                if (label.getId().equals(labels.get(i).getId())) listView.setItemChecked(i, true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        findViewById(R.id.ok_view).setOnClickListener(v -> save());
    }

    protected void save() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++)
            if (listView.isItemChecked(i)) ids.add(labels.get(i).getId());
        String id = getIntent().getStringExtra("blog_id_flag");
        String labelIds = TextUtils.join(",", ids);
        Observable<Object> call = getIntent().getBooleanExtra("is_comment_flag", false)
                ? BlogServiceV1.Instance.setCcommentLabel(id, labelIds) : BlogServiceV1.Instance.setLabel(id, labelIds);
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> finish(), e ->
                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.request_failed_try_again), Toast.LENGTH_SHORT).show());
    }
}
