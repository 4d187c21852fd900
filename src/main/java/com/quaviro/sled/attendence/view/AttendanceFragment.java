/*
 * Runs a map-based punch-in screen that reads the current position from a BDLocationView, loads
 * the user's attendance tasks in the background and draws each task's allowed area as a circle on
 * the map. Location callbacks store the position in curLocationInfo and copy it into the latitude,
 * longitude and address fields. TaskAsync fills mTaskData, which both markCricle and the OK
 * button's range check read. The OK button starts SendAttendanceAsync only once a location and at
 * least one task are known and the user is inside some task's radius; that task uploads the images
 * on its worker thread and then sends the record. Contact pickers and a rich-text remark editor
 * return results that rewrite the check-in, message and remark fields.
 */
package com.quaviro.sled.attendence.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.RichActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.AtteandanceTaskBean;
import com.quaviro.sled.bean.AttendanceDataWrapper;
import com.quaviro.sled.bean.SubmitAttendanceBean;
import com.quaviro.sled.business.AttendanceBusiness;
import com.quaviro.sled.business.ContactModelHelper;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionsDispatcherUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.AbstractFileFieldView;
import com.quaviro.sled.view.BDLocationView;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.CommonDialogSingle;
import com.quaviro.sled.view.FileUploadDialog;
import com.quaviro.sled.view.FileUploadView;
import com.quaviro.sled.view.ImagesFieldView;
import com.quaviro.sled.view.ProgressDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AttendanceFragment extends CMBaseFragment {
    private final static String TAG = "AttendanceFragment";
    protected final static int QC_REMARK = 1;
    protected boolean isExpandInfoLayout = false;
    protected int mTalkWithType;
    /**
     * Task list from the last successful TaskAsync load; it stays null until then, so the OK
     * button and markCricle both treat null and empty as "no tasks yet".
     */
    private List<AtteandanceTaskBean.Task> mTaskData = null;
    /**
     * Created lazily on the first checkPermission call and reused afterwards, so repeated resumes
     * do not build new RxPermissions instances.
     */
    private RxPermissions rxPermissions;
    /**
     * Set only inside the checkPermission callback once the grant arrives; onResume queries the
     * system directly instead of reading this flag.
     */
    private boolean isPermissionGranted;
    /**
     * Denial dialog kept in a field so checkPermission can skip a new request while it is showing
     * and dismiss it when the next result arrives.
     */
    private CommonDialog2 commonDialog2;

    // 当前参数
    protected BDLocationView.LocationInfo curLocationInfo;
    /**
     * Copies of curLocationInfo made in setLocation; SendAttendanceAsync reads these fields on its
     * worker thread when it submits the record.
     */
    protected double latitude;
    protected double longitude;
    protected String address;
    /**
     * Current picker selections; each pair is replaced as a whole by setCheckin or setMessage and
     * passed back as the preselection when its picker reopens.
     */
    protected ArrayList<SelectorModel> messageUserList;
    protected ArrayList<String> messageGroupList;
    protected ArrayList<SelectorModel> checkInUserList;
    protected ArrayList<String> checkInGroupList;
    protected boolean gotoListAfterSendSuccess;
    protected static String fromGroupId;

    /**
     * Writes a static field, so the value is shared by every instance of this fragment.
     */
    public static void setFromGroupId(String fromGroupId) {
        AttendanceFragment.fromGroupId = fromGroupId;
    }

    // region UI属性
    protected View backView;
    protected View okView;
    protected View headBarLayout;
    protected View scrollView;
    protected BDLocationView locationSelector;
    protected TextView locationView;
    protected View checkinLayout;
    protected TextView checkinView;
    protected View messageLayout;
    protected TextView messageView;
    protected View remarkLayout;
    protected TextView descriptionView;
    protected ImagesFieldView imagesFieldView;
    protected View listLayout;
    // endregion

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params from the root of attendance_main_activity
        // are not resolved against the container.
        return inflater.inflate(R.layout.attendance_main_activity, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setCheckin and setMessage inside initData write to checkinView and messageView, so those
        // views must already be bound when this runs.
        initData();
        locationSelector.addLoactionView();
        locationSelector.setZoom(18);
    }

    protected void initData() {
        Intent intent = getIntent();
        // Both boolean extras default to true when the caller leaves them out; talkWithType
        // defaults to 1.
        gotoListAfterSendSuccess = intent.getBooleanExtra("gotoListAfterSendSuccess", true);
        // Absent extras arrive as null lists and are handed straight to setCheckin and setMessage.
        ArrayList<SelectorModel> checkinUser = (ArrayList<SelectorModel>) intent.getSerializableExtra("checkinUser");
        ArrayList<String> checkinGroup = intent.getStringArrayListExtra("checkinGroup");

        ArrayList<SelectorModel> messageUser = (ArrayList<SelectorModel>) intent.getSerializableExtra("messageUser");
        ArrayList<String> messageGroup = intent.getStringArrayListExtra("messageGroup");

        mTalkWithType = intent.getIntExtra("talkWithType", 1);

        setCheckin(checkinUser, checkinGroup);
        setMessage(messageUser, messageGroup);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationSelector.onResume();
        // Runtime permissions exist only from API 23 on; older devices get the location layer and
        // the task load right away.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                locationSelector.addCurrentLocationView();
                // Every resume with the permission granted starts a new TaskAsync, so the task
                // list and map circles are reloaded each time the screen comes back.
                new TaskAsync().execute();
            } else {
                // Without the permission, the request is posted 500 ms later on rootView, not
                // issued from inside onResume.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermission();
                    }
                }, 500);
            }
        } else {
            locationSelector.addCurrentLocationView();
            new TaskAsync().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        locationSelector.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the map view before the base class tears the fragment down.
        locationSelector.destory();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The map state is saved and restored only when the base class's isActive flag is set.
        if (isActive)
            locationSelector.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (isActive)
            locationSelector.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        headBarLayout = findViewById(R.id.head_bar_layout);
        scrollView = findViewById(R.id.scroll_view);
        locationSelector = (BDLocationView) findViewById(R.id.location_selector);
        locationView = (TextView) findViewById(R.id.location_view);

        checkinLayout = findViewById(R.id.checkin_layout);
        checkinView = (TextView) findViewById(R.id.checkin_view);

        messageLayout = findViewById(R.id.message_layout);
        messageView = (TextView) findViewById(R.id.message_view);

        remarkLayout = findViewById(R.id.remark_layout);
        descriptionView = (TextView) findViewById(R.id.description_view);
        imagesFieldView = (ImagesFieldView) findViewById(R.id.images_field_view);
        // The inline image strip is display-only; images are edited through RichActivity opened
        // from remarkLayout.
        imagesFieldView.readOnly(true);

        listLayout = findViewById(R.id.list_layout);
        // The list link is shown unless the caller passes showList=false.
        listLayout.setVisibility(getIntent().getBooleanExtra("showList", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a location with a non-empty address, then at least one
                // loaded task, then the distance test; each failure shows its own toast and stops
                // there.
                if (curLocationInfo == null || TextUtils.isEmpty(curLocationInfo.getAddress())) {
                    Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.not_get_location), Toast.LENGTH_SHORT).show();

                } else if (mTaskData == null || mTaskData.size() == 0) {
                    Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.not_get_task), Toast.LENGTH_SHORT).show();

                } else {
                    boolean isCanAttendance = false;
                    LatLng userL = new LatLng(curLocationInfo.getLatitude(), curLocationInfo.getLongitude());
                    // Any one task within range is enough. For example, with a task radius of 200
                    // a distance of 150 allows the punch-in, but a distance of exactly 200 does
                    // not, because the test is a strict less-than.
                    for (int i = 0; i < mTaskData.size(); i++) {
                        AtteandanceTaskBean.Task mTask = mTaskData.get(i);
                        LatLng taskL = new LatLng(mTask.getPositionCoordinateLatitude(), mTask.getPositionCoordinateLongitude());
                        // Straight-line distance between the user's point and the task centre,
                        // compared against the task's positionRange.
                        double distance = DistanceUtil.getDistance(userL, taskL);
                        if (distance < mTask.getPositionRange()) {
                            isCanAttendance = true;
                            break;
                        }
                    }
                    if (!isCanAttendance) {
                        Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.users_are_not_in_the_valid_range_of_punching_cards), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sending starts only after the range check passes; the request uses the
                    // latitude, longitude and address fields, not userL.
                    new SendAttendanceAsync().execute();
                }
            }
        });

        locationSelector.setOnBDLocationViewListener(new BDLocationView.SimpleOnBDLocationViewListener() {
            @Override
            public void onLocationInfoChanged(BDLocationView.LocationInfo li) {
                // Each location update replaces curLocationInfo, so the OK button always checks
                // the most recent fix.
                curLocationInfo = li;
                setLocation();
                LogPrint.debug("SIGNIN", "Latitude:" + li.getLatitude() + ",Longitude:" + li.getLongitude() + ",Address:"+ li.getAddress());
            }

            @Override
            public void onFail() {
                BaseApplication.Instance.postToast(getString2(R.string.location_fail), Toast.LENGTH_LONG);
            }
        });

        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dataType = 3;
                // The selector dataType is 3 by default and 2 when ATCompileUtil.IS_GZMTR_EXTERNAL
                // is set; the message picker always uses 3.
                if (ATCompileUtil.IS_GZMTR_EXTERNAL) {
                    dataType = 2;
                }
                IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();

                paramContext.setTitle(getString2(R.string.please_select_contact));
                paramContext.setDataType(dataType);
                // The current selection is passed in as the preselection so the picker opens with
                // the user's earlier choices.
                paramContext.setUserSelectedList((List) checkInUserList);
                paramContext.setGroupSelectedList(checkInGroupList);

                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);
                // The result comes back through the base activity's ActivityResultAction callback,
                // not through onActivityResult.
                startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // The picker returns SelectorModel objects under "user" and "group";
                            // users are kept as models, while groups are reduced to their ids
                            // before being stored.
                            ArrayList<SelectorModel> userIdList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                            ArrayList<String> groupIdList = new ArrayList<>();
                            List<SelectorModel> groups = (List<SelectorModel>) data.getSerializableExtra("group");

                            for (SelectorModel selectorModel:groups
                                 ) {
                                groupIdList.add(selectorModel.getId());
                            }
                            // Replaces both check-in lists at once and refreshes the summary text.
                            setCheckin(userIdList ,groupIdList );
                        }
                    }
                });
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();

                paramContext.setTitle(getString2(R.string.select_msg_accept_object));
                paramContext.setDataType(3);
                paramContext.setUserSelectedList((List) messageUserList);
                paramContext.setGroupSelectedList(messageGroupList);

                // Same picker flow as check-in, but its result goes through setMessage.
                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);
                startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                            ArrayList<String> groupIdList = new ArrayList<>();
                            List<SelectorModel> groups = (List<SelectorModel>) data.getSerializableExtra("group");

                            for (SelectorModel selectorModel:groups
                            ) {
                                groupIdList.add(selectorModel.getId());
                            }
                            setMessage(userList ,groupIdList);
                        }
                    }
                });
            }
        });

        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is seeded with the current remark text and images so the user edits
                // what is already shown rather than starting over.
                Intent intent = RichActivity.makeIntent(getActivity(),descriptionView.getText().toString(), imagesFieldView.getValue());
                intent.putExtra("hint", getString2(R.string.say_something));
                intent.putExtra("header", getString2(R.string.attendance));
                startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String text = data.getStringExtra("text");
                            // A null or empty result text is stored as an empty string before the
                            // visibility check.
                            if(text==null||text .equals("")){
                                text="";
                            }
                            ArrayList<Object> imageList = (ArrayList<Object>) data.getSerializableExtra ("imageList");

                            // An empty remark hides the text view and clears it; otherwise emoji
                            // expressions in the text are parsed into spans before display.
                            if(TextUtils.isEmpty(text)) {
                                descriptionView.setVisibility(View.GONE);
                                descriptionView.setText(text);
                            }
                            else {
                                descriptionView.setVisibility(View.VISIBLE);
                                SpannableStringBuilder ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(text);
                                descriptionView.setText(ssb);
                            }
                            // An empty image list hides the strip and sets a fresh empty list
                            // instead of reusing the returned one.
                            if(imageList.size() == 0) {
                                imagesFieldView.setVisibility(View.GONE);
                                imagesFieldView.setValue(new ArrayList<Object>());
                            }
                            else {
                                imagesFieldView.setVisibility(View.VISIBLE);
                                imagesFieldView.setValue(imageList);
                            }
                            // The remark area may have grown, so the scroll view is re-capped to
                            // keep the map visible.
                            measureScrollViewHeight();
                        }
                    }
                });
            }
        });

        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AttendanceListMainFragment.class);
                // Opens the attendance list with showSignIn=false; the same extra is set after a
                // successful send.
                intent.putExtra("showSignIn", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Caps the scroll view so the map keeps at least 160 dp. For example, with a 1920 px display,
     * a 60 px status bar, a 150 px header and 3x density (480 px), the cap is 1920 - 60 - 150 -
     * 480 = 1230 px.
     */
    protected void measureScrollViewHeight(){
        // The header is measured unconstrained so its measured height is ready before the cap is
        // computed.
        headBarLayout.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        // 1 = dip unit
        final int mapMinHeight = (int)UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 160);
        final int maxScrollView = UnitConverter.getDisplayHeight(getActivity()) - UnitConverter.getStatuBarHeight(getActivity()) - headBarLayout.getMeasuredHeight() - mapMinHeight;
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each measureScrollViewHeight
                // call checks the height once, after the next layout pass.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height is changed only when the laid-out view is taller than the cap;
                // shorter content keeps its own height.
                if(scrollView.getHeight() > maxScrollView) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                    llp.height = maxScrollView;
                    scrollView.setLayoutParams(llp);
                }
            }
        });
    }

    protected void setCheckin(ArrayList<SelectorModel> userList ,ArrayList<String> groupList) {
        checkInUserList = userList;
        checkInGroupList = groupList;
        // With no selection the check-in summary falls back to the all_people_visible text, while
        // the message summary falls back to an empty string.
        checkinView.setText(ContactModelHelper.displayText(getString2(R.string.all_people_visible), userList, groupList, null, null));
    }

    protected void setMessage(ArrayList<SelectorModel> userList ,ArrayList<String> groupList) {
        messageUserList = userList;
        messageGroupList = groupList;
        messageView.setText(ContactModelHelper.displayText("", userList, groupList, null, null));
    }

    /**
     * Requires curLocationInfo to be set; it is called only from the location listener right after
     * that field is assigned.
     */
    protected void setLocation() {
        latitude = curLocationInfo.getLatitude();
        longitude = curLocationInfo.getLongitude();
        address = curLocationInfo.getAddress();

        locationView.setText(address);
    }

    /**
     * Draws one translucent circle per distinct task centre, using that task's positionRange as
     * the radius.
     */
    protected void markCricle() {
        // Returns early when there are no tasks or the fragment is detached, because the colours
        // are read from getActivity().
        if (mTaskData == null || mTaskData.size() == 0 || getActivity() == null) {
            return;
        }
        // This loop runs synchronously on the calling (UI) thread and reads mTaskData and
        // getActivity() from there.
        new Thread() {
            public void run() {
                super.run();
                BaiduMap baiduMap = locationSelector.getMapView().getMap();
                // Centres are compared for exact equality against those already drawn. For
                // example, if tasks A and B share a coordinate, only A's circle is drawn, with A's
                // radius.
                boolean isCanMark = true;
                List<LatLng> latLngList = new ArrayList<>();
                for (int i = 0; i < mTaskData.size(); i++) {
                    LatLng ll = new LatLng(mTaskData.get(i).getPositionCoordinateLatitude(), mTaskData.get(i).getPositionCoordinateLongitude());
                    for (int j = 0; j < latLngList.size(); j++) {
                        // The list holds at least one point after the first pass, so every later
                        // task sets isCanMark explicitly here.
                        if (ll.latitude == latLngList.get(j).latitude && ll.longitude == latLngList.get(j).longitude) {
                            isCanMark = false;
                            break;
                        } else {
                            isCanMark = true;
                        }
                    }
                    if (isCanMark) {
                        latLngList.add(ll);
                        OverlayOptions ooCircle = new CircleOptions().fillColor(getActivity().getResources().getColor(R.color.overlay_cricle))
                                .center(ll)
                                .stroke(new Stroke(1, getActivity().getResources().getColor(R.color.overlay_line)))
                                .radius(mTaskData.get(i).getPositionRange());
                        // Overlays are added to the map and nothing here removes them.
                        baiduMap.addOverlay(ooCircle);
                    }
                }
            }
        }.run();
    }

    /**
     * Called from SendAttendanceAsync.doInBackground, so it runs on a worker thread and hands all
     * dialog work to the UI thread; it returns true when there is nothing to upload.
     */
    protected boolean submitImages() throws Exception {
        boolean success = false;
        if (imagesFieldView.getSubmitList().size() == 0)
            return true;
        // The dialog is built on the UI thread through a FutureTask, and get() blocks this worker
        // until it exists, so the listeners below can be attached to it.
        final FutureTask<FileUploadDialog> dialogTask = new FutureTask<>(new Callable<FileUploadDialog>() {
            @Override
            public FileUploadDialog call() {
                return new FileUploadDialog(getActivity());
            }
        });
        runOnUiThread(dialogTask);
        final FileUploadDialog uploadDialog = dialogTask.get();
        // Cancelling from the dialog asks imagesFieldView to stop the upload that submit() is
        // running.
        uploadDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesFieldView.cancelSubmit();
            }
        });
        imagesFieldView.setOnUploadListener(new AbstractFileFieldView.OnUploadListener() {
            @Override
            public void onUploadProgress(AbstractFileFieldView itemView, final List<Object> submitList, final int number, final int percent) throws Exception {
                // Each progress callback pauses the upload thread for 200 ms before posting the
                // update.
                Thread.sleep(200);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadView fileUploadView = uploadDialog.getFileUploadView();
                        // number is zero-based, so the first file is shown as 1 of
                        // submitList.size().
                        fileUploadView.change(percent, StringUtil.format(getString2(R.string.being_upload_progress), number + 1, submitList.size()));
                    }
                });
            }
        });
        // The inner catch logs and rethrows, and the outer catch absorbs it, so any upload
        // exception leaves success as false.
        try {
            try {
                // The dialog is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.show();
                    }
                });
                // Blocking upload on this worker thread; its boolean becomes the return value when
                // no exception occurs.
                success = imagesFieldView.submit();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable ignored) {
            // a failed upload is reported as false
        }
        // The dialog is hidden whether the upload succeeded, failed or threw.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadDialog.hide();
            }
        });
        return success;
    }

    private void checkPermission() {
        // Returns early if the permission was already granted or the denial dialog is on screen,
        // so repeated resumes do not stack requests.
        if (isPermissionGranted) {
            return;
        }
        if (commonDialog2 != null && commonDialog2.isShowing()) {
            return;
        }
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(getBaseActivity());
        }
        // Only one permission is requested, so the consumer receives a single Permission result
        // per request.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Any previous denial dialog is closed before this result is handled.
                        if (commonDialog2 != null && commonDialog2.isShowing()) {
                            commonDialog2.dismiss();
                        }
                        // When access is granted, only the location layer is added here; tasks
                        // load through TaskAsync on a later onResume that finds the permission
                        // granted.
                        if (permission.granted) {
                            isPermissionGranted = true;
                            locationSelector.addCurrentLocationView();
                        } else {
                            // The denial dialog cannot be dismissed: the positive button opens the
                            // app's permission settings, and any other button cancels and closes
                            // the screen.
                            commonDialog2 = new CommonDialog2.Builder(getActivity2())
                                    .setMessage(UITools.getLocaleTextResource(R.string.access_to_location_permissions_was_denied))
                                    .setCancelable(false)
                                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View view, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                PermissionsDispatcherUtil.openPermissionSetting(getActivity());
                                            } else {
                                                setResult(Activity.RESULT_CANCELED);
                                                finish();
                                            }
                                        }
                                    }).create();
                            commonDialog2.show();
                        }
                    }
                });
    }

    /**
     * Shows a cancelable progress dialog, uploads the images and then the punch-in record off the
     * UI thread, and turns the response into a success or error state on that dialog.
     */
    private class SendAttendanceAsync extends AsyncTask<Void, Void, AttendanceDataWrapper<SubmitAttendanceBean>> {
        private ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString2(R.string.sending_punch_in_message));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected AttendanceDataWrapper<SubmitAttendanceBean> doInBackground(Void... voids) {
            AttendanceBusiness action = new AttendanceBusiness();
            try {
                // The record is sent only if the image upload reports success, and it uses the
                // uploaded DiskFileModel files; a failed upload or any exception yields null.
                if (submitImages()) {
                    AttendanceDataWrapper<SubmitAttendanceBean> data = action.submitAttendance(getActivity(), imagesFieldView.getFiles(DiskFileModel.class), latitude, longitude, address,
                            descriptionView.getText().toString());
                    return data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AttendanceDataWrapper<SubmitAttendanceBean> result) {
            super.onPostExecute(result);

            // A null result covers network failures, exceptions and failed image uploads, and all
            // of them show the same network toast.
            if (result == null) {
                mProgressDialog.dismiss();
                Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();

            } else if (result.getCode() == 200) {
                // Success needs both code 200 and a data object whose isResult() is true; anything
                // else shows the server message on the dialog.
                if (result.getData() != null && result.getData().isResult()) {
                    // After the success state, the action opens the attendance list with
                    // showSignIn=false.
                    mProgressDialog.success(getString2(R.string.attendance_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AttendanceListMainFragment.class);
                            intent.putExtra("showSignIn", false);
                            startActivity(intent);
                        }
                    });
                } else {
                    mProgressDialog.error(result.getMessage(), null);
                }
            } else {
                mProgressDialog.error(result.getMessage(), null);
            }
        }
    }

    /**
     * Loads the user's attendance tasks in the background behind a cancelable loading dialog, then
     * stores them and draws their circles.
     */
    private class TaskAsync extends AsyncTask<Void, Void, AttendanceDataWrapper<AtteandanceTaskBean>> {
        private ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString2(R.string.loading));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected AttendanceDataWrapper<AtteandanceTaskBean> doInBackground(Void... voids) {
            AttendanceBusiness action = new AttendanceBusiness();
            // Its result may be null, which onPostExecute treats as a network problem.
            return action.loadAttendanceTask();
        }

        @Override
        protected void onPostExecute(AttendanceDataWrapper<AtteandanceTaskBean> result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed before any result branch runs.
            mProgressDialog.dismiss();

            // The network toast is shown only while the fragment is attached.
            if (result == null) {
                if (getActivity() != null) {Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), getString2(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (result.getCode() == 200) {
                AtteandanceTaskBean atteandanceTaskBean = result.getData();
                // A successful response without data shows the server message in a reminder dialog
                // and leaves mTaskData unchanged.
                if (atteandanceTaskBean == null) {
                    new CommonDialogSingle(getActivity()).showCommonDialog(
                            getString2(R.string.reminder),
                            false,
                            result.getMessage(),
                            getString2(R.string.close),
                            null,
                            true);
                } else {
                    // Replaces the task list and draws its circles; this list is what the OK
                    // button's range check uses next.
                    mTaskData = atteandanceTaskBean.getTask();
                    markCricle();
                }
            } else {
                // Any code other than 200 shows the server message as a toast.
                Toast.makeText(CMBaseApplication.Instance.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
