/*
 * Three touch callbacks, one per annotation kind (text, free text and sound), each given the
 * touched Annotation.
 */
package com.almetix.iapppdf;

/*
 * 点击注释后回调函数， 显示注释内容
 */
public interface OnViewTouchShowAnnotListener {
public void onTouchTextAnnot(Annotation annot);

public void onTouchFreeTextAnnot(Annotation annot);

public void onTouchSoundAnnot(Annotation annot);
}
