/*
 * Thumbnail of nine dots that marks the selected ones from a string of digits, using two
 * background drawables. It starts with every dot unselected.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quaviro.sled.common.R;

public class LockThumbView extends LinearLayout
{
    /**
     * Index i of this array is the dot that digit i selects, so the order of the ids is the order
     * of the digits 0 to 8.
     */
    private int[] resId = new int[]
    { R.id.lock_dot_1, R.id.lock_dot_2, R.id.lock_dot_3, R.id.lock_dot_4,
            R.id.lock_dot_5, R.id.lock_dot_6, R.id.lock_dot_7,
            R.id.lock_dot_8, R.id.lock_dot_9 };

    public LockThumbView(Context context)
    {
        super(context);
        initialize(context);
    }

    public LockThumbView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lock_thumb_view, this);
        setValues(null);
    }

    public void setValues(String values)
    {
        for (int i = 0; i < resId.length; i++)
        {
            // Dot i is selected when the digit i occurs anywhere in values; order and repeats
            // don't matter. For example, "048" selects the 1st, 5th and 9th dots. null clears all,
            // and a '9' matches no dot.
            if (values == null || values.indexOf("" + i) == -1)
                findViewById(resId[i])
                        .setBackgroundResource(
                                R.drawable.lock_screen_circle_result_normal);
            else
                findViewById(resId[i])
                        .setBackgroundResource(
                                R.drawable.lock_screen_circle_result_selected);
        }
    }
}
