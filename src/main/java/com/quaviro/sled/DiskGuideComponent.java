package com.quaviro.sled;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.blog.www.guideview.Guide;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.Method;

/**
 * The steps of the disk's first-use guide: each shows a hint beside the highlighted view and a
 * "next" button, which closes the guide; the screen's guide listener then runs the step's next
 * action.
 */
public class DiskGuideComponent {

    /** A guide step: its hint text, where it sits, and what comes next. */
    public static abstract class LinkComponent implements Component {
        protected Guide guide;
        protected Method.Action nextAction;

        public void setGuide(Guide guide) {
            this.guide = guide;
        }

        public Method.Action getNextAction() {
            return nextAction;
        }

        public void setOnNextListener(Method.Action nextAction) {
            this.nextAction = nextAction;
        }

        protected abstract int getHintRes();

        @Override
        public View getView(LayoutInflater inflater) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, inflater.getContext().getResources().getDisplayMetrics());
            layout.setPadding(padding, padding, padding, padding);

            TextView hintView = new TextView(inflater.getContext());
            hintView.setTextColor(Color.WHITE);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            hintView.setText(getHintRes());
            layout.addView(hintView);

            TextView nextView = new TextView(inflater.getContext());
            nextView.setTextColor(Color.WHITE);
            nextView.setBackgroundColor(0xFF2F80ED);
            nextView.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
            nextView.setText(R.string.disk_guide_next);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = padding;
            layout.addView(nextView, lp);
            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guide != null)
                        guide.dismiss();
                }
            });
            return layout;
        }

        @Override
        public int getAnchor() {
            return Component.ANCHOR_BOTTOM;
        }

        @Override
        public int getFitPosition() {
            return Component.FIT_CENTER;
        }

        @Override
        public int getXOffset() {
            return 0;
        }

        @Override
        public int getYOffset() {
            return 0;
        }
    }

    /** Points at the bar that switches between the disk's spaces. */
    public static class ViewTypeChooseComponent extends LinkComponent {
        @Override
        protected int getHintRes() {
            return R.string.disk_guide_view_type;
        }
    }

    /** Points at the panel for new folders and uploads, which opens above the bottom bar. */
    public static class OptionMoreViewComponent extends LinkComponent {
        /** The panel's height in pixels. */
        protected final int panelHeight;

        public OptionMoreViewComponent(int panelHeight) {
            this.panelHeight = panelHeight;
        }

        @Override
        protected int getHintRes() {
            return R.string.disk_guide_option_more;
        }

        /** Above the panel when it is open (has a height), else below where it sits. */
        @Override
        public int getAnchor() {
            return panelHeight > 0 ? Component.ANCHOR_TOP : Component.ANCHOR_BOTTOM;
        }
    }

    /** Points at the option bar of a file in the list. */
    public static class Disk2ItemViewComponent extends LinkComponent {
        @Override
        protected int getHintRes() {
            return R.string.disk_guide_item;
        }

        @Override
        public int getAnchor() {
            return Component.ANCHOR_TOP;
        }
    }
}
