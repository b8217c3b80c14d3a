/*
 * Looks up the context's default SharedPreferences once, in the constructor, and keeps it in a
 * private field.
 */
package com.mycompany.myplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's default preferences
public class MyPreferences {
	private SharedPreferences _preferences;

	public MyPreferences(Context context) {
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
