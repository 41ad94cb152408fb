package com.jalmelor.mobiledispatch.shared;

import android.app.Application;
import android.content.Context;

/**
 * The application, which hands its context to the datamodel classes.
 */
public class DispatcherApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
