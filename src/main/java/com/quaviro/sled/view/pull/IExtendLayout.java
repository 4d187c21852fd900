/*
 * Contract for a pull-out header: it reports and changes its State, gives its content size, and
 * reacts to each new pull offset.
 */
package com.quaviro.sled.view.pull;

public interface IExtendLayout {

    public static enum State {
        NONE,
        RESET,
        /** 超出高度 */
        beyondListHeight,
        /** 超出高度之前 */
        startShowList,
        /** 到达应有高度，显示完全 */
        arrivedListHeight
    };

    public State getState();

    public int getContentSize();

    public void setState(State state);

    public void onPull(int scrollValue);
}
