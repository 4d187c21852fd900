package com.quaviro.sled.fragment;

import android.app.Activity;

import com.quaviro.contact.selector.ContactSelectorFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.extension.RxHelper;

/**
 * Starts a chat: the contact selector over users and groups; one person or one group opens its
 * chat, several make a new group of the people picked, the members of the groups picked and the
 * logged-in user, whose chat then opens.
 */
public class ContactStartChatFragment extends ContactSelectorFragment {
    @Override
    protected IContactApi.OnSelectedListener popListener() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        dataType = DATA_TYPE_USER | DATA_TYPE_GROUP;
        isMulitSelectMode = true;
        ArrayList<String> self = new ArrayList<>();
        self.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        userIgnoreList.addAll(self);
        if (title == null)
            title = getString2(R.string.contact_start_chat);
    }

    @Override
    protected void finishMulitSelect() {
        if (selectedList.isEmpty())
            return;
        final Activity activity = getActivity();
        if (selectedList.size() == 1) {
            SelectorModel model = selectedList.get(0);
            ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, null, model.getId(), model.getName(), model.getTalkWithType());
            finish();
            return;
        }
        final ArrayList<SelectorModel> users = new ArrayList<>();
        for (SelectorModel model : selectedList) {
            if (model.getTalkWithType() == IContactApi.TYPE_USER)
                users.add(model);
        }
        users.add(0, new SelectorModel(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel()));
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(() -> {
            try {
                // A picked group brings its members; each person goes in once.
                Set<String> ids = new HashSet<>();
                for (SelectorModel user : users)
                    ids.add(user.getId());
                for (SelectorModel model : selectedList) {
                    if (model.getTalkWithType() != IContactApi.TYPE_GROUP)
                        continue;
                    for (DGroupUserRelationModel member : RxHelper.getNextFirstResult(ContactService.Instance.getGroupUsersByGroupId(model.getId())).getR()) {
                        if (!member.isDeleted() && ids.add(member.getUserId()))
                            users.add(new SelectorModel(member.getUserId(), member.getName(), IContactApi.TYPE_USER));
                    }
                }
                final DGroupModel groupModel = ContactBusiness.createGroup(users);
                activity.runOnUiThread(() -> progressDialog.success(getString2(R.string.create_success), () -> {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, null, groupModel.getGroupId(), groupModel.getName(), 2);
                    activity.finish();
                }));
            } catch (Throwable e) {
                activity.runOnUiThread(() -> progressDialog.error(CustomException.formatMessage(e, getString2(R.string.handle_fail)), null));
            }
        }).start();
    }
}
