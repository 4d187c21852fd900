package com.quaviro.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorInflater;
import android.app.Application;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import com.quaviro.sled.view.SplitLineView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources the code names: placeholders, colours, and the forms the code reads them in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formattedStringTakesItsCallersArguments() {
        assertEquals("Chat history of Ann and Bob",
                app.getString(com.quaviro.sled.messagecenter.R.string.chat_history_for_a_and_b, "Ann", "Bob"));
    }

    @Test
    public void splitLineShowsTheListSplitColour() {
        SplitLineView view = new SplitLineView(app);
        view.setPaddingLeft(16);
        View line = view.getChildAt(0);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(0xFFE0E0E0, ((ColorDrawable) line.getBackground()).getColor());
    }

    @Test
    public void resourcesComeInTheFormTheCodeReads() throws Exception {
        Resources res = app.getResources();
        ColorStateList segText = ColorStateList.createFromXml(res, res.getXml(com.quaviro.sled.email.R.drawable.segtextcolorselector));
        assertNotEquals(segText.getDefaultColor(), segText.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertTrue(res.getDrawable(com.quaviro.sled.blog.R.drawable.tag_cloud_background, null) instanceof StateListDrawable);
        assertNotNull(BitmapFactory.decodeResource(res, com.quaviro.sled.settings.R.drawable.lock_screen_circle_error));
        assertNotNull(AnimatorInflater.loadAnimator(app, com.quaviro.sled.common.R.animator.info));
    }
}
