/*
 * Lets the user add members to an existing group. start opens the contact multi-selector with the
 * current members as its fixed selection and the logged-in user ignored, and a pre-select check
 * enforces the group's maximum member count. On confirmation, tryAddUser sends only the newly
 * picked ids to updateGroup on a worker thread. Progress and the outcome show in a dialog on the
 * UI thread, and on success the selector activity finishes with RESULT_OK and the listener is
 * notified. setGroup must be called before start, because start reads the group's members.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAddUserHelper {
    protected BaseActivity activity;
    protected LoginInfo loginInfo;
    /**
     * Ids of the group's members when start ran; they serve as the fixed selection and are also
     * filtered out of the add request.
     */
    protected ArrayList<String> rawIdList;
    protected DGroupModel groupModel;
    protected Listener listener;
    protected String title;
    /**
     * Member count taken in start; maxPass adds the selector's count to it.
     */
    protected int userCount;

    public ContactGroupAddUserHelper(BaseActivity activity) {
        this.activity = activity;
        loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(DGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        ArrayList<String> userIgnoreList = new ArrayList<>();
        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        rawIdList = new ArrayList<>();

        for (DGroupUserRelationModel userRelationModel : groupModel.getUsers()) {
            rawIdList.add(userRelationModel.getUserId());
        }
        userCount = rawIdList.size();
        IContactApi.SelectorParamContext context = new IContactApi.SelectorParamContext();
        // A null title falls back to the localized add-member text.
        context.setTitle( title==null?UITools.getLocaleTextResource(R.string.add_group_member):title);
        context.setUserIgnoreList(userIgnoreList);
        context.setCheckVisible(false);
        context.setUserFixSelectedList(rawIdList);
        context.setDataType(1);
        context.setSearchScope(1);
        Intent serviceIntent = ModuleApiManager.getContactApi()
                .makeContact2MulitSelectorIntent(activity, context, new IContactApi.OnMulitSelectedListener() {
                    @Override
                    public boolean onSelected(final Activity activity
                            , IContactApi.MulitSelectedResultContext context) {
                        // tryAddUser gets the selector's activity, which is the one finished after
                        // a successful update.
                        tryAddUser(activity, context);
                        return true;
                    }

                    @Override
                    public boolean onSelectBefore(int totalCount, Object viewHolder) {
                        // The limit is checked only when the holder's isChecked field is false, so
                        // a deselection is never blocked.
                        if (Reflector.get(viewHolder, "isChecked").equals(false)) {
                            //达到最大群人数，返回true: 拦截不处理, false: 放过
                            return !maxPass(totalCount);
                        }
                        return false;
                    }
                });
        activity.startActivity(serviceIntent);
    }

    /**
     * Returns false after a toast when the group would exceed its limit; a limit of 0 or below
     * means no limit. The extra 1 counts the item being tapped: with a limit of 10 and 7 members,
     * a totalCount of 2 gives 10 and passes, while 3 gives 11 and fails.
     */
    protected boolean maxPass(int totalCount) {
        // 当群人数大于最大人数，增加群成员失败
        if (groupModel.getMaxMemberCount() > 0 && userCount + totalCount + 1> groupModel.getMaxMemberCount()) {
            Toast.makeText(activity, StringUtil.format(
                    UITools.getLocaleTextResource(R.string.maximum_number_of_groups) , groupModel.getMaxMemberCount() + ""), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void tryAddUser(final Activity activity
            , IContactApi.MulitSelectedResultContext context) {
        try {
            final List<SelectorModel> list = context.getUserList();
            // With an empty selection only the prompt is shown and nothing is sent.
            if (list.size() == 0) {
                Toast.makeText(activity, UITools.getLocaleTextResource(
                        R.string.contact_group_create_please_select), Toast.LENGTH_LONG).show();
                return;
            }
            List<String> userIdList = new ArrayList<String>();
            // Existing members are dropped, so addIdList can be empty when only existing members
            // were picked, and updateGroup is still called in that case.
            for (SelectorModel model : list) {
                if (rawIdList.contains(model.getId()))
                    continue;
                else userIdList.add(model.getId());
            }
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            // Not cancelable, so the dialog stays until the request's success or error replaces
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            final List<String> addIdList = userIdList;
            // The update runs on a new thread, and every dialog change is posted back through
            // runOnUiThread.
            new Thread(){
                @Override
                public void run() {
                    try{
                        ModuleApiManager.getContactApi().updateGroup(groupModel.getGroupId(), addIdList, null);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The action runs from the success dialog: it finishes the
                                // selector activity with RESULT_OK, then notifies the listener if
                                // one is set.
                                progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                        if (listener!=null) {
                                            listener.onSuccess();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The shown text is built by formatMessage from the exception and
                                // a localized failure string ending in "!".
                                progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.submit_fail) + "!"), null);
                            }
                        });
                    } catch (Throwable t) {
                        // Throwables that are not Exceptions are only logged.
                        t.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void onSuccess();
    }
}
