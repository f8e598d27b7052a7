/*
 * The Android Application subclass. onCreate stores the instance in a static field for app-wide
 * Context access and sets the firmware folder path in Constant. initInBackground is a separate
 * step, called later, that opens the database.
 */
package com.pritarel.alphaeggprinter.ui;

import android.app.Application;
import android.content.Context;

import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import java.io.File;

/**
 * The application: keeps itself as the app-wide context.
 */
public class AppContext extends Application {

    /**
     * Set in onCreate, so getInstance returns null and getContext throws before the application
     * has been created.
     */
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Resolves to the "ota" folder inside the app's private files dir, with a trailing
        // separator so callers can append a file name.
        Constant.OTA_DIR_PATH = new File(getFilesDir(), "ota") + File.separator;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** Called once the user has accepted the terms: opens the database off the main thread. */
    public void initInBackground() {
        // The DrawTableDao2.getDaoSession call runs on a ThreadUtils thread so that opening the
        // database doesn't block the main thread.
        ThreadUtils.execute(DrawTableDao2::getDaoSession);
    }
}
