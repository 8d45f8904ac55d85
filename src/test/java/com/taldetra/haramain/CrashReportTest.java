/*
 * Checks the app's crash handling. An exception that escapes a fresh thread must be written to
 * Haramain/Error.log with the device model and SDK. The process must then end with status 1 and
 * MainActivity must be started again in a new task. A SecurityManager catches the exit so the test
 * JVM survives to check all three.
 */
package com.taldetra.haramain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.taldetra.haramain.Activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /** Turns the process end into an exception that the crashed thread ends with. */
    static class ExitIntercepted extends SecurityManager {
        /**
         * Volatile because the crashed thread writes it and the test thread reads it after the
         * join.
         */
        volatile Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Allowing every other permission check keeps the other code working, including installing
         * and removing this manager.
         */
        @Override
        public void checkPermission(Permission permission) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsLoggedWithTheDeviceAndTheAppStartsAgain() throws Exception {
        ExitIntercepted exit = new ExitIntercepted();
        System.setSecurityManager(exit);
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the report");
            });
            crashing.start();
            crashing.join();
        } finally {
            // Removing the manager in finally keeps it from catching exits in later tests, even if
            // the join is interrupted.
            System.setSecurityManager(null);
        }

        assertEquals(Integer.valueOf(1), exit.status);
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Haramain/Error.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("CAUSE OF ERROR"));
        assertTrue(log.contains("java.lang.IllegalStateException: crash for the report"));
        assertTrue(log.contains("Model: " + Build.MODEL + "\n"));
        assertTrue(log.contains("SDK: " + Build.VERSION.SDK + "\n"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context
        // rather than from an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
