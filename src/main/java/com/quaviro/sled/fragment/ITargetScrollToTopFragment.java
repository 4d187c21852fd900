/*
 * Declares onScrollEnd, a single no-argument callback for implementing fragments.
 */
package com.quaviro.sled.fragment;

public interface ITargetScrollToTopFragment
{
    void onScrollEnd();
}
