package bingo.link.appcontainer.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.LinkAppFragment;
import com.quaviro.app.IAppActivity;
import com.quaviro.app.IAppModel;

import java.util.Map;

/**
 * Runs one installed light app: extras "code" (the wrapped app code), "enterPoint" and "params".
 */
public class LinkAppActivity extends BaseAppContainerActivity implements IAppActivity {

    protected LinkAppFragment linkAppFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(android.R.id.content);
        setContentView(frameLayout);

        linkAppFragment = new LinkAppFragment();
        linkAppFragment.init(getIntent().getStringExtra("code"), getIntent().getStringExtra("enterPoint"),
                (Map) getIntent().getSerializableExtra("params"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, linkAppFragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        linkAppFragment.onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        linkAppFragment.onFragmentPause();
    }

    @Override
    public IAppModel getAppModel() {
        return linkAppFragment.getAppModel();
    }
}
