/*
 * Shows the detail screen for one app and keeps it in step with background loads. initData reads
 * the app identity from the launching intent, and if a model came with it, setViews draws that
 * model as soon as the view exists. remoteData then fetches the full model on a worker thread and
 * calls setViews again on the UI thread. Each setViews call starts two more worker-thread loads,
 * for screenshots and for the first three comments, and each one hands its result back through
 * runOnUiThread. The description box expands and collapses with a height animation, and the
 * segment control switches between the description pane and the screenshot pane.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.AppBusiness;
import com.quaviro.link.moel.AppCapturePictureModel;
import com.quaviro.link.moel.AppCommentModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.AppCommentListItemView;
import com.quaviro.sled.view.AppFuncView;
import com.quaviro.sled.view.ImageBroswer;
import com.quaviro.sled.view.SegmentView;
import com.quaviro.sled.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppDetailFragment extends CMBaseFragment {

    /**
     * appId and appCode identify the app for AppBusiness.getAppModel; they come from the "appId"
     * and "appCode" extras unless a serialized model was passed, in which case that model's values
     * replace them.
     */
    protected String appId;
    protected String appCode;
    /**
     * Starts as the intent's shortModel, if there is one, and is later replaced by the result of
     * the worker-thread fetch; it stays null until one of these sets it, and setViews does nothing
     * while it is null.
     */
    protected AppModel model;
    protected AppModel shortModel;

    protected View backView;
    protected ScrollView scrollView;
    protected ImageView iconView;
    protected TextView nameView;
    protected RatingBar levelView;
    protected TextView sizeView;
    protected View descriptionLayout;
    protected TextView descriptionView;
    /**
     * Number of lines the description shows when collapsed; with a line height of 20 px the
     * collapsed box is 3 * 20 = 60 px tall.
     */
    protected int maxDescripLine = 3;
    protected View expandView;
    protected HorizontalScrollView captureScrollView;
    protected LinearLayout captureView;
    protected ListView commentListView;
    protected View moreCommentView;
    protected AppFuncView appFuncView;
    protected TextView publishDateView;
    protected TextView verCodeView;

    protected View detailWrapper;
    protected View commentWrapper;

    protected SegmentView segmentView;
    protected View describeContent;
    protected View captureContent;
    protected ImageBroswer imageViewer;

    @Override
    protected void initViews() {
        super.initViews();
        // scrollView and describeContent both look up R.id.content_describe, so they refer to the
        // same view.
        scrollView = (ScrollView) findViewById(R.id.content_describe);
        backView = findViewById(R.id.back_view);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        levelView = (RatingBar) findViewById(R.id.level_view);
        sizeView = (TextView) findViewById(R.id.size_view);
        publishDateView = (TextView) findViewById(R.id.publish_date_view);
        verCodeView = (TextView) findViewById(R.id.ver_code_view);
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionView = (TextView) findViewById(R.id.description_view);
        expandView = findViewById(R.id.expand_view);
        captureScrollView = (HorizontalScrollView) findViewById(R.id.capture_scroll_view);
        captureView = (LinearLayout) findViewById(R.id.capture_view);
        commentListView = (ListView) findViewById(R.id.comment_listview);
        moreCommentView = findViewById(R.id.more_comment_view);
        detailWrapper = findViewById(R.id.detail_wrapper);
        commentWrapper = findViewById(R.id.comment_wrapper);
        segmentView = (SegmentView) findViewById(R.id.segment_view);
        describeContent = findViewById(R.id.content_describe);
        captureContent = findViewById(R.id.content_capture);
        appFuncView = (AppFuncView) findViewById(R.id.app_func_view);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before inflation, so the model from the intent is already set when
        // onViewCreated calls setViews.
        initData();
        return inflater.inflate(R.layout.app_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model passed in the intent is drawn first and remoteData redraws with the fetched
        // one; when no model was passed, setViews returns at once and the screen waits for the
        // fetch.
        setViews();
        remoteData();
        imageViewer = new ImageBroswer(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Searches the whole view tree for every AppFuncView, not only the appFuncView field, so
        // each one refreshes its status when the screen comes back into view.
        List<AppFuncView> list = ViewUtil.findViewsByType(rootView, AppFuncView.class);
        for (AppFuncView appFuncView : list) {
            appFuncView.updateStatus();
        }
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
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            // Lives in this listener instance and starts false, so the first click expands the
            // description.
            boolean isExpand;

            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                // Clearing any running animation first means getHeight returns the current height,
                // even part way through a toggle, and that height becomes the start value.
                descriptionView.clearAnimation();
                final int startValue = descriptionView.getHeight();
                final int durationMillis = 350;
                int endValue;
                int distanceValue;
                if (isExpand) {
                    // The full height is the line height times the number of laid-out lines; for
                    // example, 20 px * 8 lines = 160 px, so from 60 px the distance is +100.
                    endValue = descriptionView.getLineHeight() * descriptionView.getLineCount();
                    distanceValue = endValue - startValue;
                    // Turns the arrow 180 degrees around its centre, and fillAfter keeps it
                    // flipped after the animation ends.
                    RotateAnimation rotate = new RotateAnimation(0, 180,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(durationMillis);
                    rotate.setFillAfter(true);
                    expandView.startAnimation(rotate);
                } else {
                    // Collapsing returns to three lines, so the distance is negative; for example,
                    // 60 - 160 = -100.
                    endValue = descriptionView.getLineHeight() * maxDescripLine;
                    distanceValue = endValue - startValue;
                    RotateAnimation rotate = new RotateAnimation(180, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(durationMillis);
                    rotate.setFillAfter(true);
                    expandView.startAnimation(rotate);
                }

                final int i = distanceValue;

                // Each frame sets the real TextView height to start + distance * interpolatedTime;
                // for example, at 0.5 with start 60 and distance 100 the height is 110. Because it
                // changes the height itself rather than only the drawing, the final height stays
                // after the animation ends.
                Animation animation = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        descriptionView.setHeight((int)(startValue + i * interpolatedTime));
                    }
                };
                animation.setDuration(durationMillis);
                descriptionView.startAnimation(animation);
            }
        });
        moreCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AppMarketFragment.class);
                // Opens AppMarketFragment in a NormalFragmentActivity; the comments are reloaded
                // only when that activity returns RESULT_OK.
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if(resultCode == BaseActivity.RESULT_OK) {
                            bindCommentListView();
                        }
                    }
                });
            }
        });
        segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
            @Override
            public void onChanged(SegmentView view, int index) {
                // Index 0 shows the description pane and 1 shows the screenshot pane; any other
                // index leaves both as they are.
                switch (index) {
                    case 0:
                        describeContent.setVisibility(View.VISIBLE);
                        captureContent.setVisibility(View.GONE);
                        break;
                    case 1:
                        describeContent.setVisibility(View.GONE);
                        captureContent.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    protected void setViews() {
        // Null when the intent carried no model and the remote fetch has not finished yet.
        if(model == null)
            return;
        nameView.setText(model.getName());
        verCodeView.setText(model.getVersionCode());
        // A null, empty or whitespace-only description is replaced by the placeholder string.
        if(StringUtil.isNullOrWhiteSpace(model.getDescription())) {
            descriptionView.setText(getString2(R.string.not_app_describe));
        } else {
            descriptionView.setText(model.getDescription());
        }
        sizeView.setText(Util.FormatFileSize(model.getSize()));
        ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getIcon()), iconView);
        // Fixes the box at the collapsed height; the arrow is shown only when the text has more
        // than three lines, since otherwise there is nothing to expand.
        descriptionView.setHeight(descriptionView.getLineHeight() * maxDescripLine);
        expandView.setVisibility(descriptionView.getLineCount() > maxDescripLine ? View.VISIBLE : View.GONE);
        // Scrolls back to the top after a 500 ms delay, once setting the new content has had time
        // to affect the layout.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 500);
        // setViews can run twice (for the intent model and then for the fetched one), so both
        // loaders run again each time and must replace what they showed before rather than add to
        // it.
        bindCapture();
        bindCommentListView();

        appFuncView.setAppModel(model);
    }

    protected void initData() {
        Intent intent = getIntent();
        // Reads the extras "appId", "appCode" and "model"; a serialized model, when present,
        // overrides the two strings.
        appId = intent.getStringExtra("appId");
        appCode = intent.getStringExtra("appCode");
        shortModel = (AppModel) intent.getSerializableExtra("model");
        if(shortModel != null) {
            appId = shortModel.getAppId();
            appCode = shortModel.getCode();
            model = shortModel;
        }
    }

    protected void remoteData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Network call off the UI thread; the model field is written from this worker
                    // thread.
                    model = AppBusiness.getAppModel(appId, appCode);
                    // When the app is not found, a long toast is shown and the screen keeps
                    // whatever it already shows.
                    if (model == null) {
                        // runs on a worker thread, so the toast is posted through the application
                        CMBaseApplication.Instance.postToast(getString2(R.string.app_not_exist), Toast.LENGTH_LONG);
                    } else {
                        // setViews touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setViews();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure of the fetch is reported to the user as a network problem with a
                    // short toast.
                    e.printStackTrace();
                    CMBaseApplication.Instance.postToast(getString2(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
                }
            }
        }.start();
    }

    protected void bindCapture() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Reads the model as it stands when the thread runs, so it uses whichever
                    // model the latest setViews drew.
                    final String appId = model.getAppId();
                    final List<AppCapturePictureModel> list = AppBusiness.getAppCaptureList(appId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // Clears thumbnails from an earlier bindCapture run so repeated setViews calls
                    // do not duplicate them.
                    captureView.removeAllViews();
                    for (AppCapturePictureModel model : list) {
                        final ImageView imageView = new ImageView(getActivity());
                        // Each thumbnail is 160 x 240 dp converted to pixels; for example, at
                        // density 2.0 it is 320 x 480 px.
                        int w = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 160);
                        int h = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 240);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                        imageView.setLayoutParams(llp);
                        ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getBigImagePath()), imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the viewer only once the image has loaded, that is, when
                                // the drawable is non-null, and hands it a bitmap made from that
                                // drawable.
                                if(imageView.getDrawable() != null) {
                                    imageViewer.showFromTargetView(imageView);
                                    Bitmap bm = GraphicsHelper.drawableToBitmap(imageView.getDrawable());
                                    imageViewer.setBitmap(bm);
                                }
                            }
                        });
                        captureView.addView(imageView);
                    }
                    captureScrollView.setHorizontalScrollBarEnabled(false);
                    captureView.setOnTouchListener(new View.OnTouchListener() {
                        float lastMotionX;
                        float lastMotionY;
                        // The move threshold is five times the system touch slop; with a slop of 8
                        // px a drag must pass 40 px horizontally.
                        int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 5;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final float x = event.getX();
                            final float y = event.getY();
                            switch (event.getAction()) {
                                // ACTION_DOWN stores the start point and returns true to receive
                                // later events; ACTION_MOVE returns true only once the horizontal
                                // distance passes the threshold, and everything else returns
                                // false.
                                case MotionEvent.ACTION_DOWN:
                                    lastMotionX = x;
                                    lastMotionY = y;
                                    return true;
                                case MotionEvent.ACTION_MOVE:
                                    final int xDiff = (int)Math.abs(x - lastMotionX);
                                    if (xDiff > touchSlop) {
                                        return true;
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    protected void bindCommentListView() {
        // Styles the list on the UI thread before the background load starts.
        ViewUtil.initListViewStyle(commentListView);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Asks for three comments; element 0 is read as the comment list, and element
                    // 1 is read as an Integer count that decides whether "more" is shown.
                    final Object[] object = AppBusiness.getAppCommentList(model.getAppId(), 3);
                    final List<AppCommentModel> dataList = (List<AppCommentModel>) object[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    commentListView.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // Caps the visible rows at three even if the list holds more.
                            return Math.min(dataList.size(), 3);
                        }

                        @Override
                        public Object getItem(int position) {
                            return dataList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            AppCommentModel model = dataList.get(position);
                            // AppCommentListItemView.getView receives convertView, so it can reuse
                            // a recycled row when one is passed.
                            return AppCommentListItemView.getView(getActivity(), inflater, convertView, model);
                        }
                    });
                    // "More" appears only when the count is above three; for example, 5 shows it
                    // and 3 hides it.
                    moreCommentView.setVisibility((Integer)object[1] <= 3 ? View.GONE : View.VISIBLE);
                    // Sets the list height from its rows, so it has to follow setAdapter.
                    ViewUtil.setListViewHeightBasedOnChildren(commentListView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
