/*
 * Checks the survey sharing calls made through the page-facing plug-in: the survey file written
 * and served through the content provider, the e-mail chooser, the file's removal and the list of
 * apps offered to the page. Choosers are read back from the activity's started intents, with the
 * real send intent inside EXTRA_INTENT.
 */
package com.mycompany.myplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SurveyShareTest extends PluginTestBase {

	@Test
	public void cloudSaveWritesTheSurveyAndOffersItThenFileClearDeletesIt() throws Exception {
		// Android installs the manifest's providers; Robolectric, which reads no package from it, is told here
		Robolectric.setupContentProvider(SurveyProvider.class, "com.mycompany.myplugin.survey");
		// The cloud action writes the content to files/survey.html before the chooser starts under
		// request code 1000.
		plugin.saveToCloud("{\"action\":\"cloud\",\"subject\":\"Survey\",\"content\":\"<p>answers</p>\"}");
		File survey = new File(activity.getFilesDir(), "survey.html");
		assertEquals("<p>answers</p>", new String(Files.readAllBytes(survey.toPath())));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme()); // the receiver reads it through the app, with the granted right
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the shared Uri through the content resolver must give back the written file,
		// which shows the provider serves it.
		try (Scanner in = new Scanner(new ParcelFileDescriptor.AutoCloseInputStream(
				activity.getContentResolver().openFileDescriptor(stream, "r")))) {
			assertEquals("<p>answers</p>", in.nextLine());
		}

		plugin.fileClear();
		assertFalse(survey.exists());
	}

	@Test
	public void emailActionOpensAnEmailChooser() {
		// Text that is not JSON starts nothing.
		plugin.saveToCloud("not json");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The email action sends the cover text, a blank line and then the content as the body.
		plugin.saveToCloud("{\"action\":\"email\",\"subject\":\"Survey\",\"emailCopy\":\"See below\",\"content\":\"answers\"}");
		Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("Survey", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See below\n\nanswers", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void appShareListSendsTheLabelsOfTheAppsThatTakeASend() {
		ResolveInfo notes = new ResolveInfo();
		notes.nonLocalizedLabel = "Cloud Notes";
		// The label list is built from the activities that take a plain-text send; with only this
		// one, the page gets ["Cloud Notes"].
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		plugin.appShareList();
		String got = pageGot();
		assertTrue(got, got.contains("myplugin.appShareListCallback") && got.contains("e.apps=[\"Cloud Notes\"]"));
	}
}
