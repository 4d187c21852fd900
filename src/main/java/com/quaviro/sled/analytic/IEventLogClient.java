/*
 * Turns an Event into one log line and uploads a finished log file under a key.
 */
package com.quaviro.sled.analytic;

import java.io.File;

public interface IEventLogClient
{
    String toEventString(Event event);

    void putFile(String key, File file) throws Throwable;
}
