/*
 * Sets up process-wide state when the app starts: it stores the singleton instance, configures
 * Calligraphy's default font and installs a default uncaught-exception handler. On a crash, the
 * handler writes the stack trace plus device and firmware details through Utils.appendLog, asks
 * for MainActivity in a new task and then ends the process. getInstance returns null until
 * onCreate has run.
 */
package com.taldetra.haramain;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Utilities.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

///////////////////////////////// Application Class for CrashReport fetching additional device informaion /////////////////////////////////
public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Assigned in onCreate; MainActivity reads it through getInstance for its connectivity checks.
     */
    private static MyApplication mInstance;
    private final String LINE_SEPARATOR = "\n";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/EncodeSansLight.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // This becomes the default handler for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // here I handle my exception
                handleUncaughtException(thread, e);
            }
        });
    }


    // Intent and crash handle on error
    public void handleUncaughtException(Thread thread, Throwable e) {

        e.printStackTrace();

        // Renders the full stack trace, causes included, into a string for the log record.
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));

        String content = stackTrace.toString();

        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;


        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from the application context rather than from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();

        // Writes one record: the stack trace, then the Build fields under device and firmware
        // headings, one field per line.
        Utils.appendLog(TAG, "************ CAUSE OF ERROR ************\n\n"
                + content
                + "\n************ DEVICE INFORMATION ***********\n"
                + "Brand: " + brand + LINE_SEPARATOR
                + "Device: " + device + LINE_SEPARATOR
                + "Model: " + model + LINE_SEPARATOR
                + "Id: " + id + LINE_SEPARATOR
                + "Product: " + product + LINE_SEPARATOR
                + "\n************ FIRMWARE ************\n"
                + "SDK: " + sdk + LINE_SEPARATOR
                + "Release: " + release + LINE_SEPARATOR
                + "Incremental: " + incremental + LINE_SEPARATOR);

        extras.putSerializable("exception", e);
        startActivity(intent);
        // Ends the process with status 1 right after the start request.
        System.exit(1);
    }

    /**
     * The lock only guards this read; the field is written once, in onCreate.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
