/*
 * Lets a FrameLayout stand in for one focusable view inside it. Once proxying is enabled, it finds
 * the first descendant that is both focusable and focusable in touch mode. It then routes focus
 * queries, focus changes, focus navigation and input-method connection requests to that target
 * instead of handling them itself. The target is looked up again whenever a child is added
 * directly or the enable flag changes, and while there is none, every override falls back to
 * FrameLayout behaviour. Overrides that a target ViewGroup may pass back up its parent chain use a
 * reentrancy flag, so the returning call goes to the superclass instead of looping.
 */
package com.quaviro.nativeplugin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 焦点代理视图
 */
public class FocusProxyLayout extends FrameLayout {
    /**
     * The current redirect target. It is null when proxying is off or no descendant qualifies, and
     * each override checks it on every call.
     */
    protected View focusableView;
    protected boolean focusProxyEnable = false;
    /**
     * True while a call is being forwarded into the target. A call from the target that climbs
     * back to this layout is then handled by the superclass instead of being forwarded again.
     */
    private boolean proxyForwarding = false;

    public FocusProxyLayout(Context context) {
        super(context);
    }

    public FocusProxyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusProxyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FocusProxyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        this.initFocusableView();
    }

    public void setFocusProxyEnable(boolean enable){
        this.focusProxyEnable = enable;
        // Disabling clears the target at once, while enabling searches the children that are
        // already present.
        this.initFocusableView();
    }

    /**
     * The search is depth-first in child index order, so a qualifying grandchild under child 0
     * wins over a qualifying child 1. A view that is focusable but not focusable in touch mode is
     * passed over, and if it is a ViewGroup its children are searched.
     */
    protected void initFocusableView(){
        //查询可获取焦点视图
        focusableView = this.focusProxyEnable ? this.findFirstFocusableView(this) : null;
    }

    // 深度优先遍历获取第一个可能拿焦点的view
    protected View findFirstFocusableView(View view) {
        // 如果View是可获取焦点的，直接返回
        if (view != this && view.isFocusable() && view.isFocusableInTouchMode()){
            // This layout itself is never returned even if it is focusable, because as its own
            // target every override would call itself without end.
            return view;
        }
        // 如果View是容器，递归遍历
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                View result = this.findFirstFocusableView(viewGroup.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
        }
        //其他情况返回null
        return null;
    }

    /**
     * Returns true when view is the target or lies inside it, found by climbing parents until a
     * parent is not a View, such as the window root. A null view gives false.
     */
    private boolean isInFocusableView(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == this.focusableView) {
                return true;
            }
        }
        return false;
    }

    //---------proxy method--------------------
    @Override
    public boolean checkInputConnectionProxy(View view) {
        // Returns true whenever a target exists and ignores the target's own answer, so every
        // queried view is accepted as an input-connection proxy for this layout.
        if(this.focusableView != null){
            this.focusableView.checkInputConnectionProxy(view);
            return true;
        }else {
           return super.checkInputConnectionProxy(view);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if(this.focusableView != null){
            // The input method then talks to the target's connection, and outAttrs is filled in by
            // the target.
            return this.focusableView.onCreateInputConnection(outAttrs);
        }else {
            return super.onCreateInputConnection(outAttrs);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if(this.focusableView != null){
            // A listener set before any target exists stays on the layout and is not moved when a
            // target is found later.
            this.focusableView.setOnFocusChangeListener(l);
        }else {
            super.setOnFocusChangeListener(l);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if(this.focusableView != null){
            // Focus requests land on the target, so callers focusing this layout actually focus
            // the target.
            return this.focusableView.requestFocus(direction,previouslyFocusedRect);
        }else {
            return super.requestFocus(direction,previouslyFocusedRect);
        }
    }

    @Override
    public void clearFocus() {
        if(this.focusableView != null){
            this.focusableView.clearFocus();
        }else {
            super.clearFocus();
        }
    }

    @Override
    public boolean isFocused() {
        // Focus queries like this one report the target's state, not the layout's.
        if(this.focusableView != null){
            return this.focusableView.isFocused();
        }else {
            return super.isFocused();
        }
    }

    @Override
    public View focusSearch(int direction) {
        if(this.focusableView != null){
            return this.focusableView.focusSearch(direction);
        }else {
            return super.focusSearch(direction);
        }
    }

    @Override
    public void focusableViewAvailable(View v) {
        // The v != target test leaves the target's own availability to the superclass. A target
        // ViewGroup passes the call up its parents back to this method, and the flag then sends it
        // to super, which continues up this layout's parent chain.
        if(this.focusableView instanceof ViewGroup && v != this.focusableView && !this.proxyForwarding){
            this.proxyForwarding = true;
            try {
                ((ViewGroup)this.focusableView).focusableViewAvailable(v);
            } finally {
                this.proxyForwarding = false;
            }
        }else {
            super.focusableViewAvailable(v);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Follows the same pattern as focusableViewAvailable. A target ViewGroup that defers the
        // search to its parent re-enters here with the flag set and reaches super, which continues
        // up from this layout.
        if(this.focusableView instanceof ViewGroup && !this.proxyForwarding){
            this.proxyForwarding = true;
            try {
                return ((ViewGroup)this.focusableView).focusSearch(focused,direction);
            } finally {
                this.proxyForwarding = false;
            }
        }else {
            return super.focusSearch(focused, direction);
        }
    }

    @Override
    public ArrayList<View> getFocusables(int direction) {
        if(this.focusableView != null){
            // Only the target and its descendants are offered as focus candidates, so other
            // children of this layout are left out while a target exists.
            return this.focusableView.getFocusables(direction);
        }else {
            return super.getFocusables(direction);
        }
    }

    @Override
    public boolean getTouchscreenBlocksFocus() {
        // ViewGroup-only properties follow the target only when it is a ViewGroup. For a plain
        // View target, the layout keeps its own value.
        if(this.focusableView instanceof ViewGroup){
            return ((ViewGroup)this.focusableView).getTouchscreenBlocksFocus();
        }else {
            return super.getTouchscreenBlocksFocus();
        }
    }

    @Override
    public boolean hasExplicitFocusable() {
        if(this.focusableView != null){
            return this.focusableView.hasExplicitFocusable();
        }else {
            return super.hasExplicitFocusable();
        }
    }

    @Override
    public boolean hasFocus() {
        if(this.focusableView != null){
            return this.focusableView.hasFocus();
        }else {
            return super.hasFocus();
        }
    }

    @Override
    public boolean hasFocusable() {
        if(this.focusableView != null){
            return this.focusableView.hasFocusable();
        }else {
            return super.hasFocusable();
        }
    }

    @Override
    public boolean hasWindowFocus() {
        if(this.focusableView != null){
            return this.focusableView.hasWindowFocus();
        }else {
            return super.hasWindowFocus();
        }
    }

    @Override
    public boolean isAccessibilityFocused() {
        if(this.focusableView != null){
            return this.focusableView.isAccessibilityFocused();
        }else {
            return super.isAccessibilityFocused();
        }
    }

    @Override
    public boolean isScreenReaderFocusable() {
        if(this.focusableView != null){
            return this.focusableView.isScreenReaderFocusable();
        }else {
            return super.isScreenReaderFocusable();
        }
    }

    @Override
    public boolean restoreDefaultFocus() {
        if(this.focusableView != null){
            return this.focusableView.restoreDefaultFocus();
        }else {
            return super.restoreDefaultFocus();
        }
    }

    @Override
    public int getDescendantFocusability() {
        // Reads and writes of descendant focusability go to a ViewGroup target, so the layout's
        // own value is then neither read nor changed.
        if(this.focusableView instanceof ViewGroup){
            return ((ViewGroup)this.focusableView).getDescendantFocusability();
        }else {
            return super.getDescendantFocusability();
        }
    }

    @Override
    public View findFocus() {
        if(this.focusableView != null){
            return this.focusableView.findFocus();
        }else {
            return super.findFocus();
        }
    }

    @Override
    public int getFocusable() {
        if(this.focusableView != null){
            return this.focusableView.getFocusable();
        }else {
            return super.getFocusable();
        }
    }

    @Override
    public int getNextFocusDownId() {
        // Next-focus ids are stored on and read from the target, so ids set while it exists are
        // not on the layout after proxying is disabled.
        if(this.focusableView != null){
            return this.focusableView.getNextFocusDownId();
        }else {
            return super.getNextFocusDownId();
        }
    }

    @Override
    public int getNextFocusForwardId() {
        if(this.focusableView != null){
            return this.focusableView.getNextFocusForwardId();
        }else {
            return super.getNextFocusForwardId();
        }
    }

    @Override
    public int getNextFocusLeftId() {
        if(this.focusableView != null){
            return this.focusableView.getNextFocusLeftId();
        }else {
            return super.getNextFocusLeftId();
        }
    }

    @Override
    public View getFocusedChild() {
        // Reports the target's focused direct child, which is a child of the target and not of
        // this layout.
        if(this.focusableView instanceof ViewGroup){
            return ((ViewGroup) this.focusableView).getFocusedChild();
        }else {
            return super.getFocusedChild();
        }
    }

    @Override
    public int getNextFocusRightId() {
        if(this.focusableView != null){
            return this.focusableView.getNextFocusRightId();
        }else {
            return super.getNextFocusRightId();
        }
    }

    @Override
    public int getNextFocusUpId() {
        if(this.focusableView != null){
            return this.focusableView.getNextFocusUpId();
        }else {
            return super.getNextFocusUpId();
        }
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        if(this.focusableView != null){
            return this.focusableView.getOnFocusChangeListener();
        }else {
            return super.getOnFocusChangeListener();
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        if(this.focusableView != null){
            this.focusableView.addFocusables(views,direction);
        }else {
            super.addFocusables(views, direction);
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if(this.focusableView != null){
            // Both overloads forward, so in every focusable mode the focus candidates come only
            // from the target's subtree.
            this.focusableView.addFocusables(views,direction,focusableMode);
        }else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public void clearChildFocus(View child) {
        // Uses the same reentrancy guard as focusSearch: a clear that climbs from the target back
        // to here goes to super.
        if(this.focusableView instanceof ViewGroup && !this.proxyForwarding){
            this.proxyForwarding = true;
            try {
                ((ViewGroup)this.focusableView).clearChildFocus(child);
            } finally {
                this.proxyForwarding = false;
            }
        }else {
            super.clearChildFocus(child);
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        if(this.focusableView != null){
            // While a target exists, only the target's subtree receives the window focus change.
            // This layout's other children and its own onWindowFocusChanged are not called.
            this.focusableView.dispatchWindowFocusChanged(hasFocus);
        }else {
            super.dispatchWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void getFocusedRect(Rect r) {
        if(this.focusableView != null){
            // The focused rectangle is the target's, in the target's own coordinates.
            this.focusableView.getFocusedRect(r);
        }else {
            super.getFocusedRect(r);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if(this.focusableView != null){
            this.focusableView.onWindowFocusChanged(hasWindowFocus);
        }else {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Only focus that lands outside the target is redirected into a ViewGroup target.
     * isInFocusableView decides this from the focused view, not from child.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // When the target or a view inside it takes focus the request goes up to the parent normally;
        // redirecting it into the target would loop.
        if(this.focusableView instanceof ViewGroup && !this.isInFocusableView(focused)){
            ((ViewGroup)this.focusableView).requestChildFocus(child,focused);
        }else {
            super.requestChildFocus(child,focused);
        }
    }

    @Override
    public void setDefaultFocusHighlightEnabled(boolean defaultFocusHighlightEnabled) {
        if(this.focusableView != null){
            // The highlight and focused-by-default flags apply to the target.
            this.focusableView.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
        }else {
            super.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
        }
    }

    @Override
    public void setDescendantFocusability(int focusability) {
        if(this.focusableView instanceof ViewGroup){
            ((ViewGroup)this.focusableView).setDescendantFocusability(focusability);
        }else {
            super.setDescendantFocusability(focusability);
        }
    }

    @Override
    public void setFocusedByDefault(boolean isFocusedByDefault) {
        if(this.focusableView != null){
            this.focusableView.setFocusedByDefault(isFocusedByDefault);
        }else {
            super.setFocusedByDefault(isFocusedByDefault);
        }
    }

    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        if(this.focusableView != null){
            this.focusableView.setNextFocusDownId(nextFocusDownId);
        }else {
            super.setNextFocusDownId(nextFocusDownId);
        }
    }

    @Override
    public void setNextFocusForwardId(int nextFocusForwardId) {
        if(this.focusableView != null){
            this.focusableView.setNextFocusForwardId(nextFocusForwardId);
        }else {
            super.setNextFocusForwardId(nextFocusForwardId);
        }
    }

    @Override
    public void setNextFocusLeftId(int nextFocusLeftId) {
        if(this.focusableView != null){
            this.focusableView.setNextFocusLeftId(nextFocusLeftId);
        }else {
            super.setNextFocusLeftId(nextFocusLeftId);
        }
    }

    @Override
    public void setNextFocusRightId(int nextFocusRightId) {
        if(this.focusableView != null){
            this.focusableView.setNextFocusRightId(nextFocusRightId);
        }else {
            super.setNextFocusRightId(nextFocusRightId);
        }
    }

    @Override
    public void setNextFocusUpId(int nextFocusUpId) {
        if(this.focusableView != null){
            this.focusableView.setNextFocusUpId(nextFocusUpId);
        }else {
            super.setNextFocusUpId(nextFocusUpId);
        }
    }

    @Override
    public void setScreenReaderFocusable(boolean screenReaderFocusable) {
        if(this.focusableView != null){
            // Screen-reader focusability is set on the target, which matches what
            // isScreenReaderFocusable reports.
            this.focusableView.setScreenReaderFocusable(screenReaderFocusable);
        }else {
            super.setScreenReaderFocusable(screenReaderFocusable);
        }
    }

    @Override
    public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
        // A plain View target has no such flag, so in that case the layout keeps it.
        if(this.focusableView instanceof ViewGroup){
            ((ViewGroup)this.focusableView).setTouchscreenBlocksFocus(touchscreenBlocksFocus);
        }else {
            super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
        }
    }

}
