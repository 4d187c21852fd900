/*
 * Adapts the remote-URL history screen to this container. Opening an address starts
 * LinkRemoteUrlActivity, and each entry's create-action view opens the QR code screen. Both pass
 * the address in the "url" extra, which the QR screen reads back from its activity's intent.
 */
package bingo.link.appcontainer.dev;

import android.content.Intent;
import android.view.View;

import bingo.link.appcontainer.LinkRemoteUrlActivity;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryMainFragment;
import com.quaviro.sled.activity.NormalFragmentActivity;

public class LinkDevelopRemoteUrlHistoryMainFragment extends DevelopRemoteUrlHistoryMainFragment {
    @Override
    protected void startRemoteUrlActivity(String address) {
        Intent intent = new Intent(getContext(), LinkRemoteUrlActivity.class);
        intent.putExtra("url", address);
        getContext().startActivity(intent);
    }

    @Override
    protected void initCreateActionView(View view, String address) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR fragment is hosted in a generic fragment activity, so the address has to
                // travel on the intent for the fragment to read it.
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), LinkDevelopRemoteUrlCreateActionFragment.class);
                intent.putExtra("url", address);
                getContext().startActivity(intent);
            }
        });
    }
}
