/*
 * Customizes the developer menu fragment by hiding the zoom test entry and rebinding the
 * remote-URL entry to open the history screen in a container activity. The static block runs
 * LinkAppContainerInit.checkInit when the class loads, before any instance is used. initViews must
 * run before initListeners, since the listener setup needs zoomTestLayout.
 */
package bingo.link.appcontainer.dev;

import android.content.Intent;
import android.view.View;

import bingo.link.appcontainer.LinkAppContainerInit;
import bingo.link.appcontainer.NormalAppContainerActivity;

import com.quaviro.app.develop.DevelopMainFragment;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;

import java.lang.reflect.Field;

public class LinkDevelopMainFragment extends DevelopMainFragment {
    static {
        LinkAppContainerInit.checkInit();
    }

    protected View zoomTestLayout;

    @Override
    protected void initViews() {
        super.initViews();

        // rootView is filled by super.initViews, so this lookup must come after that call.
        zoomTestLayout = rootView.findViewById(R.id.zoom_test_layout);
        zoomTestLayout.setVisibility(View.GONE);

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        openRemoteUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalAppContainerActivity.makeIntent(getContext(), LinkDevelopRemoteUrlHistoryMainFragment.class);
                getContext().startActivity(intent);
            }
        });

        // The entry is hidden but still gets a handler. The activity class is loaded by name, so
        // if it is absent the error is only logged.
        zoomTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Class activityCls = Class.forName("com.quaviro.zoom.LinkInitAuthSDKActivity");
                    Field field = activityCls.getField("LINK_USER_NAME");
                    // The static field is set with a null target before the activity starts, so it
                    // already holds the logged-in user's name; a missing login also lands in the
                    // catch below.
                    field.set(null, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());

                    Intent intent = new Intent(getContext(), activityCls);
                    getContext().startActivity(intent);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }
}
