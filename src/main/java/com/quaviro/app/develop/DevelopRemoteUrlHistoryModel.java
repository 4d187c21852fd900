/*
 * DBFlow model holding one row per opened remote URL together with the time it was last used. The
 * static helpers build queries against the table through the column properties in
 * DevelopRemoteUrlHistoryModel_Table. url is the primary key, so saving a URL that is already
 * stored updates its row rather than adding a second one.
 */
package com.quaviro.app.develop;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DevelopRemoteUrlHistoryModel extends BaseModel implements Serializable {

    protected String url;

    protected Date lastUsedDate;

    /**
     * Sorted by lastUsedDate descending (false means not ascending) and capped at 50 rows, so
     * older entries stay stored but are not shown.
     */
    public static List<DevelopRemoteUrlHistoryModel> getHistorys() {
        return new Select()
                .from(DevelopRemoteUrlHistoryModel.class)
                .orderBy(DevelopRemoteUrlHistoryModel_Table.lastUsedDate, false)
                .limit(50)
                .queryList();
    }

    /**
     * Removes every row whose url equals the argument; a URL that is not stored changes nothing.
     */
    public static void delete(String url) {
        new Delete()
                .from(DevelopRemoteUrlHistoryModel.class)
                .where(DevelopRemoteUrlHistoryModel_Table.url.eq(url))
                .execute();
    }

    /**
     * querySingle yields null when no row matches, which go() uses to decide whether to create a
     * new model.
     */
    public static DevelopRemoteUrlHistoryModel getByUrl(String url) {
        return new Select()
                .from(DevelopRemoteUrlHistoryModel.class)
                .where(DevelopRemoteUrlHistoryModel_Table.url.eq(url))
                .querySingle();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getLastUsedDate() {
        return lastUsedDate;
    }

    public void setLastUsedDate(Date lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }
}
