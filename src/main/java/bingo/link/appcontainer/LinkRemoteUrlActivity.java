package bingo.link.appcontainer;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;

import java.util.HashMap;

/**
 * Opens a page that is not an installed app: extras "url" and "params".
 */
public class LinkRemoteUrlActivity extends BaseAppContainerActivity {

    protected LinkRemoteUrlFragment remoteUrlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(android.R.id.content);
        setContentView(frameLayout);

        remoteUrlFragment = new LinkRemoteUrlFragment();
        remoteUrlFragment.init(getIntent().getStringExtra("url"), (HashMap) getIntent().getSerializableExtra("params"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, remoteUrlFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteUrlFragment.onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteUrlFragment.onFragmentPause();
    }
}
