package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

/**
 * The Application the manifest names. It keeps the app context for the classes that reach it
 * statically.
 */
public class TermiusApplication extends Application {

    private static TermiusApplication instance;

    public static TermiusApplication getInstance() {
        return instance;
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
