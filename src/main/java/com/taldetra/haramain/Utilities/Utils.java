/*
 * Static helpers for connectivity checks, grid sizing, dp and px conversion, date formatting, and
 * an error log file on external storage. The three appendLog variants follow one pattern: make
 * sure the folder and the file exist, then append a block framed by separator lines that carry the
 * tag and a timestamp. The Activity variants first check write-storage permission. When it is
 * missing they write nothing and ask for it, at most once per process. The String-only variant
 * skips the check and always attempts the write.
 */
package com.taldetra.haramain.Utilities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.taldetra.haramain.MyApplication;
import com.taldetra.haramain.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * All the state is static and every method is static, so the instance carries no data of its
     * own.
     */
    private static Utils ourInstance = new Utils();
    /**
     * Computed once at class load; only getLogFile reads it, and it names the same folder that
     * each appendLog variant rebuilds inline.
     */
    private static String absolutePath =  Environment.getExternalStorageDirectory()+ File.separator+"Haramain"+File.separator;
    public static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Process-wide and never reset, so after the first request, later writes without permission
     * only log an error until the process restarts.
     */
    private static boolean PermissionRequested = false;

    public static Utils getInstance() {
        return ourInstance;
    }

    private Utils() {

    }

    /**
     * Counts as connected only when an active network exists and is connected, or, when
     * allowRoaming is true, is roaming; no active network means offline. When offline it shows a
     * long toast with the no_internet text, so it must be called from a thread that can show
     * toasts.
     */
    public static boolean hasInternetConnectivity(Context myContext, boolean allowRoaming)
    {
        ConnectivityManager connectivityMgr = ((ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        boolean isConnected =  (null != info && (info.isConnected() || allowRoaming && info.isRoaming()));

        // If conectivity not available notify user
        if (!isConnected)
        {
            CharSequence text =  myContext.getResources().getText(R.string.no_internet);
            int duration = Toast.LENGTH_LONG;
            Toast t = Toast.makeText(myContext, text, duration);
            t.show();
        }

        return isConnected;
    }

    /**
     * Same test as hasInternetConnectivity, but it shows nothing.
     */
    public static boolean hasInternetConnectivityNoToast(Context myContext, boolean allowRoaming)
    {
        ConnectivityManager connectivityMgr = ((ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        boolean isConnected =  (null != info && (info.isConnected() || allowRoaming && info.isRoaming()));

        return isConnected;
    }

    /**
     * Masks screenLayout down to its size bits; both large and xlarge pass, because their values
     * are at least SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet() {
        return (MyApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getWidth()
    {
        return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * preferredItemWidth is in pixels and must be positive.
     */
    public static int getNumberPerRow(int preferredItemWidth)
    {
        // 50 dp is taken off the screen width before dividing. At 1080 px and density 3 that
        // leaves 930 px, so a preferred width of 300 gives 3.1.
        float numberPerRow = (float) (Utils.getWidth() - dpToPx(50)) / preferredItemWidth;

        // Check if number per row should be floor or ceil
        // Check if item will have more than 0.8 width of a preferred
        // If yes, then ceil, if not, then floor.
        return (numberPerRow - (int) numberPerRow > 0.8) ? (int) numberPerRow + 1 : (int) numberPerRow;
    }

    /**
     * Uses the system display density and truncates toward zero; 50 dp at density 2.625 gives 131
     * px.
     */
    public static int dpToPx(int dp) {
        MyApplication.getInstance().getResources();
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Also truncates, so conversions do not round-trip: 131 px at density 2.625 gives 49 dp, not
     * 50.
     */
    public static int pxToDp(int px) {
        MyApplication.getInstance().getResources();
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Appends the throwable's full stack trace. Without permission it writes nothing, does not log
     * the exception itself, and triggers requestPermission instead.
     */
    public static void appendLog(Activity activity, String TAG, Throwable ex) {
        if(hasPermission(activity)) {
            Log.d(TAG, "Exception occurs", ex);

            File outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Haramain" + File.separator);

            if(!outDir.isDirectory())
            {
                // mkdir creates only the last path segment; if it fails, the FileWriter below
                // throws IOException, which is printed, and the entry is lost.
                outDir.mkdir();
                Log.d(TAG, "directory created: " + outDir.toString());
            }

            Log.d(TAG, "directory exists" + outDir.exists());

            File logFile = new File(outDir, "Error.log");
            if (!logFile.exists()) {
                try {
                    // FileWriter in append mode would also create the file, so this step only
                    // makes sure the file exists before the write.
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FileWriter opens in append mode, so entries build up across runs. Each entry is
            // framed by separator lines carrying the tag and a timestamp.
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                StringWriter errors = new StringWriter();
                // Printing into a StringWriter turns the trace, including any chained causes, into
                // text for the log entry.
                ex.printStackTrace( new PrintWriter(errors) );
                // The pattern has no Locale, so digits and separators follow the default locale.
                String timeStamp = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss").format(new java.util.Date());

                buf.append("============================"+TAG+" :: "+timeStamp+"==================================");
                buf.newLine();
                buf.append( errors.toString());
                buf.newLine();
                buf.append("==============================================================");
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(TAG, "No file access permission");
            requestPermission(activity);
        }
    }

    /**
     * No Activity variant: there is no permission check and no request. If the write fails, the
     * message reaches only logcat and the printed IOException.
     */
    public static void appendLog(String TAG, String error) {

        Log.d(TAG, error);

        File outDir = new File(Environment.getExternalStorageDirectory()+ File.separator+"Haramain"+File.separator);

        if(!outDir.isDirectory())
        {
            outDir.mkdir();
            Log.d(TAG, "directory created: " + outDir.toString());
        }

        Log.d(TAG, "directory exists" + outDir.exists());

        File logFile = new File(outDir,"Error.log");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        //BufferedWriter for performance, true to set append to file flag
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
        {
            String timeStamp = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss").format(new java.util.Date());

            // Unlike the Throwable variant, this header has spaces around the tag and timestamp.
            buf.append("============================ "+TAG+" :: "+timeStamp+" ==================================");
            buf.newLine();
            buf.append( error);
            buf.newLine();
            buf.append("==============================================================");
            buf.newLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Points at the same file that the appendLog methods write, but the file may not exist yet,
     * because only those methods create it.
     */
    public static File getLogFile()
    {
        return new File(absolutePath+"Error.log");
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted to the given activity's app.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Activity activity) {
        return  ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back to the activity's onRequestPermissionsResult with
     * REQUEST_WRITE_STORAGE, 112, as the request code. The flag is set whatever the answer, so the
     * dialog appears at most once per process.
     */
    public static void requestPermission(Activity activity) {
        if (!PermissionRequested) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            PermissionRequested = true;
        }
    }

    /**
     * Same flow as the Throwable variant, but it appends the given text in place of a stack trace.
     */
    public static void appendLog(Activity activity, String TAG, String error) {
        if(hasPermission(activity)) {

            Log.d(TAG, error);

            File outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Haramain" + File.separator);

            if(!outDir.isDirectory())
            {
                outDir.mkdir();
                Log.d(TAG, "directory created: " + outDir.toString());
            }

            Log.d(TAG, "directory exists" + outDir.exists());

            File logFile = new File(outDir,"Error.log");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                String timeStamp = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss").format(new java.util.Date());

                buf.append("============================ "+TAG+" :: "+timeStamp+" ==================================");
                buf.newLine();
                buf.append( error);
                buf.newLine();
                buf.append("==============================================================");
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(TAG, "No file access permission");
            requestPermission(activity);
        }
    }

    /**
     * A null date gives an empty string. Otherwise the result is day.month.year in the default
     * time zone, so 15 March 2017 becomes "15.03.2017".
     */
    public static String formatDate(Date date)
    {
        String formattedDate = "";
        if (date == null)
            return formattedDate;

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        formattedDate = formatter.format(date);
        return formattedDate;
    }

}
