/*
 * Edits an existing account, found by the accountId intent extra. onCreateView2 loads the model
 * before inflating the layout. initViews binds the widgets, and onViewCreated fills them from the
 * model through setViews, so the model must be loaded before the view exists. Picking a photo
 * stores the bitmap and shows a rounded copy. The ok button runs sendEditRequest on a background
 * thread: it uploads any new photo, posts to editServiceNo, and on success saves the changes into
 * the local model and notifies observers before finishing with RESULT_OK. The destory_view button
 * is hidden in initViews.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.PictureActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import org.json.JSONObject;

public class ContactAccountEditFragment extends CMBaseFragment {

    protected View backView;
    protected View destoryView;
    protected View okView;
    protected View photoLayout;
    protected ImageView photoView;
    protected View nameLayout;
    protected EditText nameView;
    protected View descriptionLayout;
    protected EditText descriptionView;
    /**
     * Non-null only after a new photo is picked. While it is null, the edit request leaves out the
     * icon key.
     */
    protected Bitmap photoBitmap;
    protected String accountId;
    /**
     * Looked up in initDatas. It must resolve to a stored model, because setViews and the success
     * path use it without a null check.
     */
    protected DAccountModel accountModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDatas runs before inflation so that accountModel is ready when onViewCreated calls
        // setViews.
        initDatas();
        return inflater.inflate(R.layout.contact_account_edit_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    protected void initDatas() {
        accountId = getIntent().getStringExtra("accountId");
        accountModel = DAccountModel.getById(accountId);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        photoLayout = findViewById(R.id.photo_layout);
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameLayout = findViewById(R.id.name_layout);
        nameView = (EditText)findViewById(R.id.name_view);
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionView = (EditText)findViewById(R.id.description_view);
        destoryView = findViewById(R.id.destory_view);
        destoryView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No validation runs before sending. The name and description are posted as typed,
                // without trimming.
                sendEditRequest();
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureActionSheet pictureActionSheet = new PictureActionSheet(getActivity());
                pictureActionSheet.show(getBaseActivity(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String filePath) {
                        PictureHandleActivity.startPictureHandleActivity(getActivity(), filePath, new Method.Action2<Activity, Bitmap>() {
                            @Override
                            public void invoke(Activity handleActivity, Bitmap bm) {
                                photoBitmap = bm;
                                // Only the displayed image is rounded. photoBitmap keeps the
                                // bitmap as picked, and that is what gets uploaded.
                                Bitmap roundBitmap = FontBitmap.roundCorners(bm, photoView, 500);
                                photoView.setImageBitmap(roundBitmap);
                                handleActivity.finish();
                            }
                        });
                    }
                });
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameView.setFocusable(true);
            }
        });
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descriptionView.setFocusable(true);
            }
        });
        destoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TODO 实现送销公众机构
            }
        });
    }

    protected void setViews() {
        // The current photo is drawn from the stored model. A newly picked photo replaces it only
        // in the view until the edit is saved.
        ContactHelper.setAccountPhoto(photoView, accountModel);
        nameView.setText(accountModel.getName());
        descriptionView.setText(accountModel.getDescription());
    }

    protected void sendEditRequest() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Stays null unless a new photo was uploaded. It controls both the icon parameter
                // and the later local setIcon.
                String icon = null;
                try {
                    String name = nameView.getText().toString();
                    String description = descriptionView.getText().toString();
                    if(photoBitmap != null) {
                        byte[] bs = GraphicsHelper.bitmap2Bytes(photoBitmap);
                        String filePath = HttpRequestClient.uploadFile(bs);
                        if(TextUtils.isEmpty(filePath)) {
                            throw new Exception(getString2(R.string.upload_head_img_error));
                        }
                        icon = filePath;
                        // After a successful upload, the cached avatar entry for this account id
                        // is removed so the old image is not reused.
                        ContactAvatarManager.getInstance().remove(5, accountModel.getAccountId());
                    }
                    JSONObject params = new JSONObject();
                    params.put("accountId", accountId);
                    if(icon != null) {
                        params.put("icon", icon);
                    }
                    params.put("name", name);
                    params.put("description", description);

                    DataResult<String> dataResult = new DataResult<String>();
                    dataResult.setM(getString2(R.string.handle_fail));
                    dataResult.init(HttpRequestClient.doRequest("odata/editServiceNo?$format=json", HttpRequest.HttpType.POST, params, null).getString("editServiceNo"));
                    // The local model is changed only after the server result reports success. If
                    // the request fails, the saved model keeps its old values.
                    if(dataResult.isS()) {
                        if(icon != null) {
                            accountModel.setIcon(icon);
                        }
                        accountModel.setName(name);
                        accountModel.setDescription(description);
                        accountModel.save();
                        // Signals that the DAccountModel with this id changed, so code observing
                        // that model can refresh.
                        Model.notifyDChange(DAccountModel.class, accountId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        throw new Exception(dataResult.getM());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.error(e.getMessage(), null);
                        }
                    });
                }
            }
        }.start();
    }

    protected void sendDestoryRequest() {
        //TODO 必要执行请实现此方法
    }
}
