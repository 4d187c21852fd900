/*
 * Builds a lazily grown binary tree over one page, where each node covers a full-width band of the
 * page in normalized coordinates and splits into top and bottom halves. updateVisibility recurses
 * down the tree and gives a visible node its two children once thresholdHit finds the zoomed area
 * per node still above SLICE_SIZE.
 */
package com.sydanor.pdf.viewer;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class SPHandwriteNode {

	private static final int SLICE_SIZE = 65535;
	private RectF mPageSliceBounds;
	private SPPageView mPageView;
	private Rect mTargetRect;
	private RectF mTargetRectF;
	private int mTreeNodeDepthLevel;// tile tree深度(第一层为根节点)
	private SPHandwriteNode mNextNode;
	private SPHandwriteNode[] mChildren;
	private SPView mDocumentView;
	private Matrix mMatrix = new Matrix();

	public SPHandwriteNode(SPView dcView, SPPageView pActor,
			SPHandwriteNode pNode, SPHandwriteNode nNode, RectF b,
			int treeNodeDepthLevel) {
		super();
		this.mDocumentView = dcView;
		this.mPageView = pActor;
		this.mNextNode = nNode;
		this.mPageSliceBounds = evaluatePageSliceBounds(b, pNode);

		this.mTreeNodeDepthLevel = treeNodeDepthLevel;
	}

	/**
	 * 
	 * @param nodeBounds
	 *            相对父节点的区域
	 * @param parent
	 *            父节点
	 * @return 该节点在页面上的区域
	 */
	private RectF evaluatePageSliceBounds(RectF nodeBounds,
			SPHandwriteNode parent) {
		// The root's bounds are used as given. A child's unit bounds are scaled by the parent's
		// size and shifted by its origin, so the bottom half (0, 0.5, 1, 1) of a parent at (0, 0,
		// 1, 0.5) becomes (0, 0.25, 1, 0.5).
		if (parent == null) {
			return nodeBounds;
		}

		Matrix m = new Matrix();
		m.postScale(parent.mPageSliceBounds.width(),
				parent.mPageSliceBounds.height());
		m.postTranslate(parent.mPageSliceBounds.left,
				parent.mPageSliceBounds.top);
		RectF r = new RectF();
		m.mapRect(r, nodeBounds);
		return r;
	}

	/**
	 * 
	 * @param r
	 *            待转换的矩形坐标。(以屏幕左上角为原点)。
	 * @return 总是返回 null
	 */
	public RectF getPageNodeBounds(RectF r) {
		return null;

	}

	public void updateVisibility() {
		invalidateChildren();

		if (mChildren != null) {
			for (SPHandwriteNode subTree : mChildren) {
				subTree.updateVisibility();
			}
		}

	}

	private void invalidateChildren() {
		if (!thresholdHit())
			return;

		if (mChildren == null) {// 第一次使用该节点,我们需要创建子节点(面积变小)
			if (isVisible()) {
				// The depth level doubles with each split (for example 1, 2, 4), which divides the
				// ratio in thresholdHit by four per level. The first child links to the second as
				// its next node.
				int subTreeDepthLevel = mTreeNodeDepthLevel * 2;
				SPHandwriteNode[] tempSubTree = new SPHandwriteNode[2];
				tempSubTree[1] = new SPHandwriteNode(mDocumentView,
						mPageView, this, null, new RectF(0, 0.5f, 1, 1),
						subTreeDepthLevel);
				tempSubTree[0] = new SPHandwriteNode(mDocumentView,
						mPageView, this, tempSubTree[1], new RectF(0, 0, 1,
								0.5f), subTreeDepthLevel);
				mChildren = tempSubTree;
			}
		}

	}

	private boolean isVisible() {
		return RectF.intersects(mDocumentView.getViewRect(), getTargetRectF());
	}

	public void testGetBounds(SPHandwriteNode cache) {

		if (isVisible()) {
			if (thresholdHit()) {
				if (mChildren != null) {
					SPHandwriteNode child = mChildren[0];
					child.testGetBounds(cache);
					child = mChildren[1];
					child.testGetBounds(cache);
				}
			} else {
				getTargetRectF();

			}
		}

	}

	private RectF getTargetRectF() {
		if (mTargetRectF == null) {
			mTargetRectF = new RectF(getTargetRect());
		}
		return mTargetRectF;
	}

	/**
	 * Computed once and cached, so later changes to mPageView.mBounds are not picked up. The
	 * mapped float edges are truncated toward zero into the integer Rect.
	 */
	private Rect getTargetRect() {
		if (mTargetRect == null) {
			mMatrix.reset();
			mMatrix.postScale(mPageView.mBounds.width(),
					mPageView.mBounds.height());
			mMatrix.postTranslate(mPageView.mBounds.left,
					mPageView.mBounds.top);
			RectF r = new RectF();
			mMatrix.mapRect(r, mPageSliceBounds);
			mTargetRect = new Rect((int) r.left, (int) r.top, (int) r.right,
					(int) r.bottom);
		}
		return mTargetRect;
	}

	/**
	 * Divides the zoomed view width times the zoomed page height by the depth level squared and
	 * compares the result with 65535. For example, at level 2 an area of 1000 x 1500 gives 375000,
	 * so the node splits.
	 */
	private boolean thresholdHit() {
		float zoom = mDocumentView.getZoom();
		float w = mDocumentView.getWidth() * zoom;
		float h = mPageView.getPageHeight(zoom);
		float ratio = w * h
				/ (mTreeNodeDepthLevel * mTreeNodeDepthLevel);
		return ratio > SLICE_SIZE;
	}

}
