/*
 * A list row that inflates disk2_team_item_view and shows a DiskTeamModel's name in its single
 * text view.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskTeamModel;

public class Disk2TeamItemView extends FrameLayout {
    protected TextView nameView;
    /**
     * Stored by setModel but not read anywhere else in this class.
     */
    protected DiskTeamModel model;

    public Disk2TeamItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2TeamItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2TeamItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.disk2_team_item_view, this);
        this.nameView = (TextView) findViewById(R.id.name_view);
    }

    /**
     * Keeps the model and shows its name; a null model throws when getName is called.
     */
    public void setModel(DiskTeamModel model) {
        this.model = model;
        this.nameView.setText(model.getName());
    }
}
