/*
 * Thin wrapper over the ORM's draft table: insert a draft once, count or list drafts by user or by
 * user and date, and delete one. Read methods swallow exceptions and fall back to 0 or an empty
 * list.
 */
package com.quaviro.sled.dao;

import com.activeandroid.query.Select;
import com.quaviro.sled.model.DraftModel;
import com.quaviro.utils.LogPrint;

import java.util.ArrayList;
import java.util.List;

public class DraftOperateApi {

    public static void saveDraft(DraftModel draftModel){
        if(draftModel != null){
            // Inserts only if no row with this draftId exists; when one does, the call does
            // nothing and the stored row is not updated.
            DraftModel tempDraftModel = new Select().from(DraftModel.class).where("draftId=?",draftModel.getDraftId()).limit(1).executeSingle();
            if(tempDraftModel == null){
                LogPrint.debug(draftModel);
                draftModel.save();
            }
        }
    }

    /**
     * Returns 0 both when the user has no drafts and when the query throws.
     */
    public static int getDraftsCount(String userId){
        int draftCount = 0;
        try {
            draftCount = new Select().from(DraftModel.class).where("userId=?", userId).count();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return draftCount;
    }

    public static List<DraftModel> getDraftsByUserId(String userId){
        List<DraftModel> drafts = new ArrayList<>();
        try {
            // On failure the empty list made above is returned, so callers never get null from
            // here.
            drafts = new Select().from(DraftModel.class).where("userId=?",userId).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drafts;
    }
    public static List<DraftModel> getDraftsByUserDate(String userId, String draftDate){
        List<DraftModel> drafts = new ArrayList<>();
        try {
            // draftDate is compared as an exact string, so the caller must pass it in the same
            // format it was saved in.
            drafts = new Select().from(DraftModel.class).where("userId=? and draftDate=?",userId, draftDate).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drafts;
    }

    public static void deleteDraft(DraftModel draftModel){
        if(draftModel != null){
            draftModel.delete();
        }
    }

}
