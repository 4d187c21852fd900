// For the Robolectric host: ViewAnimator (a TextSwitcher's base) runs its own code, as on a phone. Robolectric's
// ShadowViewAnimator keeps the shown child apart from the field that the real getNextView reads, so a TextSwitcher's
// setText writes each new text into the view it then hides, and the home page's notice line shows another notice than
// the one a tap on it opens.
package com.quaviro.sled.apps;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
