package com.quaviro.sled.view.pull;

/**
 * Owner of the pull gestures, with a separate switch for pulling from the top and from the bottom,
 * and access to the header and footer layouts.
 */
public interface IPullToExtend {

    /**
     * Get if Pull-To-Refresh enabled
     *
     * @return enabled
     */
    public boolean isPullRefreshEnabled();

    /**
     * 设置是否允许下拉时滑动
     *
     * @param enabled
     */
    public void setPullRefreshEnabled(boolean enabled);

    /**
     * Get if Pull-To-Load enabled
     *
     * @return enabled
     */
    public boolean isPullLoadEnabled();

    /**
     * Set if Pull-To-Load enabled
     *
     * @param enabled
     */
    public void setPullLoadEnabled(boolean enabled);

    /**
     * Get Loading Layout for Header.
     *
     * @return Loading Layout for Header
     */
    public ExtendLayout getHeaderExtendLayout();

    /**
     * Get Loading Layout for Footer.
     *
     * @return Loading Layout for Footer
     */
    public ExtendLayout getFooterExtendLayout();

}
