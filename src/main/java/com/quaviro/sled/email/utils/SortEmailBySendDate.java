/*
 * Orders EmailMessageModel objects newest sent date first. A missing date counts as the epoch, so
 * such messages sort after any later date. Other object types, or any exception, compare as equal.
 */
package com.quaviro.sled.email.utils;

import com.quaviro.sled.model.EmailMessageModel;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class SortEmailBySendDate implements Comparator<Object> {

    SimpleDateFormat dateFormat=new SimpleDateFormat("yyy-MM-dd");

    @Override
    public int compare(Object lhs, Object rhs) {
        try {
            if(lhs instanceof EmailMessageModel && rhs instanceof EmailMessageModel)
            {
                EmailMessageModel emailLhs=(EmailMessageModel)lhs;
                EmailMessageModel emailRhs=(EmailMessageModel)rhs;
                Date date1=emailLhs.getSentdata();
                Date date2=emailRhs.getSentdata();

                if(date1==null)
                {
                    date1=new Date(0);
                }
                if(date2==null)
                {
                    date2=new Date(0);
                }
                // Reversed order: with sent times of 2000 ms and 1000 ms, the first returns -1 and
                // sorts ahead.
                if(date1.getTime()>date2.getTime())
                {
                    return -1;
                }

                return  date1.getTime()==date2.getTime() ? 0 : 1;
            }

        }
        catch (Exception e)
        {

        }

        return  0;
    }
}
