/*
 * Holds a transfer's byte counts and turns them into a whole percentage.
 */
package com.quaviro.sled.http.file;

/**
 * 文件的传送进度信息
 */
public class ProgressInfo{
    //已经传送多少
    public long transferred;
    //文件总量
    public long total;

    public ProgressInfo() {}

    public ProgressInfo(long transferred, long total) {
        this.transferred = transferred;
        this.total = total;
    }

    /**
     * Integer division truncates: 1023 of 2048 gives 49; a zero total gives 0, and results above
     * 100 are capped.
     */
    public int getPercent(){
        if(total == 0L)
            return 0;
        int percent = (int) (transferred * 100 / total);
        if(percent > 100)
            percent = 100;
        return percent;
    }
}
