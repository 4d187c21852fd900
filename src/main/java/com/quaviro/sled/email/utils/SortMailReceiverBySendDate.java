/*
 * Orders MailReceiver objects by their receivedDate text, newest first, with missing or empty
 * dates last. Each date has '-', ' ' and ':' removed and is parsed as a long, so a yyyy-MM-dd
 * HH:mm:ss value becomes 14 digits that grow with time.
 */
package com.quaviro.sled.email.utils;

import java.text.SimpleDateFormat;
import java.util.Comparator;

public class SortMailReceiverBySendDate implements Comparator
{

    SimpleDateFormat dateFormat=new SimpleDateFormat("yyy-MM-dd");

    @Override
    public int compare(Object lhs, Object rhs) {
        try {
            if(lhs instanceof MailReceiver && rhs instanceof MailReceiver)
            {
                MailReceiver emailLhs = (MailReceiver) lhs;
                MailReceiver emailRhs = (MailReceiver) rhs;
                String date1 = emailLhs.receivedDate;
                String date2 = emailRhs.receivedDate;

                // Empty dates sort after non-empty ones: (empty, set) returns 1, (set, empty)
                // returns -1, and two empty dates are equal.
                if (date1 == null || date1.equals("")) {
                    if (date2 == null || date2.equals("")) {
                        return 0;
                    }
                    return 1;
                }
                if (date2 == null || date2.equals("")) {
                    return -1;
                }

                date1 = date1.replace("-", "");
                date1 = date1.replace(" ", "");
                date1 = date1.replace(":", "");
                date1 = date1.trim();

                date2 = date2.replace("-", "");
                date2 = date2.replace(" ", "");
                date2 = date2.replace(":", "");
                date2 = date2.trim();

                // Text containing other characters, such as '/', fails to parse, and the pair then
                // compares as equal through the catch.
                long iLhs = Long.parseLong(date1);
                long iRhs = Long.parseLong(date2);

                // Numbers compare correctly only when both strings share the same layout, since a
                // shorter digit string is always smaller.
                return iLhs > iRhs ? -1 : ((iLhs == iRhs) ? 0 : 1);
            }
        }
        catch (Exception e)
        {

        }

        return  0;
    }
}
