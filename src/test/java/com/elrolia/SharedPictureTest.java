/*
 * Opens MainActivity with a shared picture, or with none, and checks the preview, the refusals and
 * their dialogs, saving to phone or card, and the Facebook and share buttons. Each test starts
 * from Fixtures.reset, where Utils reports internal storage but no card.
 */
package com.elrolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedPictureTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		Fixtures.reset();
		// No review prompt over the dialogs under test.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("reviewed", true).commit();
	}

	private MainActivity share(File f)
	{
		// A stream extra makes it a picture share; without one only text is sent, which is how the
		// no-memory path is reached.
		Intent i = new Intent(Intent.ACTION_SEND).setType("image/png");
		if(f != null)
		{
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		}
		else
		{
			i.putExtra(Intent.EXTRA_TEXT, "no picture");
		}
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	private static String dialogText()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message view of the latest dialog; null means none has been shown yet.
		return d == null ? null : ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
	}

	private String text(int res)
	{
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void sharedPictureIsPreviewedWithItsSaveButtons() throws Exception
	{
		MainActivity a = share(Fixtures.picture(tmp.newFile("photo.png"), 300, 200));
		// A decoded thumbnail puts the save buttons up in place of the instructions and the
		// Facebook button.
		assertNotNull(((ImageView) a.findViewById(R.id.imgThumb)).getDrawable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layToHide).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layBtns).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layIns).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnFace).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnInt).getVisibility());
		// Only the phone button shows, since Fixtures.reset left Utils with no card.
		assertEquals(View.GONE, a.findViewById(R.id.btnSD).getVisibility());
		assertNull(dialogText());
	}

	@Test
	public void missingStreamAndRefusedFilesGetTheirDialogs() throws Exception
	{
		share(null);
		assertEquals(text(R.string.noMemory), dialogText());
		// A file that does not exist is refused with the noFacebook message.
		share(new File(tmp.getRoot(), "gone.png"));
		assertEquals(text(R.string.noFacebook), dialogText());
		MainActivity a = share(Fixtures.picture(tmp.newFile("a.png"), 10, 10));
		// A file under the app's own data directory is refused the same way; the activity here
		// only supplies that directory.
		File inside = new File(a.getApplicationInfo().dataDir, "own.png");
		inside.getParentFile().mkdirs();
		Fixtures.picture(inside, 10, 10);
		// Sharing a.png shows no dialog, so without this reset the last check would still see the
		// previous noFacebook dialog.
		ShadowAlertDialog.reset();
		share(inside);
		assertEquals(text(R.string.noFacebook), dialogText());
	}

	/**
	 * Native graphics makes BitmapFactory really decode, so text bytes fail instead of yielding a
	 * shadow bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fileThatDoesNotDecodeGetsTheNoMemoryDialog() throws Exception
	{
		File f = tmp.newFile("photo.jpg");
		Files.write(f.toPath(), "not a picture".getBytes());
		MainActivity a = share(f);
		assertEquals(text(R.string.noMemory), dialogText());
		assertNull(((ImageView) a.findViewById(R.id.imgThumb)).getDrawable());
	}

	@Test
	public void savePhoneCopiesIntoFacebookPhotos() throws Exception
	{
		File f = Fixtures.picture(tmp.newFile("photo.png"), 30, 20);
		MainActivity a = share(f);
		a.findViewById(R.id.btnInt).performClick();
		// The copy keeps the file's name under a "Facebook photos" folder of Utils' storage path.
		File copy = new File(Utils.getStoragePath() + "/Facebook photos/photo.png");
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
		// The copy is handed to the media scanner, and afterwards the save buttons give way to the
		// Facebook button again.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
		assertTrue(ShadowToast.showedCustomToast(text(R.string.facebookDownloaded), R.id.toastText));
		assertEquals(View.GONE, a.findViewById(R.id.layBtns).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnFace).getVisibility());
	}

	@Test
	public void failedCopyShowsCouldNotCopy() throws Exception
	{
		File f = Fixtures.picture(tmp.newFile("photo.png"), 30, 20);
		MainActivity a = share(f);
		// Deleted after the preview, so the copy on click has no source.
		f.delete();
		a.findViewById(R.id.btnInt).performClick();
		assertEquals(text(R.string.couldNotCopy), dialogText());
	}

	@Test
	public void saveSdCopiesToTheCardOrSaysThereIsNone() throws Exception
	{
		MainActivity a = share(Fixtures.picture(tmp.newFile("nocard.png"), 30, 20));
		// performClick fires even though the button is hidden; with no card the answer is the
		// noExternal toast.
		a.findViewById(R.id.btnSD).performClick();
		assertTrue(ShadowToast.showedCustomToast(text(R.string.noExternal), R.id.toastText));

		// Resetting again clears the worked-out paths, so the now-removable external directory is
		// taken as a card, leaving only the SD button.
		Fixtures.reset();
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		a = share(Fixtures.picture(tmp.newFile("card.png"), 30, 20));
		assertEquals(View.GONE, a.findViewById(R.id.btnInt).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnSD).getVisibility());
		a.findViewById(R.id.btnSD).performClick();
		assertTrue(new File(Utils.getExtStoragePath() + "/Facebook photos/card.png").isFile());
	}

	@Test
	public void openFacebookOpensTheInboxOnlyWithoutAPicture() throws Exception
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.btnFace).performClick();
		// Without a picture the button opens the Facebook inbox and finishes.
		assertEquals(Uri.parse("facebook://facebook.com/inbox"), shadowOf(a).getNextStartedActivity().getData());
		assertTrue(a.isFinishing());

		a = share(Fixtures.picture(tmp.newFile("photo.png"), 30, 20));
		// With a picture loaded, openFacebook only finishes.
		a.openFacebook(null);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		// Unresolvable intents now throw, so the missing app gives a toast and the activity stays
		// open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.btnFace).performClick();
		assertTrue(ShadowToast.showedCustomToast("Could not find facebook application", R.id.toastText));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shareButtonOpensTheChooser()
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.ImageButton1).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The share button wraps a text/plain send carrying the app's share subject and text in a
		// chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(text(R.string.txt_compartir_saludo), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text(R.string.txt_compartir), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
