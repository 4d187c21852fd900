/*
 * Static helpers that route taps on blog items. handleBlogItemClick prefers an action string,
 * reading its android field when the string parses as JSON, and falls back to the blog detail page
 * only when there is no action. handleSourceNameClick checks project membership before invoking
 * the blog's action params.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.http.BlogServiceApi;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public class BlogItemUtil {

    public static void handleBlogItemClick(Context context, String blogId, String strAction) {
        // Any invoke failure is only logged, so a failing action opens nothing and does not
        // fall back to the detail page.
        if(!TextUtils.isEmpty(strAction)) {
            try {
                // Starts as the raw string, so a non-JSON action, or JSON without an android key,
                // is passed on whole.
                String action = strAction;
                try {
                    JSONObject object = new JSONObject(strAction);
                    if(object.has("android")){
                        // An empty android value leaves action empty, and the check below then
                        // skips the call.
                        action = object.optString("android");
                    }
                } catch (Exception ignored) {
                    // not JSON, so the whole string is the action
                }
                if(!TextUtils.isEmpty(action)){
                    ModuleApiManager.getDiscoveryApi().invoke(context, action, null);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else if(!TextUtils.isEmpty(blogId)) {
            ModuleApiManager.getMicroblogApi().startBlogDetail(context, blogId);
        }

    }

    public static void handleSourceNameClick(final Context context, final BlogModelV1<BlogCommentModel> blogModel) {

        // Returns silently without a context or a model.
        if (context == null || blogModel == null)
            return;

        // Membership is checked for the blog's source id. Only the second callback acts: it
        // invokes the action params and logs any failure. The first callback does nothing.
        BlogServiceApi.isProjectMember(context, blogModel.getSourceId(), true, new Method.Action1<String>() {
            @Override
            public void invoke(String p) {

            }
        }, new Method.Action1() {
            @Override
            public void invoke(Object p) {
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(context, blogModel.getActionParams(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
