package com.quaviro.sled.unitytodo;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseUnityTodoViewHolder extends RecyclerView.ViewHolder {
    protected UnityTodoModel model;
    protected TodoViewHolderListener listener;

    public BaseUnityTodoViewHolder(View itemView) {
        super(itemView);
    }

    public void handleBaseClick() {
        handleBaseClick(model);
    }

    public void handleBaseClick(UnityTodoModel item) {
        // Stays true until the action is about to be invoked; failures before that show the toast
        boolean forbiddenStatus = true;
        try {
            Map<String, String> params = new HashMap<>();
            // These fixed flags go with every invocation, all as string values rather than
            // booleans.
            params.put("showActionBar", "true");
            params.put("showBack", "true");
            params.put("showClose", "false");
            params.put("hasOperate", "false");

            String androidAction = null;
            JSONObject json = new JSONObject(item.getAction());
            // getString throws when the key is absent, so a missing action also reaches the catch
            // below. Because forbiddenStatus is still true there, it shows the same toast as an
            // empty action.
            androidAction = json.getString("android");
            if (TextUtils.isEmpty(androidAction)) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.can_not_operated_on_the_mobile_please_on_the_pc_side), Toast.LENGTH_SHORT);
                return;
            }

            forbiddenStatus = false;
            ModuleApiManager.getDiscoveryApi().invoke(itemView.getContext(), androidAction, params);

            // A listener failure is caught on its own so it never reaches the outer catch, which
            // would otherwise treat it as a failed action; the action has already been invoked by
            // this point.
            if (listener != null)
                try {
                    listener.onClick(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

        } catch (Exception ex) {
            ex.printStackTrace();
            // forbiddenStatus is cleared just before invoke, so an exception from invoke itself is
            // only logged and no toast appears.
            if (forbiddenStatus)
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.can_not_operated_on_the_mobile_please_on_the_pc_side), Toast.LENGTH_SHORT);
        }
    }

    public void setListener(TodoViewHolderListener listener) {
        this.listener = listener;
    }

    public void setModel(UnityTodoModel model) {
        if (itemView == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) itemView.findViewById(R.id.ll_root_view);
        ImageView ivLock = (ImageView) itemView.findViewById(R.id.iv_lock_unity_todo);

        // Reset on every bind because holders are recycled; without this, a row locked for an
        // earlier item would stay locked.
        ivLock.setVisibility(View.GONE);
        rootView.setBackgroundResource(R.drawable.list_item_bg_selector);

        boolean ableToOpen = true;
        try {
            JSONObject json = new JSONObject(model.getAction());
            // optString returns an empty string for a missing key, so a missing, empty or
            // unparsable action all lock the row, matching the cases handleBaseClick refuses.
            String androidAction = json.optString("android");
            if (TextUtils.isEmpty(androidAction)) {
                ableToOpen = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ableToOpen = false;
        }

        if (!ableToOpen) {
            ivLock.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }
    }

    interface TodoViewHolderListener {
        void onClick(UnityTodoModel item) throws Throwable;
    }
}
