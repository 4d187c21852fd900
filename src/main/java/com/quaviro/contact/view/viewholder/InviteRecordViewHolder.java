/*
 * Binds one invite record to a list row, showing the inviting organization's name, invite time and
 * avatar, and lets the user accept the invite or open the organization's card. A tap on the join
 * view goes to join, which either accepts at once or first asks for confirmation, and then to
 * joinCore. joinCore calls the accept endpoint, switches the current enterprise when it succeeds,
 * and restarts the app at the data sync screen. The click handlers read the model kept by
 * setModel, so setModel must run before a row is tapped. While the request is in flight, joinCore
 * keeps the shared flag CommonStatic.isRequestEnterpriseChanging set.
 */
package com.quaviro.contact.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.ContactEnterpriseCardFragment;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.InviteRecordModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InviteRecordViewHolder extends RecyclerView.ViewHolder {

    protected TextView textView;
    public View joinView;
    protected Context context;
    /**
     * Null until setModel is called, and rebound each time the row is reused.
     */
    protected InviteRecordModel model;
    protected ImageView avatarImg;
    protected TextView inviteTimeView;


    /**
     * Inflates the row layout with no parent and hands the view to the other constructor.
     */
    public  InviteRecordViewHolder(Context context){
        this(LayoutInflater.from(context).inflate(R.layout.invite_record_view_holder,null));
    }

    public InviteRecordViewHolder(final View itemView){

        super(itemView);
        // Both constructors take the context from the inflated view. join later casts it to
        // Activity, so the row must be inflated from an Activity context.
        this.context = itemView.getContext();

        // Called from the constructor, so a subclass that overrides initialize runs before its own
        // field initializers.
        initialize();
    }

    protected void initialize(){

        this.textView = (TextView)itemView.findViewById(R.id.text_view);
        this.joinView = itemView.findViewById(R.id.join_view);
        this.inviteTimeView = (TextView)itemView.findViewById(R.id.inviteTime_view);
        this.avatarImg = (ImageView)itemView.findViewById(R.id.avatar_img);

        // One listener serves both clickable views and dispatches on view id. The enterprise info
        // view is looked up here instead of being kept in a field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int viewId = v.getId();
                if (viewId == R.id.join_view) {
                    join((Activity) context, model);
                } else if (viewId == R.id.tv_show_enterprise_info_invite_record) {
                    Intent intent = NormalFragmentActivity.makeIntent(context, ContactEnterpriseCardFragment.class);
                    // The whole record travels in the intent under this key. putExtra only accepts
                    // it because the model is Serializable or Parcelable.
                    intent.putExtra("intent_invite_record_model", model);
                    context.startActivity(intent);
                }
            }
        };

        joinView.setOnClickListener(onClickListener);
        itemView.findViewById(R.id.tv_show_enterprise_info_invite_record).setOnClickListener(onClickListener);


    }

    public void setModel(InviteRecordModel model){

        this.model = model;
        textView.setText(model.geteName());
        inviteTimeView.setText(AppGlobal.sdf3.format(model.getInviteTime()));
        // The default icon is set first, so a recycled row does not keep the previous record's
        // image while the new one loads. It also stays in place when the avatar is null.
        avatarImg.setImageResource(R.drawable.contact_company_icon_bitmap);
        if(model.getAvatar() != null)
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getAvatar()), avatarImg, CommonStatic.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
    }

    public InviteRecordModel getModel(){
        return this.model;
    }

    /**
     * Reloads the logged-in user. When their enterprise code equals the fixed value checked below,
     * joinCore runs with no prompt. Otherwise an invite from the enterprise the user is already in
     * only shows a toast, and any other invite opens a confirmation dialog first.
     */
    public static void join(final Activity context, final InviteRecordModel inviteRecordModel){
        DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().reloadUserModel();
        if("sole.com".equals(userModel.getECode())){
            joinCore(context, inviteRecordModel);
        }
        else {
            // The null check comes first, so a record with no invite code goes on to the dialog
            // instead of throwing.
            if(inviteRecordModel.getInviteEcode() != null && inviteRecordModel.getInviteEcode().equals(userModel.getECode())){
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.already_in_the_organization_no_need_switch), Toast.LENGTH_SHORT);
                return;
            }

            // The message is the localized join question with the enterprise name filled in. The
            // supplied action calls joinCore, and the last callback slot is null.
            new CommonDialog(context)
                    .showCommonDialog(UITools.getLocaleTextResource(R.string.reminder), false,
                            StringUtil.format(UITools.getLocaleTextResource(R.string.do_you_agree_to_join_the_company), inviteRecordModel.geteName()),
                            UITools.getLocaleTextResource(R.string.processing_later), UITools.getLocaleTextResource(R.string.agree_now), new Method.Action1<String>() {
                                @Override
                                public void invoke(String s) {
                                    joinCore(context, inviteRecordModel);
                                }
                            }, null);
        }
    }

    /**
     * The progress dialog cannot be cancelled. The request runs on the io scheduler, and doOnEach
     * switches enterprise on that thread before the result reaches the main-thread subscriber. On
     * success the subscriber opens the sync screen and finishes tracked activities. On error it
     * shows the failure. Both error and completion clear the flag.
     */
    public static void joinCore(final Context context, final InviteRecordModel inviteRecordModel){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.joining));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Stays true until the subscriber's onError or onComplete runs.
        CommonStatic.isRequestEnterpriseChanging = true;

        //接受邀请成功后，进行企业的切换
        ContactService.Instance.enterpriseAcceptInvite(inviteRecordModel.getId())
                .doOnEach(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {
                        // Runs for each emitted result. onNext is not called when the request
                        // fails, so a failed accept never switches enterprise.
                        EnterpriseUtil.changeEnterprise(inviteRecordModel.getInviteEcode(),
                                inviteRecordModel.geteName());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {

                        progressDialog.success(UITools.getLocaleTextResource(R.string.join_success), new Method.Action() {
                            @Override
                            public void invoke() {

                                //加入成功后，跳转到数据同步页面并关闭其他页面
                                String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                                // The sync screen is started before the loop below finishes every
                                // activity that ActivityManager returns.
                                Intent intent = ModuleApiManager.getAuthApi().makeSyncDataActivityIntent(context, userId);
                                context.startActivity(intent);

                                for(Activity activity: ActivityManager.getActivities())
                                    activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CommonStatic.isRequestEnterpriseChanging = false;
                        // Shows the message formatted from the throwable, with the localized
                        // join_fail text passed as the fallback.
                        progressDialog.error(CustomException.formatMessage(throwable, UITools.getLocaleTextResource(R.string.join_fail)), null);
                    }

                    @Override
                    public void onComplete() {
                        CommonStatic.isRequestEnterpriseChanging = false;
                    }
                });
    }

}
