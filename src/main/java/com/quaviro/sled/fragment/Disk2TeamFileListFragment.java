/*
 * Points a file list at one team's root folder and takes the team's upload permission, with
 * ordering always enabled.
 */
package com.quaviro.sled.fragment;

import com.quaviro.sled.model.DiskTeamModel;

public class Disk2TeamFileListFragment extends Disk2FileListFragment {
    protected DiskTeamModel teamModel;

    public void setTeamModel(DiskTeamModel teamModel) {
        this.teamModel = teamModel;
        // A team with id 42 opens at "/Team/42"; teamModel must not be null.
        this.currentDirectory = "/Team/" + teamModel.getId();
        this.currentDirectoryId = teamModel.getId();
        this.path = this.currentDirectory;
        this.setIsUploadAble(teamModel.isUploadFileAble());
    }

    public DiskTeamModel getModel() {
        return this.teamModel;
    }

    @Override
    public boolean isOrderable() {
        return true;
    }
}
