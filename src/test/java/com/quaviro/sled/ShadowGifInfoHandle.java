// Stand-in (for the Robolectric host) for android-gif-drawable's native decoder libpl_droidsonroids_gif, which is built
// for Android devices only and can't load in the JVM; registered for every test in robolectric.properties.
package com.quaviro.sled;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GifInfoHandle's native side: the library is not loaded; a GIF opened from a resource (the host can't duplicate its
 * descriptor into a native one, so it is read here) gives its logical screen size from its header; frames are not
 * decoded (the drawable keeps its blank first frame and asks for no next one).
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    static final Map<Long, int[]> sizes = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        new FileInputStream(fd).getChannel().read(header, offset);
        if (header.getInt(0) != 0x38464947) throw new java.io.IOException("not a GIF");
        synchronized (sizes) {
            long handle = sizes.size() + 1;
            sizes.put(handle, new int[]{header.getShort(6) & 0xffff, header.getShort(8) & 0xffff});
            return handle;
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return sizes.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return sizes.get(handle)[1];
    }

    @Implementation
    protected static long renderFrame(long handle, Bitmap frame) {
        return -1;
    }
}
