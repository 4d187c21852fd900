/*
 * Holds one process-wide flag saying newer blog content exists; setting it also refreshes a
 * dynamic text through NotifyUtil, and clearing only resets the flag.
 */
package com.quaviro.sled.blog;

import com.quaviro.sled.util.NotifyUtil;

public class BlogNewChecker {

    private static BlogNewChecker instance;

    public static BlogNewChecker getInstance() {
        // Created on the first call and reused on every later call.
        if (instance == null)
            instance = new BlogNewChecker();
        return instance;
    }

    protected boolean hasNewest;

    public void setHasNewest() {
        NotifyUtil.refreshDcDynamicText(".");
        hasNewest = true;
    }

    public void clearNewest() {
        hasNewest = false;
    }

    public boolean hasNewest() {
        return hasNewest;
    }


}
