/*
 * Module hook that registers a new TeamWorkApi with ModuleApiManager during setup; config changes
 * and logout do nothing.
 */
package com.quaviro.sled.module;

public class TeamWorkModule implements IModule {

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void setup() {
        ModuleApiManager.setTeamWorkApi(new TeamWorkApi());
    }

    @Override
    public void logout() {

    }
}
