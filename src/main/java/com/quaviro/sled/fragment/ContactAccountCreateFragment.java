/*
 * Collects a name, a description and an optional photo, then submits them as a new account
 * application. Tapping the photo row opens a picture picker and then PictureHandleActivity; its
 * callback stores the chosen bitmap in photoBitmap. The ok button runs checkValidate and then
 * sendCreateRequest. The request runs on a background thread: it uploads the photo if one is set,
 * then posts icon, name and description to applyServiceNo. It then returns to the UI thread to
 * show either success, followed by setResult(RESULT_OK) and finish, or the error message.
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
import android.widget.Toast;

import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.PictureActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import org.json.JSONObject;

public class ContactAccountCreateFragment extends CMBaseFragment {

    protected View backView;
    protected View okView;
    protected View photoLayout;
    protected ImageView photoView;
    protected View nameLayout;
    protected EditText nameView;
    protected View descriptionLayout;
    protected EditText descriptionView;
    /**
     * Set only by the picture callback. Null means no photo was chosen, and the request then sends
     * a JSON null icon.
     */
    protected Bitmap photoBitmap;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_create_activity, null);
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
                // Submission stops here when validation fails; checkValidate has already shown the
                // reason in a toast.
                if(!checkValidate())
                    return;
                sendCreateRequest();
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
                                photoView.setImageBitmap(bm);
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
    }

    protected boolean checkValidate() {
        // Validation uses a throwaway model holding only the trimmed name, so the model's validate
        // rules decide which names are accepted. The description is not checked. The exception
        // message becomes the toast text.
        DAccountModel tmpModel = new DAccountModel();
        tmpModel.setName(nameView.getText().toString().trim());
        try {
            tmpModel.validate();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    protected void sendCreateRequest() {
        // The dialog cannot be cancelled, so it blocks further taps until the thread reports
        // success or error.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // JSONObject.NULL keeps the "icon" key in the request with a JSON null value.
                    // Putting a Java null would remove the key instead.
                    Object icon = JSONObject.NULL;
                    if(photoBitmap != null) {
                        byte[] bs = GraphicsHelper.bitmap2Bytes(photoBitmap);
                        String filePath = HttpRequestClient.uploadFile(bs);
                        // An empty upload path aborts the whole request with the upload error,
                        // before any account data is posted.
                        if(TextUtils.isEmpty(filePath)) {
                            throw new Exception(getString2(R.string.upload_head_img_error));
                        }
                        icon = filePath;
                    }

                    // The EditText contents are read on the background thread. They are trimmed,
                    // matching what checkValidate checked for the name.
                    String name = nameView.getText().toString().trim();
                    String description = descriptionView.getText().toString().trim();

                    JSONObject params = new JSONObject();
                    params.put("icon", icon);
                    params.put("name", name);
                    params.put("description", description);
                    DataResult<String> dataResult = new DataResult<String>();
                    // The message is preset so that, unless init replaces it, a failed result
                    // still carries a handle_fail message for the error dialog.
                    dataResult.setM(getString2(R.string.handle_fail));
                    // The string under the applyServiceNo key of the response is passed to init,
                    // and isS then decides between the success path and the error path.
                    dataResult.init(HttpRequestClient.doRequest("odata/applyServiceNo?$format=json", HttpRequest.HttpType.POST, params, null).getString("applyServiceNo"));
                    if(dataResult.isS()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        // RESULT_OK tells the calling screen that an application
                                        // was submitted.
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
                    // Every failure path ends up here, including the upload, JSON building, the
                    // request and an unsuccessful result. Its message is shown in the dialog on
                    // the UI thread.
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
}
