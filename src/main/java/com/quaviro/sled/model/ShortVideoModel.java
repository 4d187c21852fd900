/*
 * Records locally stored short videos by file path and creation time in the ActiveAndroid table
 * "ShortVideo". Rows older than two weeks are deleted by cleanOld, and the list and count queries
 * show only newer rows, newest first.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "ShortVideo")
public class ShortVideoModel extends Model implements Serializable {

    @Column(name = "localPath")
    protected String localPath;
    @Column(name = "createdDate")
    protected long createdDate;

    /**
     * The value is 1000 × 60 × 60 × 24 × 14 = 1,209,600,000 ms. This is below the int maximum of
     * 2,147,483,647, so the int arithmetic does not overflow before widening to long.
     */
    private static final long TWO_WEEKS = 1000 * 60 * 60 * 24 * 14;

    /**
     * Deletes rows created strictly before now minus two weeks. A row stamped exactly at the
     * cutoff stays, yet getFrom's strict "greater than" also leaves it out.
     */
    public static void cleanOld(){
        long timeout = System.currentTimeMillis() - TWO_WEEKS;
        new Delete().from(ShortVideoModel.class).where("createdDate<?", timeout).execute();
    }

    /**
     * The cutoff is recomputed on each call, so count and getList use the time at which they run.
     */
    public static From getFrom(){
        long timeout = System.currentTimeMillis() - TWO_WEEKS;
        return  new Select().from(ShortVideoModel.class).where("createdDate>?",timeout).orderBy("createdDate desc");
    }

    public static int count(){
        return getFrom().count();
    }

    public static List<ShortVideoModel> getList(){
        return getFrom().execute();
    }

    /**
     * Removes every row whose path matches, so duplicate entries for one file all go.
     */
    public static void delete(String localPath){
        new Delete().from(ShortVideoModel.class)
                .where("localPath=?", localPath)
                .execute();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
