// Stand-in for the KingGrid PDF engine's page tile (SPPageViewNode): the part of a page the engine renders into a
// cached bitmap. The renderer is native code, not part of the build: a node keeps its bounds and draws nothing.
package com.sydanor.pdf.viewer;

import android.graphics.Canvas;
import android.graphics.RectF;

public class SPPageViewNode {
    protected final SPView mDocumentView;
    protected final RectF mPageRelativeBounds;
    protected final SPPageView mPageView;
    protected final int mZoomLevel;
    protected final SPPageViewNode mParent;
    protected boolean mVisible;

    public SPPageViewNode(SPView documentView, RectF pageRelativeBounds, SPPageView pageView, int zoomLevel,
                          SPPageViewNode parent, SPCacheBitmapTool cacheBitmapTool) {
        mDocumentView = documentView;
        mPageRelativeBounds = pageRelativeBounds;
        mPageView = pageView;
        mZoomLevel = zoomLevel;
        mParent = parent;
    }

    public void draw(Canvas canvas) {
    }

    public void invalidate() {
        mDocumentView.postInvalidate();
    }

    public void invalidateNodeBounds() {
    }

    public void updateVisibility() {
        mVisible = mPageView.isVisible();
    }
}
