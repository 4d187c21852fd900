package com.quaviro.sled.util;

import android.view.View;

import com.quaviro.sled.reflect.Reflector;

public class SkipMeasure {

    protected View view;
    protected int measureCount = 0;
    protected int needMeasureCount = 0;
    protected long firstMeasureTime;
    protected long timeInterval = 0;

    public SkipMeasure(View view){
        this.view = view;
    }

    public void setNeedMeasureCount(int needMeasureCount) {
        this.needMeasureCount = needMeasureCount;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public boolean skip(){
        try {
            if(canSkip()) {
                skipCore();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean canSkip(){
        if(needMeasureCount != 0){
            if(measureCount != needMeasureCount){
                measureCount++;
                return false;
            }
        }
        if(timeInterval != 0){
            if(firstMeasureTime == 0){
                firstMeasureTime = System.currentTimeMillis();
                return false;
            } else {
                if(System.currentTimeMillis()-firstMeasureTime < timeInterval){
                    // 测量时间间隔没到
                    return false;
                }
            }
        }
        return true;
    }

    protected void skipCore() throws Exception{
        int mPrivateFlags = (int)Reflector.get(view, "mPrivateFlags");
        Object PFLAG_MEASURED_DIMENSION_SET_OBJECT = (Integer)Reflector.get(view, "MEASURED_DIMENSION_SET");
        // 旧字段名取不到时尝试新字段名
        if(PFLAG_MEASURED_DIMENSION_SET_OBJECT == null)
            PFLAG_MEASURED_DIMENSION_SET_OBJECT = (Integer)Reflector.get(view, "PFLAG_MEASURED_DIMENSION_SET");
        if(PFLAG_MEASURED_DIMENSION_SET_OBJECT == null)
            throw new Exception("PFLAG_MEASURED_DIMENSION_SET_OBJECT is null");
        int PFLAG_MEASURED_DIMENSION_SET = (Integer)PFLAG_MEASURED_DIMENSION_SET_OBJECT;
        mPrivateFlags |= PFLAG_MEASURED_DIMENSION_SET;
        Reflector.set(view, mPrivateFlags, "mPrivateFlags");
    }
}
