package com.quaviro.sled;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README, "Start"; not one of the tests): the program in its host against the
 * backend stand-in on a free local port. Prints the texts of each screen it comes to and, where the
 * host draws for real, saves the screen as target/start-&lt;screen&gt;.png. With
 * -Dstart.login=user:password it logs in on the login screen and shows the main screen too.
 */
@RunWith(StartProgram.Runner.class)
public class StartProgram {
    /** Robolectric with its native graphics where it has them for this machine (x86_64, macOS). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> type) throws InitializationError {
            super(withGraphics(type));
        }

        static Class<?> withGraphics(Class<?> type) {
            String arch = System.getProperty("os.arch"), os = System.getProperty("os.name");
            if (arch.equals("amd64") || arch.equals("x86_64") || os.startsWith("Mac"))
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            return type;
        }
    }

    @Test
    public void start() throws Throwable {
        AppStart start = new AppStart();
        System.out.println("Backend stand-in at " + start.backend.configUrl());
        show(start.launch());
        String login = System.getProperty("start.login");
        if (login != null && login.contains(":"))
            show(start.loginAs(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1)));
        start.stop();
    }

    static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + "\n" + AppStart.texts(screen));
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
