/*
 * Application class that sets up ACRA crash reporting and keeps static handles to itself and to
 * its application context, for code that has no context of its own.
 */
package com.welledor.songreader;

import android.app.Application;
import android.content.Context;

import com.welledor.songreader.util.AnalyticsUtil;
import com.welledor.songreader.util.Logger;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * In DIALOG mode, ACRA asks the user about a crash, with a comment prompt, before posting the
 * report to formUri.
 */
@ReportsCrashes(formUri = "https://crashreports.example/bugreport.php",
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogIcon = R.drawable.ic_launcher,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogText = R.string.crash_dialog_text)
public class SongReaderApplication extends Application {
    /**
     * Both statics are null until onCreate has run.
     */
    private static Context appContext = null;
    private static SongReaderApplication instance;

    @Override
    public void onCreate() {
        Logger.logDebug("SongReaderApplication", "started");
        instance = this;
        // Initialised before the tracker is created, so an exception there reaches the crash
        // reporter.
        ACRA.init(this);
        appContext = getApplicationContext();
        // The tracker is created here, and the returned value is not kept.
        AnalyticsUtil.getTracker();
        super.onCreate();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SongReaderApplication getInstance() {
        return instance;
    }
}
