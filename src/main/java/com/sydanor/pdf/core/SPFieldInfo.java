package com.sydanor.pdf.core;

/**
 * 域的相关的信息，包括每个控件的输入字符格式。
 */
public final class SPFieldInfo {
    /**
     * 最大字符数
     */
    public int mMaxlen;
    /**
     * 水平对齐方式
     */
    public int mHalign;
    /**
     * 垂直对齐方式
     */
    public int mValign;
    /**
     * 文本起始点
     */
    public float mStartPos;
    /**
     * 文本行高
     */
    public float mLineHeight;
    /**
     * 字符高度
     */
    public float mGlyphHeight;
    /**
     * 上弧线
     */
    public float mAscent;
    /**
     * 下弧线
     */
    public float mDescent;
    /**
     * 边框宽度
     */
    public float mBorder;
    /**
     * 字号大小
     */
    public float mFontsize;
    /**
     * 原始字号大小
     */
    public float mOrignFontSize;
    /**
     * 旋转角度
     */
    public int mRotate;
}
