/*
 * Base for tab fragments that host a light app; such tabs cannot be dragged, and each resume is
 * announced by a local broadcast.
 */
package bingo.link.appcontainer;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.fragment.TabItemFragment;

public abstract class BaseAppFragment extends TabItemFragment{

    static{
        // 引用LinkAppContainerInit类 確保被初始化
        LinkAppContainerInit.checkInit();
    }

    public static final String ON_LINK_APP_FRAGMENT_RESUME = "ON_LINK_APP_FRAGMENT_RESUME";

    @Override
    public boolean canDragInTab() {
        return false;
    }

    @Override
    public void onFragmentResume(){
        super.onFragmentResume();

        // Receivers can tell which tab resumed from the tabKey extra on the
        // ON_LINK_APP_FRAGMENT_RESUME action.
        Intent intent = new Intent(ON_LINK_APP_FRAGMENT_RESUME);
        intent.putExtra("tabKey", getTabKey());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    public void onFragmentPause(){
        super.onFragmentPause();
    }
}
