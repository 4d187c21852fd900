package com.quaviro.sled.module;

/**
 * Registers the schedule and calendar APIs (EmptyScheduleModule is its disabled counterpart).
 */
public class ScheduleModule implements IModule {

    @Override
    public void setup() {
        ModuleApiManager.setScheduleApi(new ScheduleApi());
        ModuleApiManager.setCalendarApi(new CalendarApi());
    }

    @Override
    public void onServerConfigChanged() {}

    @Override
    public void logout() {}
}
