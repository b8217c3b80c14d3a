/*
 * Records the Application instance statically at start and creates its MyPreferences, reachable
 * through getInstance and getPrefs; both are null before onCreate.
 */
package com.mycompany.myplugin;

import android.app.Application;

public class ApplicationPcmi  extends Application {
    private static ApplicationPcmi m_singleton;
    private MyPreferences prefs;

    @Override
    public final void onCreate() {
        super.onCreate();
        m_singleton = this;
        prefs = new MyPreferences(getApplicationContext());
    };

    public static ApplicationPcmi getInstance() {
        return m_singleton;
    }

    public MyPreferences getPrefs() {
        return prefs;
    }
}
