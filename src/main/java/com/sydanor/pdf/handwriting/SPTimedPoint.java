package com.sydanor.pdf.handwriting;

public class SPTimedPoint 
{
	/**
	 * Digits after the decimal point in sp and scoor. It must stay within 0 to 6, the range POW10
	 * covers.
	 */
	public static final int precision = 1;
	public static final int[] POW10 = { 1, 10, 100, 1000, 10000, 100000, 1000000 };
    // X 坐标
    public float x;
    // Y 坐标
    public float y;
    // 压力值
    public float p;
    /**
     * Pressure formatted with fastFormat, rebuilt on every constructor and update call.
     */
    public String sp;
    // 坐标字符串
    public String scoor;
    /**
     * 时间戳, 单位为毫秒
     */
    public long timestamp;
    
    // 动作
    public int a;
    // 工具类型
    public int tool;
    
    /**
     * Only the constructor and update that take cvtx/cvty set cvtX/cvtY. Elsewhere they keep 0 or
     * their previous value.
     */
    public float cvtY;
    
    public float cvtX;
    
    /**
     * 构造函数
     * 
     * @param x - X坐标
     * @param y - Y坐标
     * @param p - 压力值
     * @param timestamp - 时间戳
     * @param action - 动作
     * @param tool - 工具类型
     */
    public SPTimedPoint(float x, float y, float p, long timestamp, int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.a = action;
    	this.tool = tool;
    	this.timestamp = timestamp;
    	this.sp = SPTimedPoint.fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(x, SPTimedPoint.precision) + " " + fastFormat(y, SPTimedPoint.precision);
    }
    
    /**
     * 快速构造函数 - 由当前系统时间创建timestamp
     * 
     * @param x - X坐标
     * @param y - Y坐标
     * @param p - 压力值
     * @param action - 动作
     * @param tool - 工具类型
     */
    public SPTimedPoint(float x, float y, float p, int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.a = action;
    	this.tool = tool;
    	// A timestamp from the wall clock means two points made in the same millisecond have a
    	// time difference of 0.
    	this.timestamp = System.currentTimeMillis();
    	this.sp = SPTimedPoint.fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(x, SPTimedPoint.precision) + " " + fastFormat(y, SPTimedPoint.precision);
    }
    
    public SPTimedPoint(float x, float y, float p, float cvtx, float cvty, int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.cvtX = cvtx;
    	this.cvtY = cvty;
    	this.a = action;
    	this.tool = tool;
    	this.timestamp = System.currentTimeMillis();
    	this.sp = SPTimedPoint.fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(cvtx, SPTimedPoint.precision) + " " + fastFormat(cvty, SPTimedPoint.precision);
    }
    
    /**
     * 更新当前的运动点(使用指定的 timestamp 时间戳)
     * 
     * @param x - X坐标
     * @param y - Y坐标
     * @param p - 压力值
     * @param timestamp - 时间戳
     * @param action - 动作
     * @param tool - 工具类型
     */
    public void update(float x, float y, float p, long timestamp, int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.a = action;
    	this.tool = tool;
    	this.timestamp = timestamp;
    	this.sp = fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(x, SPTimedPoint.precision) + " " + fastFormat(y, SPTimedPoint.precision);
    }   
    
    /**
     * 更新当前的运动点(由系统自动更新 timestamp 时间戳)
     * 
     * @param x - X坐标
     * @param y - Y坐标
     * @param p - 压力值
     * @param action - 动作
     * @param tool - 工具类型
     */
    public void update(float x, float y, float p, int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.a = action;
    	this.tool = tool;
    	this.timestamp = System.currentTimeMillis();
    	this.sp = fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(x, SPTimedPoint.precision) + " " + fastFormat(y, SPTimedPoint.precision);
    }
    
    public void update(float x, float y, float p, float cvtx, float cvty,int action, int tool)
    {
    	this.x = x;
    	this.y = y;
    	this.p = p;
    	this.cvtX = cvtx;
    	this.cvtY = cvty;	
    	this.a = action;
    	this.tool = tool;
    	this.timestamp = System.currentTimeMillis();
    	this.sp = fastFormat(p, SPTimedPoint.precision);
        this.scoor = fastFormat(cvtx, SPTimedPoint.precision) + " " + fastFormat(cvty, SPTimedPoint.precision);
    }    
    
    /**
     * 计算指定点到当前点之间的运动速度
     * 
     * @param start - 指定的起点
     * @return 从起点到当前点的运动速度
     */
    public float velocityFrom(SPTimedPoint start)
    {
    	float velocity = 0;
    	float distance = this.distanceTo(start);
    	
    	// The result is distance per millisecond. If the timestamps are equal, division by zero
    	// gives Infinity, or NaN if the distance is also 0. No exception is thrown.
    	velocity = distance/(timestamp-start.timestamp);
    	
    	return velocity;
    }
    
    /**
     * 计算当前点到指定点的直线距离
     * 
     * @param point - 指定的点
     * @return 返回当前点到指定点之间的直线距离
     */
    public float distanceTo(SPTimedPoint point)
    {
    	float distance = 0;

        // root ((x1 -x2)^2+(y1-y2)^2)
        distance = (float)Math.sqrt(Math.pow(point.x - this.x, 2) + Math.pow(point.y - this.y, 2));
        
        return distance;
    }
    
    /**
     * Formats with rounding half up and a fixed number of fraction digits. For example, with
     * precision 1, 2.46 becomes "2.5" and -0.04 becomes "-0.0".
     */
    public static String fastFormat(double val, int precision) {  
        StringBuilder sb = new StringBuilder();  
        long exp;  
        long lval;  
        if (val < 0) {  
            sb.append('-');  
            val = -val;  
        }  
        exp = POW10[precision];  
        // Scales the value and adds 0.5 before truncating, which rounds to the nearest unit. For
        // example, 2.46 * 10 + 0.5 = 25.1, which becomes 25.
        lval = (long)(val * exp + 0.5);  
        sb.append(lval / exp).append('.');  
        long fval = lval % exp;  
        // Left-pads the fraction with zeros. For example, with precision 3 a fraction of 5 becomes
        // "005". With precision 1 no padding is added.
        for (int p = precision - 1; p > 0 && fval < POW10[p]; p--) {  
            sb.append('0');  
        }  
        sb.append(fval);  
        return sb.toString();  
    } 
}
