/*
 * Orders EmailFolderModel objects by ascending sortIndex; any pair that is not two folder models
 * compares as equal.
 */
package com.quaviro.sled.email.utils;

import com.quaviro.sled.model.EmailFolderModel;

import java.util.Comparator;

public class SortEamailFolderByOrderIndex implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs instanceof EmailFolderModel && rhs instanceof EmailFolderModel) {
            EmailFolderModel folderLhs = (EmailFolderModel) lhs;
            EmailFolderModel folderRhs = (EmailFolderModel) rhs;

            int iLhs = folderLhs.sortIndex;
            int iRhs = folderRhs.sortIndex;

            // Explicit comparison rather than subtraction avoids int overflow with extreme
            // sortIndex values.
            return iLhs > iRhs ? 1 : ((iLhs == iRhs) ? 0 : -1);
        }

        return 0;
    }
}
