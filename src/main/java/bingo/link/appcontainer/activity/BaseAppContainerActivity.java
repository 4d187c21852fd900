package bingo.link.appcontainer.activity;

import android.os.Bundle;

import bingo.link.appcontainer.LinkAppContainerInit;
import com.quaviro.sled.activity.BaseActivity;

/**
 * Base of the activities that host light apps; it makes sure the app container is initialized
 * before a page is opened.
 */
public abstract class BaseAppContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinkAppContainerInit.checkInit();
        super.onCreate(savedInstanceState);
    }
}
