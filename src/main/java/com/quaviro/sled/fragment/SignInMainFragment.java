/*
 * Runs a sign-in screen. It shows the device's current location from a BDLocationView and lets the
 * user pick, through a contact selector, who can see the sign-in and who is messaged. It also lets
 * the user add a remark with images through a rich-text editor, then submits everything. Location
 * permission is requested half a second after each resume until it is granted; a refusal shows a
 * blocking dialog that either opens settings or closes the screen with RESULT_CANCELED.
 * setCheckin, setMessage and setLocation fill protected fields that sendSignIn later reads on a
 * worker thread, where images are uploaded by submitImages before SignInBusiness.sendSignIn is
 * called and its returned string is handed back as the screen's result.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.RichActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.business.ContactModelHelper;
import com.quaviro.sled.business.SignInBusiness;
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
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.FileUploadDialog;
import com.quaviro.sled.view.FileUploadView;
import com.quaviro.sled.view.ImagesFieldView;
import com.quaviro.sled.view.ProgressDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SignInMainFragment extends CMBaseFragment {
    protected static final int QC_REMARK = 1;
    /**
     * Static, so a value set through setFromGroupId is shared by every instance of this class and
     * its subclasses and outlives any single screen.
     */
    protected static String fromGroupId;
    /**
     * The permission-denied dialog, kept so checkPermission can skip a new request while it is
     * showing and can dismiss it when a later result arrives.
     */
    private CommonDialog2 commonDialog2;

    public static void setFromGroupId(String groupId) {
        fromGroupId = groupId;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied against the container.
        View view = inflater.inflate(R.layout.signin_main_activity, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        // Asks for the current position as soon as the view exists; the permission callback asks
        // again once access is granted.
        locationSelector.addCurrentLocationView();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The check is posted through the root view, so it runs on the UI thread 500 ms after
        // every resume rather than inside the resume call itself.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 500);
    }

    /**
     * Set once the location permission is granted and never cleared here, so every later resume
     * returns from checkPermission at once.
     */
    private boolean isPermissionGranted;
    /**
     * Created lazily on the first check and reused, bound to the hosting base activity.
     */
    private RxPermissions rxPermissions;

    private void checkPermission() {
        if (isPermissionGranted)
            return;

        // Prevents a second request from stacking another denied dialog over the one already
        // asking the user.
        if (commonDialog2 != null && commonDialog2.isShowing()) {
            return;
        }
        if (rxPermissions == null)
            rxPermissions = new RxPermissions(getBaseActivity());

        String permission = Manifest.permission.ACCESS_FINE_LOCATION;

        rxPermissions
                .requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Any earlier denied dialog is closed first, so at most one is ever open
                        // when a result is handled.
                        if (commonDialog2 != null && commonDialog2.isShowing()) {
                            commonDialog2.dismiss();
                        }
                        if (permission.granted) {
                            isPermissionGranted = true;
                            // With access granted, the location view is asked again for the
                            // current position, since the call made in onViewCreated may have had
                            // no permission.
                            locationSelector.addCurrentLocationView();
                        } else {

                            // Not cancelable, so the user must choose: the positive button opens
                            // the app's permission settings, any other button ends the screen with
                            // RESULT_CANCELED.
                            commonDialog2 = new CommonDialog2.Builder(getActivity2())
                                    .setMessage(UITools.getLocaleTextResource(R.string.access_to_location_permissions_was_denied))
                                    .setCancelable(false)
                                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View dialogView, int buttonIndex) {
                                            if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                                                PermissionsDispatcherUtil.openPermissionSetting(getActivity());
                                            } else {
                                                setResult(Activity.RESULT_CANCELED);
                                                finish();
                                            }
                                        }
                                    })
                                    .create();
                            commonDialog2.show();
                        }
                    }
                });

    }

    /**
     * Reads the launch extras; gotoListAfterSendSuccess defaults to true and mTalkWithType to 1.
     * Absent list extras arrive as null and are stored as null by setCheckin and setMessage, which
     * also write the labels, so the text views must already be bound.
     */
    protected void initData() {
        Intent intent = getIntent();
        gotoListAfterSendSuccess = intent.getBooleanExtra("gotoListAfterSendSuccess", true);
        ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) intent.getSerializableExtra("checkinUser");
        ArrayList<String> groupList = intent.getStringArrayListExtra("checkinGroup");
        ArrayList<SelectorModel> messageUserList = (ArrayList<SelectorModel>) intent.getSerializableExtra("messageUser");
        ArrayList<String> messageGroupList = intent.getStringArrayListExtra("messageGroup");
        mTalkWithType = intent.getIntExtra("talkWithType", 1);

        setCheckin(userList, groupList);
        setMessage(messageUserList, messageGroupList);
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
        // The location view is released before super.onDestroy, while the fragment is still in
        // place.
        locationSelector.destory();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location view's state is written into outState only when isActive is set, and before
        // the superclass saves its own state.
        if (isActive) {
            locationSelector.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restoring mirrors saving: the location view reads back its state only when isActive is
        // set.
        if (isActive) {
            locationSelector.onRestoreInstanceState(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }


    protected View backView;
    protected View okView;

    protected View headBarLayout;
    protected View scrollView;
    /**
     * Supplies location updates through its listener; lifecycle events are forwarded to it from
     * onResume, onPause, onDestroy and the save and restore callbacks.
     */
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
        // Images are only shown here; they are added or removed in the remark editor and handed
        // back through its result.
        imagesFieldView.readOnly(true);

        listLayout = findViewById(R.id.list_layout);
        // The shortcut to the sign-in list is shown unless the caller passes showList as false.
        listLayout.setVisibility(getIntent().getBooleanExtra("showList", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String checkInMessage = null;
                // The confirmation text depends on whether any visibility target is chosen: one
                // selected user or group gives the selected-visibility message, while both lists
                // null or empty give the all-users message.
                if ((checkInUserList != null && checkInUserList.size() > 0) || (checkInGroupList != null && checkInGroupList.size() > 0)) {
                    checkInMessage = getString2(R.string.signin_visible_select_user);
                } else {
                    checkInMessage = getString2(R.string.signin_visible_all_user);
                }

                // sendSignIn runs only when the dialog invokes its action; the string passed to
                // that action is ignored.
                new CommonDialog(getActivity()).showCommonDialog(
                            getString2(R.string.message_operate_menu_quick_sign_in),checkInMessage,
                            new Method.Action1<String>() {
                                @Override
                                public void invoke(String result) {
                                    sendSignIn();
                                }
                            });
            }
        });

        locationSelector.setOnBDLocationViewListener(new BDLocationView.SimpleOnBDLocationViewListener() {
            @Override
            public void onLocationInfoChanged(BDLocationView.LocationInfo li) {
                // The new location must be stored before setLocation, which reads its coordinates
                // and address from curLocationInfo.
                curLocationInfo = li;
                setLocation();
                LogPrint.debug("SIGNIN", "Latitude:" + li.getLatitude() + ",Longitude:" + li.getLongitude() + ",Address:" + li.getAddress());
            }

            @Override
            public void onFail() {
                // A failure only shows a toast; curLocationInfo keeps its previous value, so
                // sendSignIn still refuses to send if no location ever arrived.
                BaseApplication.Instance.postToast(getString2(R.string.location_fail), Toast.LENGTH_LONG);
            }
        });

        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data type handed to the selector is 3 unless the IS_GZMTR_EXTERNAL build
                // flag is set.
                int dataType = 3;
                if (ATCompileUtil.IS_GZMTR_EXTERNAL) {// external builds select a different data type
                    dataType = 2;
                }
                IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                paramContext.setTitle(getString2(R.string.please_select_contact));
                paramContext.setDataType(dataType);
                // The selector opens with the current choice preselected; the raw List cast lets
                // the SelectorModel list be passed as the parameter type expects.
                paramContext.setUserSelectedList((List) checkInUserList);
                paramContext.setGroupSelectedList(checkInGroupList);
                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // Users come back as SelectorModel objects and groups as models too;
                            // only the ids of the groups are kept, so a result with two groups
                            // yields a two-element list of their id strings.
                            ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                            List<SelectorModel> list = (List<SelectorModel>) data.getSerializableExtra("group");
                            ArrayList<String> groupList = new ArrayList<String>();
                            for (SelectorModel model : list) {
                                groupList.add(model.getId());
                            }
                            setCheckin(userList, groupList);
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
                // The message selector always uses data type 3, whatever the build flag used for
                // the visibility selector.
                paramContext.setDataType(3);
                paramContext.setUserSelectedList((List) messageUserList);
                paramContext.setGroupSelectedList(messageGroupList);
                Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getActivity(), paramContext, null);
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<SelectorModel> userList = (ArrayList<SelectorModel>) data.getSerializableExtra("user");
                            List<SelectorModel> groupModels = (List<SelectorModel>) data.getSerializableExtra("group");
                            ArrayList<String> groupList = new ArrayList<String>();
                            for (SelectorModel model : groupModels) {
                                groupList.add(model.getId());
                            }
                            setMessage(userList, groupList);
                        }
                    }
                });
            }
        });

        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is seeded with the current remark text and images, so editing
                // continues from what is already shown.
                Intent intent = RichActivity.makeIntent(getActivity(), descriptionView.getText().toString(), imagesFieldView.getValue());
                intent.putExtra("hint", getString2(R.string.say_something));
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String s = data.getStringExtra("text");
                            // A null text result is turned into an empty string so the later
                            // checks see one empty case.
                            if (s == null || s.equals("")) {
                                s = "";
                            }
                            ArrayList<Object> imageList = (ArrayList<Object>) data.getSerializableExtra("imageList");
                            // An empty remark hides the description view and clears it; any other
                            // text is parsed by ExpressionsFactory into a spannable before
                            // display.
                            if (TextUtils.isEmpty(s)) {
                                descriptionView.setVisibility(View.GONE);
                                descriptionView.setText(s);
                            } else {
                                descriptionView.setVisibility(View.VISIBLE);
                                SpannableStringBuilder ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(s);
                                descriptionView.setText(ssb);
                            }

                            // Clearing the image field with an empty list matters because
                            // sendSignIn takes files from it and submitImages checks its submit
                            // list.
                            if (imageList.size() == 0) {
                                // 长度为0的时候，不影响界面排版
                                imagesFieldView.setVisibility(View.GONE);
                                imagesFieldView.setValue(new ArrayList<Object>());
                            } else {
                                imagesFieldView.setVisibility(View.VISIBLE);
                                imagesFieldView.setValue(imageList);
                            }

                            // The remark and images change the content height, so the scroll
                            // area's height cap is checked again.
                            measureScrollViewHeight();
                        }
                    }
                });
            }
        });

        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen is opened with showSignIn false.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SignInListMainFragment.class);
                intent.putExtra("showSignIn", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Caps the scroll area so a map area of at least 160 dp stays visible: the cap is display
     * height minus status bar minus header height minus 160 dp. For example, a 1920 px display, a
     * 72 px status bar, a 144 px header and 160 dp at density 3 (480 px) give a cap of 1224 px.
     */
    protected void measureScrollViewHeight() {
        // The header is measured without constraints so its natural height is known even before
        // layout.
        headBarLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int mapMinHeight = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 160);
        final int maxScrollView = UnitConverter.getDisplayHeight(getActivity()) - UnitConverter.getStatuBarHeight(getActivity()) - headBarLayout.getMeasuredHeight() - mapMinHeight;
        // The scroll view's height is only valid after layout, so the comparison waits for the
        // next global layout pass, and the listener removes itself to run once per call.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (scrollView.getHeight() > maxScrollView) {
                    // The cast requires the scroll view's parent to be a LinearLayout; the height
                    // is changed only when the laid-out view is taller than the cap.
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    llp.height = maxScrollView;
                    scrollView.setLayoutParams(llp);
                }
            }
        });
    }

    protected ArrayList<SelectorModel> checkInUserList;
    protected ArrayList<String> checkInGroupList;

    /**
     * Stores the visibility targets read later by the OK button and sendSignIn; displayText gets
     * the all-visible label as its first argument, while setMessage passes an empty string there.
     */
    protected void setCheckin(ArrayList<SelectorModel> userList, ArrayList<String> groupList) {
        checkInUserList = userList;
        checkInGroupList = groupList;
        String text = ContactModelHelper.displayText(getString2(R.string.all_people_visible), userList, groupList, null, null);
        checkinView.setText(text);
    }

    protected ArrayList<SelectorModel> messageUserList;
    protected ArrayList<String> messageGroupList;

    protected void setMessage(ArrayList<SelectorModel> userList, ArrayList<String> groupList) {
        messageUserList = userList;
        messageGroupList = groupList;
        String text = ContactModelHelper.displayText("", userList, groupList, null, null);
        messageView.setText(text);
    }

    protected BDLocationView.LocationInfo curLocationInfo;
    protected double latitude;
    protected double longitude;
    protected String address;
    protected int mTalkWithType;
    protected boolean gotoListAfterSendSuccess;
    protected boolean isExpandInfoLayout = false;

    /**
     * Copies the coordinates and address into plain fields, which are the values sendSignIn
     * actually sends; curLocationInfo must be non-null when this runs.
     */
    protected void setLocation() {
        latitude = curLocationInfo.getLatitude();
        longitude = curLocationInfo.getLongitude();
        address = curLocationInfo.getAddress();
        locationView.setText(address);
    }

    protected void sendSignIn() {
        // Sending is refused with a toast when no location has arrived or its address is empty.
        if (curLocationInfo == null || TextUtils.isEmpty(curLocationInfo.getAddress())) {
            Toast.makeText(getActivity(), R.string.not_get_location, Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog cannot be cancelled, so the user waits until the worker thread
        // reports success or an error through it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.being_send_signin_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Uploading and sending run on a new thread, away from the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A false result from the image upload is turned into an exception with a
                    // readable message, so the same catch path reports both failure kinds.
                    if (!submitImages())
                        throw new Exception(getString2(R.string.image_upload_fail));
                    // Sends the uploaded image files, the location fields, the remark text, both
                    // target lists and mTalkWithType in one call; the returned JSON string is kept
                    // for the result.
                    final String signinJson = SignInBusiness.sendSignIn(
                            getActivity(),
                            imagesFieldView.getFiles(DiskFileModel.class),
                            latitude, longitude, address, descriptionView.getText().toString(),
                            checkInUserList, checkInGroupList,
                            messageUserList, messageGroupList, mTalkWithType);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.success(getString2(R.string.signin_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    // On success the list screen is opened only when
                                    // gotoListAfterSendSuccess is set; in every case the JSON goes
                                    // back under signinJson with RESULT_OK and the screen
                                    // finishes.
                                    if (gotoListAfterSendSuccess) {
                                        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SignInListMainFragment.class);
                                        startActivity(intent);
                                    }
                                    Intent data = new Intent();
                                    data.putExtra("signinJson", signinJson);
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    // Whatever failed, the exception's message is shown in the progress dialog's
                    // error state.
                    ex.printStackTrace();
                    progressDialog.error(ex.getMessage(), null);
                }
            }
        }.start();
    }

    /**
     * Uploads the field's pending images while a dialog shows progress; with nothing to submit it
     * returns true at once. It is called from sendSignIn's worker thread, so
     * imagesFieldView.submit blocks that thread until it returns.
     */
    protected boolean submitImages() throws Exception {
        if (imagesFieldView.getSubmitList().size() == 0)
            return true;
        boolean result = false;
        final FileUploadDialog uploadDialog = new FileUploadDialog(getActivity());
        // The dialog's cancel view asks the image field to cancel its submission.
        uploadDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesFieldView.cancelSubmit();
            }
        });
        // number is zero-based, so the progress text gets number plus one and the list size; the
        // second of three images gives 2 and 3.
        imagesFieldView.setOnUploadListener(new AbstractFileFieldView.OnUploadListener() {
            @Override
            public void onUploadProgress(AbstractFileFieldView itemView, final List<Object> submitList, final int number, final int percent) throws Exception {
                // Each progress report pauses the reporting thread for 200 ms before the UI update
                // is posted.
                Thread.sleep(200);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadView fileUploadView = uploadDialog.getFileUploadView();
                        fileUploadView.change(percent, StringUtil.format(getString2(R.string.being_upload_progress), number + 1, submitList.size()));
                    }
                });
            }
        });
        try {
            try {
                uploadDialog.show();
                result = imagesFieldView.submit();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        } finally {
            // The upload dialog is hidden on every exit path, including when submit throws.
            uploadDialog.hide();
            // a failed upload reports false instead of propagating the exception
            return result;
        }
    }
}
