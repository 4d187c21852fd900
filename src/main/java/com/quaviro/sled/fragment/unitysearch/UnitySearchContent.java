package com.quaviro.sled.fragment.unitysearch;

import java.io.Serializable;

/**
 * One hit of the unified data search (contents/search): its title and the text around the match.
 */
public class UnitySearchContent implements Serializable {
    protected String id;
    protected String title;
    protected String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
