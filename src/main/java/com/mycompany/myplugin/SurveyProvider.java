package com.mycompany.myplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// Lets the app that a survey is shared with read the survey file, which stays in the app's files folder
public class SurveyProvider extends ContentProvider {
	/**
	 * The authority must match the provider's manifest entry. The tests register it under this
	 * same name.
	 */
	public static final Uri SURVEY_URI = Uri.parse("content://com.mycompany.myplugin.survey/" + SurveyShare.SURVEY_FILE);

	/**
	 * Opened read-only whatever mode the caller asks for. If the survey was never written, or was
	 * cleared, open throws FileNotFoundException.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// only the survey is served, whatever the path
		File survey = new File(new LocalFile(getContext(), SurveyShare.SURVEY_FILE).getPathFile());
		return ParcelFileDescriptor.open(survey, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "text/html";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
