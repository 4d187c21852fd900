/*
 * Splits a millisecond time span into whole days, hours, minutes and seconds.
 */
package com.quaviro.sled.util;

import java.util.Date;

public class DateDistance {  
  
   /** 
     * 得到日期的差距 
     * @param date1 
     * @param date2 
     * @return 结果是一个长度为4的long[]数据，第一个元素是day、第二个是Hour、 第三个是minute、第四个是second，象“0天17时50秒”则是 
     * { 0, 17, 0, 50}
     */   
   public static long[] getDistanceTimes(Date date1, Date date2) {  
         
        long time1 = date1.getTime();  
        long time2 = date2.getTime();  
      return getDistanceTimes(time2 - time1);  
     }  

    /**
     * 用毫秒表示的间隔得到时间的间隔
     * @param diff 毫秒表示的间隔
     * @return
     */
    public static long[] getDistanceTimes(long diff){
        // Each step subtracts the larger units already taken out. For example, a diff of
        // 90,061,000 ms gives 1 day, then 25-24=1 hour, 1501-1440-60=1 minute and
        // 90061-86400-3600-60=1 second. Negative spans, as when date1 is after date2, give parts
        // of zero or less because division truncates toward zero. Leftover milliseconds are
        // dropped.
        long day = diff / (24 * 60 * 60 * 1000);  
        long hour = (diff / (60 * 60 * 1000) - day * 24);  
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);  
        long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);  
        long[] times = { day, hour, min, sec };
        return times;
    }
}
