/*
 * Draws a square grid of node bitmaps and lets the user drag through the nodes to build a sequence
 * of node indices, numbered row * gridSize + column. onTouchEvent maps each touch to a cell and
 * appends the node to currentPath when the touch lands within half a bitmap width of the cell
 * centre. updatePath then gives the path's nodes currentBitmap and turns the indices into pairs of
 * line endpoints in pathPoints, which onDraw paints under the nodes together with a trailing line
 * to the finger. onMeasure sets gridLength, and every rectangle and centre depends on it, so the
 * geometry is rebuilt in onSizeChanged. On release the listener's onPathSelected result decides
 * whether the path stays or is cleared.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ScreenUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A square grid (3x3 by default) that allows the user to create 'lock patterns'.
 */
public class LockView  extends View
{
    private final static int DEFAULT_GRID_SIZE = 3;
    /**
     * When true, a move to a node further along the same row, the same column or a straight line
     * also adds the nodes passed over in between.
     */
    private boolean connectCrossingPoint = false;
    /** Whether touch input is handled to create a new lock. */
    public boolean actionEnable = true;

    private int gridSize = DEFAULT_GRID_SIZE;
    /**
     * Side of the square view in pixels, set in onMeasure; it is 0 until then, so rectangles built
     * earlier are placeholders.
     */
    private int gridLength = 0;
    /** Window coordinates of the currently dragged location. */
    private int wildX = -1;
    /**
     * A value of -1 in wildX or wildY means no drag is in progress, and onDraw then draws no
     * trailing line.
     */
    private int wildY = -1;

    private int path_color_normal;
    private int path_color_error;

    private Bitmap correctBitmap;
    private Bitmap errorBitmap;
    private Bitmap selectBitmap;
    /**
     * Bitmap that updatePath gives each node in a path: selectBitmap while dragging, and
     * correctBitmap or errorBitmap after showCorrect or clearPath.
     */
    private Bitmap currentBitmap;

    /**
     * Pixel width of the node bitmap; it also sets the hit area, since a touch counts only within
     * circleWdith/2 of a cell centre.
     */
    private int circleWdith;
    /**
     * Gap from a cell's corner to its bitmap's corner, which centres the bitmap; e.g. gridLength
     * 900, gridSize 3, width 120 gives 150 - 60 = 90.
     */
    private int offset;
    private Queue<Integer> currentPath;
    /**
     * Copy of the last queue given to updatePath, which refreshPath replays.
     */
    private LinkedList<Integer> pathOrder;
    /**
     * Line endpoints in pixels, read in pairs by onDraw, each pair making one segment.
     */
    private LinkedList<Point> pathPoints;
    private Paint pathPaint;

    /**
     * Both arrays are indexed by node number and rebuilt by updateDrawableNodes.
     */
    private Bitmap[] circleBitmap;
    private Rect[] circleRect;
    private PointPathListener pathListener;

    public LockView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        path_color_normal = context.getResources().getColor(R.color.lock_view_path_color);
        path_color_error = context.getResources().getColor(R.color.lock_view_error_color);

        correctBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_circle_normal);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_circle_error);
        selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_circle_selected);

        currentBitmap = selectBitmap;

        currentPath = new LinkedList<Integer>();
        pathOrder = new LinkedList<Integer>();
        pathPoints = new LinkedList<Point>();
        pathPaint = new Paint();
        // gridLength is still 0 here, so the rectangles are rebuilt once measuring has set it.
        updateDrawableNodes();

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Returning false leaves the gesture unconsumed while input is disabled.
        if(!actionEnable)
            return false;

        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                // A new gesture starts from an empty path: updateDrawableNodes resets every node
                // to the normal bitmap, and updatePath with the empty queue clears the drawn
                // lines.
                currentPath = new LinkedList<Integer>();
                currentBitmap = selectBitmap;

                pathPaint.setColor(path_color_normal);
                updateDrawableNodes();
                updatePath(currentPath);
                // No break here, we need to handle the event in ACTION_MOVE case!

            case MotionEvent.ACTION_MOVE:

                final float motionEventX = motionEvent.getX();
                final float motionEventY = motionEvent.getY();


                // Kept for onDraw's trailing line from the last node to the finger.
                wildX = (int)motionEventX;
                wildY = (int)motionEventY;

                /** 儲存的點位置為 gridSize*row + column **/

                final int cell_length = (gridLength / gridSize);
                // Cell index by integer division, e.g. cell 300 and x 650 give column 2; a touch
                // on the far edge (x 900 gives 3) is clamped to the last cell.
                int xblocktemp= (int)motionEventX / cell_length;
                if(xblocktemp >= gridSize)
                    xblocktemp = (gridSize-1);
                int yblocktemp= (int)motionEventY / cell_length;
                if(yblocktemp >= gridSize)
                    yblocktemp = (gridSize-1);

                // Cell centre in pixels, e.g. column 2 with cell 300 gives 750.
                int locus_x = (int)((xblocktemp+0.5)*cell_length);
                int locus_y = (int)((yblocktemp+0.5)*cell_length);

                // Straight-line distance to the centre; e.g. touch (700,150) against centre
                // (750,150) gives 50, a hit when circleWdith is at least 100.
                int locus_dist = (int)(Math.sqrt(Math.pow(motionEventX-locus_x, 2) + Math.pow(motionEventY-locus_y, 2)) );

                if(locus_dist <= circleWdith/2)
                {
                    // Row-major node number, e.g. row 1, column 2 in a 3x3 grid gives 5.
                    int nodeNum = gridSize * yblocktemp + xblocktemp;
                    // A node already in the path is ignored, so each index appears at most once.
                    if(!currentPath.contains(nodeNum)){

                        if(connectCrossingPoint){
                            // Walks the queue to its end to find the last node added.
                            int lastPoint = -1;
                            for(int last : currentPath)
                                lastPoint = last;

                            if(lastPoint >= 0 && lastPoint/gridSize == nodeNum/gridSize && Math.abs(nodeNum-lastPoint) >= 2 && currentPath.size() >= 1) //水平的點已選時且中間有點沒連
                            {
                                // Same row and two or more columns apart: the nodes between are
                                // added in ascending order, e.g. 0 then 2 adds 1.
                                int compare1 = nodeNum;
                                int compare2 = lastPoint;
                                if(compare1 > compare2){
                                    compare1 = lastPoint;
                                    compare2 = nodeNum;
                                }
                                for(int jt = compare1 + 1; jt < compare2 ; jt++){
                                    if(!currentPath.contains(jt))
                                        currentPath.offer(jt);
                                }
                            }
                            else if(lastPoint >= 0 && lastPoint%gridSize == nodeNum%gridSize && Math.abs(nodeNum-lastPoint)/gridSize >= 2 && currentPath.size() >= 1) //垂直的點已選時且中間有點沒連
                            {
                                // Same column and two or more rows apart: the loop steps by
                                // gridSize, e.g. 1 then 7 in a 3x3 grid adds 4.
                                int compare1 = nodeNum;
                                int compare2 = lastPoint;
                                if(compare1 > compare2){
                                    compare1 = lastPoint;
                                    compare2 = nodeNum;
                                }
                                for(int jt = compare1 + gridSize ; jt < compare2 ; jt += gridSize)
                                    if(!currentPath.contains(jt))
                                        currentPath.offer(jt);
                            }
                            else if(lastPoint >= 0 && gridSize>2){ //判斷斜率
                                // compare2 holds the smaller index; the line y = ab * x + yint
                                // runs through both cells, and every index between them whose cell
                                // lies exactly on it is added. e.g. 2 and 6 in a 3x3 grid give ab
                                // -1 and yint 2, so node 4 at (1,1) matches. For adjacent nodes in
                                // one column x2 - x1 is 0, every yCalc is NaN, and nothing is
                                // added.
                                int compare1 = nodeNum;
                                int compare2 = lastPoint;
                                if(nodeNum < lastPoint){
                                    compare1 = lastPoint;
                                    compare2 = nodeNum;
                                }
                                int x1 = compare2 % gridSize;
                                int y1 = compare2 / gridSize;
                                int x2 = compare1 % gridSize;
                                int y2 = compare1 / gridSize;
                                double ab = (y2 - y1)*1.0 / ((x2 - x1)*1.0);
                                double yint = y2 - x2 * ab;
                                for(int jt = compare2 + 1 ; jt < compare1 ; jt++){
                                    int x3 = jt%gridSize;
                                    int y3 = jt/gridSize;
                                    double yCalc = x3 * 1.0 * ab + yint;
                                    if(y3 * 1.0 == yCalc){
                                        if(!currentPath.contains(jt))
                                            currentPath.offer(jt);
                                    }
                                }
                            }
                        }
                        // The touched node goes last, after any nodes filled in before it.
                        currentPath.offer(nodeNum);

                        // updatePath already invalidates, so returning here skips no redraw.
                        updatePath(currentPath);
                        return true;
                    }
                }

                // Redraws even without a new node so the trailing line follows the finger.
                this.invalidate();

                return true;

            case MotionEvent.ACTION_UP:

                // Clearing the drag position removes the trailing line.
                wildX = -1;
                wildY = -1;

                // A release with no nodes selected never reaches the listener.
                if(currentPath.size() == 0)
                    return true;

                updatePath(currentPath);


                // A listener result of false clears the path; true, or no listener, leaves it on
                // screen.
                if (pathListener != null && !pathListener.onPathSelected(currentPath))
                {
                    clearPath();
                }

                return true;

            default:
                // Nothing if none of the above events occur.
                break;
        }

        return false;
    }


    /**
     * Resets every node to the normal bitmap, then recomputes the bitmap width, offset, stroke and
     * each node's rectangle from gridLength and gridSize, so any highlighted path must be drawn
     * again with updatePath.
     */
    public void updateDrawableNodes()
    {
        circleBitmap = new Bitmap[gridSize*gridSize];
        circleRect = new Rect[gridSize*gridSize];

        for(int i=0;i<gridSize*gridSize;i++)
            circleBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_circle_normal);

        circleWdith = circleBitmap[0].getWidth();
        offset = gridLength / (gridSize*2) - circleWdith/2;

        pathPaint.setStrokeWidth(ScreenUtil.getRealSize(getContext(), 20));
        LogPrint.debug("MyTest", "paint:" + ScreenUtil.getRealSize(getContext(), 20));
        pathPaint.setStrokeCap( Paint.Cap.ROUND ) ;

        for(int row=0;row<gridSize;row++){
            for(int column=0;column<gridSize;column++)
            {
                // e.g. gridLength 900, gridSize 3, row 1, column 2 with offset 90 and width 120
                // gives the rectangle (690,390,810,510).
                int curX = column*gridLength/gridSize;
                int curY = gridLength * row/gridSize;

                circleRect[gridSize * row + column] = new Rect(curX+offset,curY+offset,
                                                               curX+offset+circleWdith,curY+offset+circleWdith);
            }
        }
    }

    /**
     * Draws the last drawn path again with the current bitmap.
     */
    public void refreshPath(){
        updatePath(pathOrder);
    }

    /**
     * Nodes not in Path keep the bitmap they had; clearPath relies on this, repainting the path
     * with correctBitmap, which comes from the same resource as a fresh node.
     */
    private void updatePath(Queue<Integer> Path)
    {
        pathOrder = new LinkedList<Integer>();
        pathPoints = new LinkedList<Point>();

        {
            for(int pathPoint : Path){
                circleBitmap[pathPoint] = currentBitmap;
                pathOrder.offer(new Integer(pathPoint));
            }
        }

        Iterator<Integer> pathIterator = Path.iterator();
        int A = 0;
        int B = 0;
        int Ax = 0;
        int Ay = 0;
        int Bx = 0;
        int By = 0;

        // The first two nodes make one pair and each later node adds a (previous, next) pair; e.g.
        // path 0,1,4 in a 900 grid gives (150,150),(450,150),(450,150),(450,450). A single node
        // leaves one point, which onDraw joins to the finger.
        if(Path.size() > 0){
            A = pathIterator.next();
            // Node centre: column * gridLength / gridSize plus half a cell, multiplied before
            // dividing to keep integer precision.
            Ax = ((A%gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
            Ay = ((A/gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
            pathPoints.offer(new Point(Ax,Ay));
            if(pathIterator.hasNext()){
                B = pathIterator.next();
                Bx = ((B%gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
                By = ((B/gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
                pathPoints.offer(new Point(Bx,By));
            }

            while(pathIterator.hasNext()){
                A = B;
                Ax = ((A%gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
                Ay = ((A/gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));

                B = pathIterator.next();
                Bx = ((B%gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));
                By = ((B/gridSize)*gridLength/gridSize) + (gridLength/(gridSize*2));

                pathPoints.offer(new Point(Ax,Ay));
                pathPoints.offer(new Point(Bx,By));
            }
        }

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Lines are drawn before the bitmaps so the node images cover the line ends; an odd lone
        // point joins only to the finger.
        Iterator<Point> points = pathPoints.iterator();
        Point A , B ;
        int Ax, Ay, Bx, By;
        while(points.hasNext()){
            A = points.next();
            Ax = A.x; Ay = A.y;
            if(points.hasNext()){
                B = points.next();
                Bx = B.x; By = B.y;
                canvas.drawLine(Ax,Ay,Bx,By, pathPaint);
                if(!points.hasNext() && wildX >= 0 && wildY >= 0)
                    canvas.drawLine(Bx,By,wildX,wildY, pathPaint);
            }
            else if(wildX >= 0 && wildY >= 0)
                canvas.drawLine(Ax,Ay,wildX,wildY, pathPaint);
        }
        for(int i=0;i<gridSize;i++)
            for(int j=0;j<gridSize;j++){
                Bitmap bitmap_temp = circleBitmap[i*gridSize+j];
                canvas.drawBitmap(bitmap_temp, circleRect[i*gridSize+j].left, circleRect[i*gridSize+j].top, new Paint());
            }
    }

    /**
     * Rebuilds node geometry for the new size; node bitmaps go back to normal while pathPoints
     * still hold the lines.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        circleWdith = circleBitmap[0].getWidth();
        offset = gridLength / (gridSize*2) - circleWdith/2;
        updateDrawableNodes();
        this.invalidate();
    }

    /**
     * The view is square with side min(width, height), e.g. 1080 x 1500 gives 1080; if one size is
     * 0 the other is used.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int value = Math.min(width, height);

        if(width == 0){
            value = height;
        }
        else if(height == 0){
            value = width;
        }

        gridLength = value;
        setMeasuredDimension(value, value);


    }

    public int getGridSize()
    {
        return gridSize;
    }

    public void setGridSize(int input)
    {
        // Rebuilds the node arrays for input x input nodes without redrawing any path.
        gridSize = input;
        updateDrawableNodes();
    }

    public void initial(PointPathListener pathComparator){
        pathListener = pathComparator;
        updatePath(currentPath);
    }

    public void setPointPathListener(PointPathListener pathComparator){
        pathListener = pathComparator;
    }

    /**
     * Shows the given indices without changing currentPath, which showCorrect and clearPath still
     * act on.
     */
    public void setPath(Queue<Integer> input){
        updatePath(input);
    }

    public void clearPath(){
        // Repaints the current path's nodes with the normal image before the lines are dropped;
        // currentPath itself is kept.
        currentBitmap = correctBitmap;
        updatePath(currentPath);
        setPath(new LinkedList<Integer>());
        this.invalidate();
    }

    public boolean isEnable(){
        return actionEnable;
    }

    public void Enable(boolean enable){
        actionEnable = enable;
    }

    public void Enable() {actionEnable = true;}
    public void Disable() {actionEnable = false;}

    public void showCorrect(boolean correct){
        if(correct){
            currentBitmap = correctBitmap;
            pathPaint.setColor(path_color_normal);
        }
        else{
            currentBitmap = errorBitmap;
            pathPaint.setColor(path_color_error);
        }

        // Recolours the current path's nodes and, by the paint colour, its lines.
        updatePath(currentPath);
    }

    public boolean isConnectCrossingPoint() {
        return connectCrossingPoint;
    }

    public void setConnectCrossingPoint(boolean connectCrossingPoint) {
        this.connectCrossingPoint = connectCrossingPoint;
    }
}
