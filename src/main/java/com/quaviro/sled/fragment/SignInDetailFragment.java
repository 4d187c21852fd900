/*
 * Shows one sign-in record taken from the hosting intent's "model" extra: its address, receivers,
 * description, attached images and a map marker at the recorded coordinates. onCreateView2 reads
 * the model before inflating the layout. initViews then looks up the views and calls setViews,
 * which fills the text, rebuilds the image strip through initResLayout, schedules the map marker
 * and caps the height of the scroll area. The map view's resume, pause, destroy and instance-state
 * handling are driven from the matching fragment callbacks. Tapping an image opens a picture
 * viewer given index-aligned lists of full URLs, thumbnails and group ids.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.business.SignInBusiness;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BDLocationView;
import com.quaviro.sled.view.SignInItemView;
import com.quaviro.sled.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInDetailFragment extends CMBaseFragment
{
    protected View backView;
    protected View headBarLayout;
    protected View scrollView;

    /**
     * Map view whose lifecycle calls are forwarded from this fragment's onResume, onPause,
     * onDestroy and state callbacks.
     */
    protected BDLocationView locationSelector;

    protected View addressLayout;
    protected TextView addressView;
    protected View receiverLayout;
    protected TextView receiverView;
    protected View descriptionLayout;
    protected TextView descriptionView;
    protected ViewGroup resLayout;
    protected boolean isItemLayoutExpand = false;
    protected int itemHeight;

    /**
     * Record being displayed; initData sets it before any view exists, and setViews and
     * initResLayout read it.
     */
    protected DSignInModel signInModel;

    public SignInDetailFragment(){

        super();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model has to be read first, because setViews, reached through initViews,
        // dereferences it on every path.
        initData();
        return  inflater.inflate(R.layout.signin_detail_activity, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationSelector.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        locationSelector.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view is torn down before the superclass destroy runs.
        locationSelector.destory();
        super.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Map state is saved only while the inherited isActive flag is set; restore below uses the
        // same guard.
        if (isActive)
            locationSelector.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (isActive)
            locationSelector.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    protected void initData(){
        // The sign-in list puts the tapped DSignInModel under this same "model" key.
        signInModel = (DSignInModel)getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        headBarLayout = findViewById(R.id.head_bar_layout);
        scrollView = findViewById(R.id.scroll_view);

        locationSelector = (BDLocationView)findViewById(R.id.location_selector);

        addressLayout = findViewById(R.id.address_layout);
        addressView = (TextView)findViewById(R.id.address_view);

        receiverLayout = findViewById(R.id.receiver_layout);
        receiverView = (TextView)findViewById(R.id.receiver_view);

        descriptionLayout = findViewById(R.id.description_layout);
        descriptionView = (TextView)findViewById(R.id.description_view);

        resLayout = (ViewGroup)findViewById(R.id.res_layout);

        // setViews writes to every view looked up above, so it must run after all of them are
        // found.
        setViews();
    }

    protected void setViews(){
        addressView.setText(signInModel.getAddress());
        // A null or empty description hides the text view; otherwise the text is passed through
        // ExpressionsFactory before display.
        if(TextUtils.isEmpty(signInModel.getDescription())){
            descriptionView.setVisibility(View.GONE);
        }else{
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(signInModel.getDescription()));
        }
        // A public record shows the localized all-people text; otherwise a stored receiver-name
        // string is used, and ids are resolved only when that string is empty.
        if(signInModel.isPublic()){
            receiverView.setText(UITools.getLocaleTextResource(R.string.all_people_visible));
        }else{
            if(!TextUtils.isEmpty(signInModel.getCheckinReceiversName())){
                receiverView.setText(signInModel.getCheckinReceiversName());
            }else {
                try {
                    // The receivers value is parsed as a JSON array of id strings, and each id is
                    // tried first as a user and then as a group. With three ids (one user, one
                    // group, one unknown), two names are joined with the "," separator and the
                    // unknown id is skipped.
                    JSONArray userIdArray = new JSONArray(signInModel.getCheckinReceivers());
                    ArrayList<String> nameList = new ArrayList<>();
                    int len = userIdArray.length();
                    for (int i = 0; i < len; i++) {
                        String id = userIdArray.getString(i);
                        DUserModel userModel = DUserModel.getUserById(id);
                        if (userModel != null) {
                            nameList.add(userModel.getName());
                        } else {
                            DGroupModel groupModel = DGroupModel.getById(id);
                            if (groupModel != null) {
                                nameList.add(groupModel.getName());
                            }
                        }
                    }
                    String text = ArrayUtil.join(nameList, ",");
                    receiverView.setText(text);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // This runs before the visibility check below because it decides whether resLayout is
        // shown.
        initResLayout();

        // The marker is added after a 200 ms delay. Latitude and longitude are stored as strings
        // and are parsed inside the runnable.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // LocationInfo is an inner class of BDLocationView, so it is created through the
                // selector instance.
                BDLocationView.LocationInfo locationInfo = locationSelector.new LocationInfo();
                locationInfo.setLocation(Double.parseDouble(signInModel.getLatitude()), Double.parseDouble(signInModel.getLongitude()));
                locationInfo.setAddress(signInModel.getAddress());
                locationSelector.addCurrentLocationView(locationInfo);
            }
        }, 200);

        // The description row is hidden only when both the image strip and the description text
        // are hidden.
        if(resLayout.getVisibility() != View.VISIBLE && descriptionView.getVisibility() != View.VISIBLE)
            descriptionLayout.setVisibility(View.GONE);

        ViewUtil.setItemStyle(new View[]{addressLayout, receiverLayout, descriptionLayout}, ViewUtil.BG_RES2, true);

        // Passing 0 for both specs means UNSPECIFIED, which gives the head bar a measured height
        // before it has been laid out.
        headBarLayout.measure(0,0);
        int mapMinHeight = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 160);
        // Largest height the scroll area may take while leaving at least 160 dp for the map. For
        // example, a 1920 px display with a 72 px status bar, a 144 px head bar and 160 dp = 480
        // px at density 3 gives 1920 - 72 - 144 - 480 = 1224 px.
        final int maxScrollView = UnitConverter.getDisplayHeight(getActivity()) - UnitConverter.getStatuBarHeight(getActivity()) - headBarLayout.getMeasuredHeight() - mapMinHeight;

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is checked only
                // once, after the first layout pass.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The area is only ever shrunk; one already shorter than the limit keeps its own
                // height. The cast requires the scroll view's parent to be a RelativeLayout.
                if (scrollView.getHeight() > maxScrollView) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
                    rlp.height = maxScrollView;
                    scrollView.setLayoutParams(rlp);
                }
            }
        });
    }

    /**
     * Clears and hides the image strip, then builds one ImageView per element of the images JSON
     * array; each element must have "url" and may have "thumb".
     */
    protected void initResLayout(){
        resLayout.removeAllViews();
        resLayout.setVisibility(View.GONE);
        try {
            final JSONArray imageArray = new JSONArray(signInModel.getImages());
            // An empty array returns here with the strip left hidden.
            if (imageArray.length() == 0)
                return;
            final ArrayList<String> urls = new ArrayList<>();
            final ArrayList<String> thumbs = new ArrayList<>();
            final ArrayList<String> groupIds = new ArrayList<>();

            int len = imageArray.length();
            for(int i=0;i<len;i++) {
                JSONObject imageObject = imageArray.getJSONObject(i);
                urls.add(imageObject.getString("url"));
                // A missing thumb falls back to the full URL. Every image gets the same public
                // disk group id, so the three lists stay the same length and index-aligned for the
                // viewer.
                thumbs.add(imageObject.optString("thumb", urls.get(i)));
                groupIds.add(CommonStatic.getDiskPublicGroupId());
            }
            // A missing "url" throws into the catch before this line, so the strip stays hidden.
            resLayout.setVisibility(View.VISIBLE);

            // A single image gets the same square tile as in the multi-image case, plus the
            // SignInBusiness maximum width and height bounds.
            if (imageArray.length() == 1){
                JSONObject imageObject = imageArray.getJSONObject(0);

                final ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setBackgroundColor(0xFFD9D9D9);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setLayoutParams(new ViewGroup.LayoutParams(SignInItemView.IMAGE_SIZE, SignInItemView.IMAGE_SIZE));


                imageView.setMaxWidth(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_WIDTH);
                imageView.setMaxHeight(SignInBusiness.SIGNIN_IMAGE_MAX_IMAGE_HEIGHT);
                resLayout.addView(imageView);
                // The thumbnail is loaded first. If loading fails for the URI this listener last
                // started, the full URL is loaded into the same view, with no further fallback.
                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(imageObject.optString("thumb", urls.get(0))), imageView, null, new EmptyImageLoadingListener(){
                    String lastImageUri;
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        lastImageUri = imageUri;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        if(imageUri.equals(lastImageUri))
                            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(urls.get(0)), imageView);
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer opens at index 0 and receives the full lists.
                        ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(getActivity(), null, 0, urls, thumbs, groupIds, false);
                    }
                });
            } else {
                // With two or more images, each gets a fixed IMAGE_SIZE square tile with no
                // maximum bounds.
                int len2 = imageArray.length();
                for (int i = 0;i < len2; i++) {
                    JSONObject imageObject = imageArray.getJSONObject(i);

                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setAdjustViewBounds(true);
                    imageView.setBackgroundColor(0xFFD9D9D9);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    imageView.setLayoutParams(new ViewGroup.LayoutParams(SignInItemView.IMAGE_SIZE, SignInItemView.IMAGE_SIZE));
                    resLayout.addView(imageView);

                    // Each tile's fallback load and click handler capture their own index through
                    // this copy.
                    final int finalI = i;
                    ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(imageObject.optString("thumb", urls.get(finalI))), imageView, new EmptyImageLoadingListener(){
                        String lastImageUri;
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            lastImageUri = imageUri;
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if(imageUri.equals(lastImageUri))
                                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(urls.get(finalI)), imageView);
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer opens at the tapped tile's position within the same
                            // shared lists.
                            ModuleApiManager.getMicroblogApi().startMicroblogPictureActivity(getActivity(), null, finalI, urls, thumbs, groupIds, false);
                        }
                    });
                }
            }
        } catch (Exception e) {

            // Parse or setup failures are only logged; tiles added before the failure stay in the
            // strip.
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the host through the inherited finish().
                finish();
            }
        });
    }
}
