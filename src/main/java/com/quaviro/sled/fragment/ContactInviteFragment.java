/*
 * Entry screen offering several ways to invite people: sharing a text link to an external app,
 * scanning a code, picking phone contacts, or typing a number. initViews binds the views, builds a
 * single ShareParam and hides the share row when the "wx_key" meta-data is blank. initListeners
 * wires each row. The contact row opens PhoneContactFragment with a callback that joins the chosen
 * mobiles into one comma-separated string and sends it through ContactService.enterpriseInvite.
 * Admins first choose, in an action sheet, which flag value to send; non-admins always send false.
 * Callbacks run on the main thread and drive a blocking progress dialog.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.ShareParam;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.PhoneContactModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteFragment extends CMBaseFragment {

    private View wechatLayout;
    private View contactLayout;
    private View codeLayout;
    /**
     * Built once in initViews and reused for every share tap, so its text reflects the user name
     * at the time the screen was created.
     */
    private ShareParam param;
    private ImageView backImg;
    private DUserModel userModel;
    private View inputLayout;
    /**
     * Captured at construction; it decides whether contact picking shows the two-option action
     * sheet or sends directly.
     */
    private boolean isAdmin = ModuleApiManager.getAuthApi().getLoginInfo().isAdmin();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_invite_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        wechatLayout = findViewById(R.id.invite_wechat_layout);
        contactLayout = findViewById(R.id.invite_contact_layout);
        codeLayout = findViewById(R.id.invite_code_layout);
        inputLayout = findViewById(R.id.invite_input_layout);
        backImg = (ImageView) findViewById(R.id.back_img);

        // initParams runs before userModel is assigned, which is why it reads the login info
        // itself instead of using that field.
        initParams();

        userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // Without a non-blank "wx_key" meta-data entry on the hosting activity, the share row is
        // removed entirely (GONE) so it takes no space.
        if (StringUtil.isNullOrWhiteSpace(ActivityUtil.getMetaData(baseActivity, "wx_key"))){
            wechatLayout.setVisibility(View.GONE);
        }
    }

    private void initParams() {
        param = new ShareParam();
        param.setType("Text");
        param.setTitle(getString2(R.string.i_am_use_link));
        // The description template gets two arguments, the user's name and
        // ATCompileUtil.APP_UPGRADE; the same APP_UPGRADE value is also the target URL.
        param.setDesc(StringUtil.format(UITools.getLocaleTextResource(R.string._str_link_invite_msg), ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName(), ATCompileUtil.APP_UPGRADE));
        param.setTargetUrl(ATCompileUtil.APP_UPGRADE);
    }

    /**
     * Lists every installed package with flags 0, copies their names and checks for an exact
     * match. A null list from the package manager leaves the name list empty, giving false.
     */
    public boolean isAppInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();

        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packagename);
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the package is found, the text is shared to the "WXSceneSession" scene.
                // Otherwise a long toast asks the user to install the app and nothing is shared.
                if (isAppInstalled(getContext(),"com.tencent.mm")) {
                    Share share = new Share(getActivity());
                    // Success is silent; cancel and failure each show a long toast.
                    share.share("WXSceneSession", "Text",param, new Share.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getContext(),R.string.cancel_share, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            Toast.makeText(getContext(),R.string.send_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    Toast.makeText(getContext(),R.string.check_install_wechat, Toast.LENGTH_LONG).show();
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactScanFragment.class);
                startActivity(intent);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is handed to PhoneContactFragment and called with the context of
                // the screen that does the picking. That context is cast to BaseActivity so the
                // success action can close that activity rather than this one.
                Intent intent = PhoneContactFragment.makeIntent(getContext(), new PhoneContactFragment.OnPhoneContactListener() {
                    @Override
                    public boolean onSelected(final Context context, final List<PhoneContactModel> results) {
                        final BaseActivity activity = (BaseActivity) context;
                        final ActionSheet actionSheet = new ActionSheet(activity);
                        // One colour flag per action-sheet entry; both entries use false.
                        boolean[] color = new boolean[]{false, false};
                        if(isAdmin) {
                            // Index 0 (invite_user_use) sends the numbers with flag false. Index 1
                            // (the invite_him_join text filled with the user's EName) sends them
                            // with flag true. Any other index only hides the sheet and shows the
                            // dialog without sending a request.
                            actionSheet.show(new String[]{getString2(R.string.invite_user_use), StringUtil.format(getString2(R.string.invite_him_join), userModel.getEName())}, color, new Method.Action1<Integer>() {
                                @Override
                                public void invoke(Integer index) {
                                    // The sheet is hidden before the dialog is created, so only
                                    // the non-cancelable progress dialog remains on screen while
                                    // the request runs.
                                    actionSheet.hide();
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage(getString2(R.string.being_send_invite));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    if (index == 0) {
                                       // listToString turns, for example, two picked contacts with
                                       // mobiles "13800000000" and "13900000000" into
                                       // "13800000000,13900000000", sent as one request.
                                       ContactService.Instance.enterpriseInvite(listToString(results, ','), false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                                           @Override
                                           public void onSubscribe(Disposable d) {

                                           }

                                           @Override
                                           public void onNext(DataResult<Object> result) {
                                               progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                                                   @Override
                                                   public void invoke() {
                                                       // On success the picker activity is finished,
                                                       // returning the user to this screen.
                                                       activity.finish();
                                                   }
                                               });
                                           }

                                           @Override
                                           public void onError(Throwable e) {
                                               progressDialog.error(CustomException.formatMessage(e, getString2(R.string.invite_fail)), null);
                                           }

                                           @Override
                                           public void onComplete() {

                                           }
                                       });
                                    } else if (index == 1) {
                                        // Same request as index 0 except the flag is true; the
                                        // success and error handling are identical.
                                        ContactService.Instance.enterpriseInvite(listToString(results, ','), true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(DataResult<Object> result) {
                                                progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        activity.finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.invite_fail)), null);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                }
                            }, null, true);
                        }else {
                            // Non-admins get no choice: the dialog appears immediately and the
                            // numbers are sent with flag false.
                            final ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(getString2(R.string.being_send_invite));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            ContactService.Instance.enterpriseInvite(listToString(results, ','), false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(DataResult<Object> result) {
                                    progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            activity.finish();
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.error(CustomException.formatMessage(e, getString2(R.string.invite_fail)), null);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                        // Returns true as soon as the request has been started, without waiting
                        // for its result.
                        return true;
                    }
                });
                startActivity(intent);
            }
        });
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactInputFragment.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Joins each contact's mobile in list order, with the separator placed only between entries.
     * One contact gives its mobile alone, and an empty list gives "".
     */
    private String listToString(List<PhoneContactModel> list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getMobile());
            // Skipping the separator after the last entry avoids a trailing comma, e.g. "a,b"
            // rather than "a,b,".
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
