package com.mycompany.myplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SurveyShareTest extends PluginTestBase {

	@Test
	public void cloudSaveWritesTheSurveyAndOffersItThenFileClearDeletesIt() throws Exception {
		plugin.saveToCloud("{\"action\":\"cloud\",\"subject\":\"Survey\",\"content\":\"<p>answers</p>\"}");
		File survey = new File(activity.getFilesDir(), "survey.html");
		assertEquals("<p>answers</p>", new String(Files.readAllBytes(survey.toPath())));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", send.getType());
		assertEquals(Uri.fromFile(survey), send.getParcelableExtra(Intent.EXTRA_STREAM));

		plugin.fileClear();
		assertFalse(survey.exists());
	}

	@Test
	public void emailActionOpensAnEmailChooser() {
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
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		plugin.appShareList();
		String got = pageGot();
		assertTrue(got, got.contains("myplugin.appShareListCallback") && got.contains("e.apps=[\"Cloud Notes\"]"));
	}
}
