package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.model.FileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Pages through pictures, one a page, starting at the "currIndex" extra. The pictures come from
 * the list the caller pushed on fileDataStack (DiskApi.getPicBrowserIntent), else from the
 * "fileData" extra. With "deleteEnable", the shown picture can be taken out of that same list,
 * which the caller reads back when the screen closes.
 */
public class ImageBrowserFragment extends CMBaseFragment {
    /** Lists handed over by the callers, the latest on top; each screen takes the top one. */
    public static final Stack<List<FileModel>> fileDataStack = new Stack<>();

    protected List<FileModel> fileData;
    protected ViewPager viewPager;
    protected TextView indexView;
    protected View deleteView;
    protected View backView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FileModel> pushed = fileDataStack.isEmpty() ? null : fileDataStack.pop();
        fileData = pushed;
        if (fileData == null)
            fileData = (List<FileModel>) getActivity().getIntent().getSerializableExtra("fileData");
        if (fileData == null)
            fileData = new ArrayList<>();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_browser_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indexView = (TextView) findViewById(R.id.index_view);
        deleteView = findViewById(R.id.delete_view);
        backView = findViewById(R.id.back_view);
        deleteView.setVisibility(getIntent().getBooleanExtra("deleteEnable", false) ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fileData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                String uri = imageUri(fileData.get(position));
                if (uri != null)
                    ImageLoader.getInstance().displayImage(uri, imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        int index = getIntent().getIntExtra("currIndex", 0);
        if (index > 0 && index < fileData.size())
            viewPager.setCurrentItem(index, false);
        showIndex();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileData.isEmpty())
                    return;
                fileData.remove(viewPager.getCurrentItem());
                setResult(Activity.RESULT_OK);
                if (fileData.isEmpty()) {
                    finish();
                    return;
                }
                viewPager.getAdapter().notifyDataSetChanged();
                showIndex();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
    }

    /** "2/5" for the second of five pictures. */
    protected void showIndex() {
        indexView.setText(fileData.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + fileData.size());
    }

    /** The picture's address for the image loader: its path (a plain path is a local file), else its thumbnail's. */
    protected static String imageUri(FileModel model) {
        String path = !TextUtils.isEmpty(model.getFilePath()) ? model.getFilePath() : model.getThumbPath();
        if (TextUtils.isEmpty(path))
            return null;
        return ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN ? ImageDownloader.Scheme.FILE.wrap(path) : path;
    }
}
