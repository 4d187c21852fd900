/*
 * Holds a cubic Bezier segment as four SPTimedPoint references (start, two controls, end), which
 * callers read or replace directly or through update. length estimates the curve's arc length by
 * sampling it with point, which evaluates the curve on one coordinate at a time.
 */
package com.sydanor.pdf.handwriting;

/**
 * Bezier曲线实现
 * 
 *
 */
public class SPBezier 
{
	public SPTimedPoint startPoint;
    public SPTimedPoint control1;
    public SPTimedPoint control2;
    public SPTimedPoint endPoint;
    
    /**
     * 构造函数
     * 
     * @param startPoint - 起始点
     * @param control1 - 控制点1
     * @param control2 - 控制点2
     * @param endPoint - 结束点
     */
    public SPBezier(SPTimedPoint startPoint, SPTimedPoint control1, SPTimedPoint control2, SPTimedPoint endPoint)
    {
    	this.startPoint = startPoint;
    	this.control1 = control1;
    	this.control2 = control2;
    	this.endPoint = endPoint;
    }
    
    /**
     * 更新曲线的各个点
     * 
     * @param startPoint - 起始点
     * @param control1 - 控制点1
     * @param control2 - 控制点2
     * @param endPoint - 结束点
     */
    public void update(SPTimedPoint startPoint, SPTimedPoint control1, SPTimedPoint control2, SPTimedPoint endPoint)
    {
    	this.startPoint = startPoint;
    	this.control1 = control1;
    	this.control2 = control2;
    	this.endPoint = endPoint;
    }
    
    /**
     * 计算 Bezier 曲线的长度.
     * 
     * @return 返回贝塞尔曲线的长度
     */
    public float length()
    {
        // Arc length is approximated by a polyline of 10 chords. t runs 0, 0.1, ... 1.0 (11
        // samples), and each sample after the first adds the straight distance from the previous
        // one. A curve from (0,0) to (3,4) with both controls between them on that line gives 5.
        int steps = 10;
        float length = 0;
        double cx,cy,px = 0,py = 0,xdiff,ydiff;
        
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            cx = this.point(t, this.startPoint.x, this.control1.x, this.control2.x, this.endPoint.x);
            cy = this.point(t, this.startPoint.y, this.control1.y, this.control2.y, this.endPoint.y);
            if (i > 0) {
                xdiff = cx - px;
                ydiff = cy - py;
                length += Math.sqrt(xdiff * xdiff + ydiff * ydiff);
            }
            
            px = cx;
            py = cy;
        }
        
        return length;
    }
    
    /**
     * Evaluates one coordinate of the cubic Bezier at t with weights (1-t)^3, 3(1-t)^2 t,
     * 3(1-t)t^2 and t^3. At t=0 it returns start, at t=1 it returns end, and at t=0.5 it returns
     * (start + 3c1 + 3c2 + end) / 8.
     */
    public double point(float t, float start, float c1, float c2, float end)
    {
    	return (start * (1.0 - t) * (1.0 - t) * (1.0 - t)) 
                + (3.0 * c1 * (1.0 - t) * (1.0 - t) * t) 
                + (3.0 * c2 * (1.0 - t) * t * t) 
                + (end * t * t * t);
    }
}
