/*
 * Wraps a view tree so that focus and keyboard input aimed at its outer view reach the first view
 * inside it that can take focus in touch mode. ensureFocusView runs the depth-first search in
 * findFirstFocusableView over the root given to the constructor. Only when the match is a
 * descendant does it build, through createProxyImpl, a FrameLayout whose focus, input-connection
 * and focus-navigation overrides delegate to that descendant, and then add the root as the
 * wrapper's filling child. The root is held in one field that all three methods read, and its
 * Context is the one the wrapper is created with.
 */
package com.quaviro.nativeplugin.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class FocusViewProxy {

    /**
     * Tree that ensureFocusView searches and wraps, and the source of the wrapper's Context; set
     * once by the constructor.
     */
    protected View rootView;

    public FocusViewProxy(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Returns the root itself when the root, or no view in its tree, is focusable in touch mode. Otherwise it returns a new
     * FrameLayout that holds the root and hands focus calls to the focusable descendant. The
     * caller should attach the returned view, not the original root.
     */
    public View ensureFocusView(){
        // The result is the root itself, a descendant, or null when nothing in the tree is both
        // focusable and focusable in touch mode.
        View focusableView = findFirstFocusableView(rootView);
        // Identity comparison: the search checks the root first, so the second test holds exactly
        // when the root qualifies on its own. A null result leaves nothing to wrap.
        if (focusableView == null || focusableView == rootView) {
            return rootView;
        }
        // The anonymous subclass captures this descendant, and every delegating override below
        // reads it.
        FrameLayout proxyView = createProxyImpl(focusableView);
        // These flags let the framework pick the wrapper as a focus target; its requestFocus
        // override then passes the request on to the descendant.
        proxyView.setFocusable(true);
        proxyView.setFocusableInTouchMode(true);
        // -1 for both dimensions is MATCH_PARENT, so the root fills the wrapper and lays out as it
        // would if it were attached directly.
        proxyView.addView(rootView, new FrameLayout.LayoutParams(-1, -1));
        return proxyView;
    }

    // Wrapper layout that forwards focus and input handling to the focusable descendant
    protected FrameLayout createProxyImpl(View focusableView){
        FrameLayout proxyRootView = new FrameLayout(rootView.getContext()){

            // The descendant is consulted, but true is returned whatever it answers, so the
            // framework accepts the view it asks about as an input-connection proxy for this
            // wrapper.
            @Override
            public boolean checkInputConnectionProxy(View view) {
                focusableView.checkInputConnectionProxy(view);
                return true;
            }

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // The input method gets the descendant's InputConnection, so typed text reaches
                // that view even when the connection is requested from the wrapper.
                return focusableView.onCreateInputConnection(outAttrs);
            }

            @Override
            public void setOnFocusChangeListener(OnFocusChangeListener l) {
                // The listener is stored on the descendant, so a caller holding the returned view
                // hears the descendant's focus changes, and getOnFocusChangeListener reads back
                // the same listener.
                focusableView.setOnFocusChangeListener(l);
            }

            @Override
            public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
                // The request goes to the descendant, so the wrapper does not take focus for
                // itself through this path.
                return focusableView.requestFocus(direction, previouslyFocusedRect);
            }

            @Override
            public void clearFocus() {
                focusableView.clearFocus();
            }

            @Override
            public boolean isFocused() {
                return focusableView.isFocused();
            }

            @Override
            public View focusSearch(int direction) {
                return focusableView.focusSearch(direction);
            }

            // True while a call is being handed to the descendant. The descendant passes such calls
            // up to its parents, so when one reaches this wrapper again it is handled here.
            private boolean forwarding;

            // Example: the wrapper calls the descendant's ViewGroup.focusSearch with forwarding
            // set. That search climbs the parent chain through the root back to this wrapper,
            // where the flag is seen and super.focusSearch continues above the wrapper.
            @Override
            public View focusSearch(View focused, int direction) {
                if (focusableView instanceof ViewGroup && !forwarding) {
                    forwarding = true;
                    try {
                        return ((ViewGroup) focusableView).focusSearch(focused, direction);
                    } finally {
                        // The flag is reset in finally, so a throwing search cannot leave the
                        // wrapper stuck on the super path for later calls.
                        forwarding = false;
                    }
                } else {
                    // A descendant that is a plain View, or a call arriving back from the
                    // descendant's climb, takes the ordinary FrameLayout search.
                    return super.focusSearch(focused, direction);
                }
            }

            @Override
            public void focusableViewAvailable(View v) {
                super.focusableViewAvailable(v);
            }

            @Override
            public ArrayList<View> getFocusables(int direction) {
                // The descendant's list is returned in place of the wrapper's own, so focus
                // navigation sees that view's focusables rather than the wrapper's children.
                return focusableView.getFocusables(direction);
            }

            @Override
            public boolean getTouchscreenBlocksFocus() {
                // Touchscreen focus blocking, descendant focusability and the focused child exist
                // only on ViewGroup, so this getter and the similar ones below fall back to the
                // wrapper's own value when the descendant is a plain View.
                if (focusableView instanceof ViewGroup) {
                    return ((ViewGroup) focusableView).getTouchscreenBlocksFocus();
                } else {
                    return super.getTouchscreenBlocksFocus();
                }
            }

            @Override
            public boolean hasExplicitFocusable() {
                return focusableView.hasExplicitFocusable();
            }

            @Override
            public boolean hasFocus() {
                return focusableView.hasFocus();
            }

            @Override
            public boolean hasFocusable() {
                return focusableView.hasFocusable();
            }

            @Override
            public boolean hasWindowFocus() {
                return focusableView.hasWindowFocus();
            }

            @Override
            public boolean isAccessibilityFocused() {
                return focusableView.isAccessibilityFocused();
            }

            @Override
            public boolean isScreenReaderFocusable() {
                return focusableView.isScreenReaderFocusable();
            }

            @Override
            public boolean restoreDefaultFocus() {
                return focusableView.restoreDefaultFocus();
            }

            @Override
            public int getDescendantFocusability() {
                if (focusableView instanceof ViewGroup) {
                    return ((ViewGroup) focusableView).getDescendantFocusability();
                } else {
                    return super.getDescendantFocusability();
                }
            }

            @Override
            public View findFocus() {
                return focusableView.findFocus();
            }

            @Override
            public int getFocusable() {
                return focusableView.getFocusable();
            }

            @Override
            public int getNextFocusDownId() {
                return focusableView.getNextFocusDownId();
            }

            @Override
            public int getNextFocusForwardId() {
                return focusableView.getNextFocusForwardId();
            }

            @Override
            public int getNextFocusLeftId() {
                return focusableView.getNextFocusLeftId();
            }

            @Override
            public View getFocusedChild() {
                if (focusableView instanceof ViewGroup) {
                    return ((ViewGroup) focusableView).getFocusedChild();
                } else {
                    return super.getFocusedChild();
                }
            }

            @Override
            public int getNextFocusRightId() {
                return focusableView.getNextFocusRightId();
            }

            @Override
            public int getNextFocusUpId() {
                return focusableView.getNextFocusUpId();
            }

            @Override
            public OnFocusChangeListener getOnFocusChangeListener() {
                return focusableView.getOnFocusChangeListener();
            }

            @Override
            public void addFocusables(ArrayList<View> views, int direction) {
                // Both addFocusables variants fill the caller's list from the descendant instead
                // of walking the wrapper's children.
                focusableView.addFocusables(views, direction);
            }

            @Override
            public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
                focusableView.addFocusables(views, direction, focusableMode);
            }

            @Override
            public void clearChildFocus(View child) {
                // Same re-entry guard as focusSearch: the descendant's ViewGroup.clearChildFocus
                // passes up to its parents, and when it reaches this wrapper again, super handles
                // it.
                if (focusableView instanceof ViewGroup && !forwarding) {
                    forwarding = true;
                    try {
                        ((ViewGroup) focusableView).clearChildFocus(child);
                    } finally {
                        forwarding = false;
                    }
                } else {
                    super.clearChildFocus(child);
                }
            }

            @Override
            public void dispatchWindowFocusChanged(boolean hasFocus) {
                // super is not called, so the wrapper does not dispatch window focus changes
                // through the root's subtree; only the descendant is told.
                focusableView.dispatchWindowFocusChanged(hasFocus);
            }

            @Override
            public void getFocusedRect(Rect r) {
                focusableView.getFocusedRect(r);
            }

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                focusableView.onWindowFocusChanged(hasWindowFocus);
            }

            @Override
            public void setDefaultFocusHighlightEnabled(boolean defaultFocusHighlightEnabled) {
                focusableView.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
            }

            @Override
            public void setDescendantFocusability(int focusability) {
                // Setters for ViewGroup-only properties change the descendant when it is a
                // ViewGroup; otherwise they change the wrapper itself.
                if (focusableView instanceof ViewGroup) {
                    ((ViewGroup) focusableView).setDescendantFocusability(focusability);
                } else {
                    super.setDescendantFocusability(focusability);
                }
            }

            @Override
            public void setFocusedByDefault(boolean isFocusedByDefault) {
                focusableView.setFocusedByDefault(isFocusedByDefault);
            }

            @Override
            public void setNextFocusDownId(int nextFocusDownId) {
                focusableView.setNextFocusDownId(nextFocusDownId);
            }

            @Override
            public void setNextFocusForwardId(int nextFocusForwardId) {
                focusableView.setNextFocusForwardId(nextFocusForwardId);
            }

            @Override
            public void setNextFocusLeftId(int nextFocusLeftId) {
                focusableView.setNextFocusLeftId(nextFocusLeftId);
            }

            @Override
            public void setNextFocusRightId(int nextFocusRightId) {
                focusableView.setNextFocusRightId(nextFocusRightId);
            }

            @Override
            public void setNextFocusUpId(int nextFocusUpId) {
                focusableView.setNextFocusUpId(nextFocusUpId);
            }

            @Override
            public void setScreenReaderFocusable(boolean screenReaderFocusable) {
                focusableView.setScreenReaderFocusable(screenReaderFocusable);
            }

            @Override
            public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
                if (focusableView instanceof ViewGroup) {
                    ((ViewGroup) focusableView).setTouchscreenBlocksFocus(touchscreenBlocksFocus);
                } else {
                    super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
                }
            }
        };
        return proxyRootView;
    }

    /**
     * Pre-order depth-first search: a view is tested before its children, and children are tried
     * in index order. Example: root A, not focusable, has children [B, C], and B has child D; if D
     * and C both qualify, D is returned because all of B's subtree is searched before C.
     */
    protected View findFirstFocusableView(View parent){
        if(parent.isFocusable() && parent.isFocusableInTouchMode()){
            return parent;
        }
        if(parent instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) parent;
            // A leaf that fails the test, or a ViewGroup with zero children, falls through to
            // null.
            for(int i=0, len = viewGroup.getChildCount(); i<len; i++){
                View child = viewGroup.getChildAt(i);
                View found = findFirstFocusableView(child);
                if(found != null){
                    return found;
                }
            }
        }
        return null;
    }
}
