package bingo.touch.newcore.plugins.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScollingFinished() methods are called when appopriated.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
