/*
 * Turns recorded handwriting strokes into PDF content-stream operators and stores each entry as a
 * stamp annotation on the page it was drawn on. saveHandwriting walks the entries passed to the
 * constructor. For each one it copies the page index and vector flag into fields before calling
 * saveHandwritingSubFun, which looks up the page and mode through those fields. The sub-function
 * converts the stroke bounds from view coordinates to PDF user coordinates and makes vector points
 * relative to the padded bounds. It then builds one q ... Q stream with a marked-content block per
 * stroke, adds the annotation and refreshes the page.
 */
package com.almetix.iapppdf.handwritingutil;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.handwriting.SPStrokeTimedPoint;
import com.sydanor.pdf.handwriting.SPTimedPoint;
import com.sydanor.pdf.viewer.SPView;
import com.almetix.iapppdf.util.SPStringConstant;
import com.almetix.iapppdf.util.ToastUtils;

import java.io.FileOutputStream;
import java.util.LinkedList;

public class SPHandwritingUtils {

    public static final String LOG_TAG = "SPHandwritingUtils";

    private LinkedList<SPHandwritingInfo> mHandwritingInfos = new LinkedList<>();
    private SPView mView;
    /**
     * Page of the entry most recently handled; stays -1 until saveHandwriting reaches an entry,
     * and is the value saveHandwriting returns.
     */
    private int mPageIndex = -1;
    /**
     * Set per entry from isSaveRelativeVector; true stores vector data with box-relative points,
     * false stores a form appearance in absolute coordinates.
     */
    private boolean saveVectorData = true;

    public SPHandwritingUtils(SPView view, LinkedList<SPHandwritingInfo> handwritingInfos)
    {
        this.mView = view;
        this.mHandwritingInfos = handwritingInfos;
    }

    /**
     * Saves entries in list order and returns the page index of the last one saved, so entries on
     * pages 0, 2 and 5 give 5. An entry with no strokes makes it return -1 at once, leaving that
     * entry and all later ones unsaved while earlier ones are already on their pages. An empty
     * list returns the current field value, which is -1 on a fresh instance.
     */
    public int saveHandwriting()
    {
        if (mHandwritingInfos.size()!=0)
            for (SPHandwritingInfo handwritingInfo:mHandwritingInfos)
            {
                // Must be set before the sub-call, which converts coordinates and fetches the page
                // through this field.
                mPageIndex = handwritingInfo.getPageIndex();
                LinkedList<SPStrokeTimedPoint> strokes = handwritingInfo.getStrokes();
                if (strokes.size() == 0)
                {
                    return -1;
                }
                // Read by saveHandwritingSubFun through the field, so it too must be set before
                // the call.
                saveVectorData = handwritingInfo.isSaveRelativeVector();
                RectF dirtyRect = handwritingInfo.getDirtyRect();
                saveHandwritingSubFun(this.mPageIndex, strokes, dirtyRect, handwritingInfo.getMaxPenWidth(), handwritingInfo.getPenColor(), handwritingInfo.getUserName(),handwritingInfo.getUniqueName(), handwritingInfo.isRelativeCoordinate());
            }

        return mPageIndex;
    }

    /**
     * 保存手写
     *
     * @param pageIndex		  保存的页码
     * @param points          保存的手写的发点
     * @param rectf           保存的手写的脏矩
     * @param pw              画笔的宽度
     * @param PenColor        画笔的颜色
     * @param userName        保存的手写的名称
     * @param isRelativeCoordinate 是否使用相对坐标系，如果是false，则采用页面为基准坐标系的绝对坐标系
     */
    private void saveHandwritingSubFun(int pageIndex, LinkedList<SPStrokeTimedPoint> points, RectF rectf, float pw, int PenColor,String userName,String uniqueName, boolean isRelativeCoordinate)
    {
        StringBuilder stringBuilder = new StringBuilder("");

        // Corners pair left with bottom and right with top; after conversion, the swaps below put
        // the true minimum and maximum of each axis into the min and max points.
        PointF dirtyMinF = new PointF(rectf.left, rectf.bottom);
        PointF dirtyMaxF = new PointF(rectf.right, rectf.top);

        // Annotation box: the dirty rectangle grown by twice the maximum pen width on every side,
        // so wide lines at the edge are not cut off; left 100 with pen width 3 becomes 94, and
        // bottom 400 becomes 406.
        PointF pointMinF = new PointF(rectf.left- pw*2, rectf.bottom+pw*2);
        PointF pointMaxF = new PointF(rectf.right+pw*2, rectf.top-2*pw);

        if (isRelativeCoordinate)
        {
            //view的实际转view2page
            mView.coordinateViewToUser(mPageIndex, pointMinF);
            mView.coordinateViewToUser(mPageIndex, pointMaxF);

            mView.coordinateViewToUser(mPageIndex, dirtyMinF);
            mView.coordinateViewToUser(mPageIndex, dirtyMaxF);
        }else {
            // 按页面缩放比例把设备坐标转换为页面坐标，再转换为用户坐标
            float[] p = new float[2];


            // Absolute mode: points are scaled into page space by the page's current view aspect
            // ratio, then mapped to user space by the page itself.
            SPPage pPage = mView.getDocument().getPages().getPage(mPageIndex);

            float zoom = mView.getPageViewAspectRatio(mPageIndex) * 1.0f;

            // If the page fails to load, all four points keep their view coordinates unchanged.
            if (pPage.load()) {

                // The shared array p carries each point into and out of both transforms; the same
                // two steps repeat for all four corners.
                p[0] = pointMinF.x;
                p[1] = pointMinF.y;
                pPage.transformDevToPage(zoom, 0L, p);
                pPage.transformPointPageToUser(p);

                pointMinF.set(p[0], p[1]);

                p[0] = pointMaxF.x;
                p[1] = pointMaxF.y;
                pPage.transformDevToPage(zoom, 0L, p);
                pPage.transformPointPageToUser(p);

                pointMaxF.set(p[0], p[1]);

                p[0] = dirtyMinF.x;
                p[1] = dirtyMinF.y;
                pPage.transformDevToPage(zoom, 0L, p);
                pPage.transformPointPageToUser(p);

                dirtyMinF.set(p[0], p[1]);

                p[0] = dirtyMaxF.x;
                p[1] = dirtyMaxF.y;
                pPage.transformDevToPage(zoom, 0L, p);
                pPage.transformPointPageToUser(p);

                dirtyMaxF.set(p[0], p[1]);
            }
        }

        float fTmp = 0;	//交换坐标

        // Reorders each axis so that min is never above max; for example, converted y values of
        // 700 for min and 650 for max are swapped, giving a box from 650 to 700.
        if (pointMinF.x > pointMaxF.x) {
            fTmp = pointMinF.x;
            pointMinF.x = pointMaxF.x;
            pointMaxF.x = fTmp;
        }
        if (pointMinF.y > pointMaxF.y) {
            fTmp = pointMinF.y;
            pointMinF.y = pointMaxF.y;
            pointMaxF.y = fTmp;
        }

        if (dirtyMinF.x > dirtyMaxF.x) {
            fTmp = dirtyMinF.x;
            dirtyMinF.x = dirtyMaxF.x;
            dirtyMaxF.x = fTmp;
        }
        if (dirtyMinF.y > dirtyMaxF.y) {
            fTmp = dirtyMinF.y;
            dirtyMinF.y = dirtyMaxF.y;
            dirtyMaxF.y = fTmp;
        }

        // In vector mode only, each point's converted coordinates are made relative to the box's
        // lower-left corner, so cvtX 120 with a box left of 94 becomes 26; the other values are
        // written back as read.
        if (saveVectorData)
        {
            for (SPStrokeTimedPoint point:points)
            {
                LinkedList<SPTimedPoint>	 pTimedPoints = point.getTimedPoints();

                for (SPTimedPoint pt:pTimedPoints)
                {
                    float x = pt.x;
                    float y = pt.y;
                    float cvtX = pt.cvtX;
                    float cvtY = pt.cvtY;

                    cvtX -= pointMinF.x;
                    cvtY -= pointMinF.y;

                    float p = pt.p;
                    int a = pt.a;
                    int tool = pt.tool;
                    pt.update(x, y, p, cvtX, cvtY, a, tool);
                }
            }
        }

        // bFirst is true while no point of the current stroke has been written; strTmp holds the
        // line-width string of the open path so that a change of width can be detected.
        boolean bFirst = true;
        String strTmp = "";
        int strokeColor = 0 ;


        Log.d(LOG_TAG, "Save------1");
        stringBuilder.append("q\n");												//保存上一现场环境，保证和其他内容的独立性
        try {
            for (SPStrokeTimedPoint point:points) {																				//假定每一笔画都是正确的

                strokeColor = point.getStrokeColor();
                // Channels scaled from 0-255 to 0-1 for the RG (stroke) and rg (fill) colour
                // operators; red 255 becomes 1, and 128 becomes about 0.502.
                float r = Color.red(strokeColor) / 255f;
                float g = Color.green(strokeColor) / 255f;
                float b = Color.blue(strokeColor) / 255f;


                stringBuilder.append("/Handwriting BMC\n");                           			//开始BMC
                stringBuilder.append(SPTimedPoint.fastFormat(r, 2));
                stringBuilder.append(" ");
                stringBuilder.append(SPTimedPoint.fastFormat(g, 2));
                stringBuilder.append(" ");
                stringBuilder.append(SPTimedPoint.fastFormat(b, 2));
                stringBuilder.append(" RG\n");																				//设置画笔颜色
                stringBuilder.append(SPTimedPoint.fastFormat(r, 2));
                stringBuilder.append(" ");
                stringBuilder.append(SPTimedPoint.fastFormat(g, 2));
                stringBuilder.append(" ");
                stringBuilder.append(SPTimedPoint.fastFormat(b, 2));
                stringBuilder.append(" rg\n");																				//设置画笔颜色
                stringBuilder.append(" 1 j 1 J\n");                                                                                                    //设置转角，设置端点（图章笔，正方形端点）


                for (SPTimedPoint timePoint : point.getTimedPoints()) {
                    // A point whose a is 0 opens a new path; any other value continues the open
                    // one.
                    if (timePoint.a == 0)   //第一个点
                    {
                        if (!bFirst) {																				 //不是第一笔
                            stringBuilder.append("S f\n");                      //结束画线
                        }

                        stringBuilder.append(timePoint.sp);
                        stringBuilder.append(" w\n");     													    //设置线条

                        stringBuilder.append(timePoint.scoor);
                        stringBuilder.append(" m\n");        												//设置线条开始点
                        strTmp = timePoint.sp;
                    } else {
                        // A width change mid-stroke draws to this point, paints, and reopens at
                        // the same point with the new width, so the line stays joined while its
                        // width steps; widths 1.5, 1.5, 2.0 give m, l, then l S f, 2.0 w, m.
                        if (strTmp.compareTo(timePoint.sp) != 0) {										//更新笔迹
                            stringBuilder.append(timePoint.scoor);
                            stringBuilder.append(" l\nS f\n");												//结束上一笔迹

                            stringBuilder.append(timePoint.sp);
                            stringBuilder.append(" w\n");     												//设置线条

                            stringBuilder.append(timePoint.scoor);
                            stringBuilder.append(" m\n");        											//设置线条开始点
                            strTmp = timePoint.sp;
                        } else {
                            stringBuilder.append(timePoint.scoor);
                            stringBuilder.append(" l\n");
                        }
                    }

                    bFirst = false;
                }

                // Paints the stroke's last open path only if at least one point was written;
                // bFirst is then reset so the next stroke's first point does not emit an extra S
                // f.
                if (!bFirst) {
                    stringBuilder.append("S f\n");                      //结束画线
                }
                bFirst = true;
                stringBuilder.append("EMC\n");                                                        //BMC 结束
            }
        }catch (OutOfMemoryError e)
        {
            ToastUtils.showToast(mView.getContext(), SPStringConstant.OUT_OF_MEMORY);
            return;
        }

        // Closes the q from the start of the stream.
        stringBuilder.append("Q");

        Log.d(LOG_TAG, "Save------2");

        SPDocument doc = mView.getDocument();
        SPPage page = doc.getPages().getPage(mPageIndex);
        if (page != null)
        {

            SPAnnotation stamp =   page.addAnnotation(SPAnnotSubtype.SP_ANNOT_STAMP);

            // Multiply blending lets the ink darken the page content underneath instead of
            // covering it.
            stamp.setBlendMode("Multiply");

            stamp.setTitle(userName);
            stamp.setUniqueName(uniqueName);

            // New annotations are locked whenever the view has annotation locking on.
            if(mView.getAnnotLock()){
                stamp.setLock(true);
            }
            if (saveVectorData)
            {
System.out.println("====handwriteUtil saveVectorData call.");
                // Vector mode sets the annotation rectangle to the padded box and stores the
                // stream with that box; the other branch hands the stream over as bytes in
                // absolute page coordinates.
                float[] pos = new float[]{pointMinF.x, pointMinF.y, pointMaxF.x, pointMaxF.y};
                stamp.setRect(pos);
                stamp.setVertorData(pointMinF.x, pointMinF.y, pointMaxF.x, pointMaxF.y, stringBuilder.toString());
            }else{
                stamp.setFormApByAbsoluteCoordinate(pointMinF.x, pointMinF.y, pointMaxF.x, pointMaxF.y, stringBuilder.toString().getBytes());
            }

            // Frees the page handle, then asks the document to redraw this page so the new
            // annotation shows.
            page.free();
            mView.getDocument().refreshPage(mPageIndex, false);

        }

        Log.d(LOG_TAG, "Save------3");
    }

    private void writeStringToTxt(String fileString, String fileName)
    {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            //写入数据
            fos.write(fileString.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
