package com.sydanor.pdf.handwriting;

/**
 * 手写控制点
 * 
 *
 */
public class SPControlTimedPoints 
{
	/**
	 * The two inner control points of one cubic Bezier segment.
	 */
	public SPTimedPoint c1;
    public SPTimedPoint c2;

    /**
     * 构造函数 - 创建2个控制点
     * 
     * @param c1 - 控制点1
     * @param c2 - 控制点2
     */
    public SPControlTimedPoints(SPTimedPoint c1, SPTimedPoint c2)
    {
    	this.c1 = c1;
    	this.c2 = c2;
    }
}
