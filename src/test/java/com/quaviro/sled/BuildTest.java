package com.quaviro.sled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.quaviro.sled.tcp.BitConverter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build: generated resources load in the host, and compiled code runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void appStringLoadsThroughModuleR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.times.link", app.getPackageName());
        assertEquals("Link", app.getString(com.quaviro.sled.common.R.string._app_name));
    }

    @Test
    public void wireIntegersAreBigEndian() {
        byte[] frame = {9, 0, 0, 1, 2};
        assertArrayEquals(new byte[]{0, 0, 1, 2}, BitConverter.getBytes(258));
        assertEquals(258, BitConverter.toInt32(frame, 1));
    }
}
