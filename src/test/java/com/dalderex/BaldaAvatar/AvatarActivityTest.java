/*
 * Robolectric tests that drive AvatarActivity. openGalery must start a chooser with request code 1
 * that wraps an image GET_CONTENT intent. onActivityResult must keep a Uri only from an accepted
 * pick for request 1. getRealPathFromURI turns the kept Uri into upright JPEG bytes, or null when
 * nothing can be read. RotateBitmap turns clockwise for rotation tags and hands back the same
 * bitmap for any other tag.
 */
package com.dalderex.BaldaAvatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest {

	/**
	 * JUnit builds a new test instance for every test, so each test gets its own created and
	 * resumed activity with no pick kept.
	 */
	AvatarActivity activity = Robolectric.setupActivity(AvatarActivity.class);

	/**
	 * The 100 by 100 blue block in the top-left corner shows where that corner lands after a
	 * rotation, so w and h must each be at least 100.
	 */
	static Bitmap marked(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				bitmap.setPixel(x, y, Color.BLUE);
		return bitmap;
	}

	/**
	 * JPEG compression shifts colours, so the check uses loose thresholds instead of exact
	 * equality.
	 */
	static void assertBlue(Bitmap bitmap, int x, int y) {
		int c = bitmap.getPixel(x, y);
		assertTrue(Color.blue(c) > 200 && Color.red(c) < 50);
	}

	/**
	 * The result goes straight to onActivityResult, without any started activity.
	 */
	void pick(int requestCode, int resultCode, Uri uri) {
		activity.onActivityResult(requestCode, resultCode, new Intent().setData(uri));
	}

	@Test
	public void openGaleryStartsImageChooserForRequestOne() {
		activity.openGalery();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
		assertEquals("image/*", inner.getType());
	}

	@Test
	public void keepsOnlyAnAcceptedPickForRequestOne() {
		// Both the cancelled result and the result for another request code must leave
		// currImageURI unset.
		pick(1, Activity.RESULT_CANCELED, Uri.parse("file:///cancelled.jpg"));
		pick(2, Activity.RESULT_OK, Uri.parse("file:///other.jpg"));
		assertNull(activity.currImageURI);
		pick(1, Activity.RESULT_OK, Uri.parse("file:///picked.jpg"));
		assertEquals("/picked.jpg", activity.currImageURI.getPath());
	}

	@Test
	public void returnsUprightJpegAtMost800() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			marked(2000, 1500).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The pixels are stored sideways, and the tag asks for a 90-degree turn to show them
		// upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// No file exists behind this Uri, so the read must give null rather than throw.
		pick(1, Activity.RESULT_OK, Uri.parse("file:///missing.jpg"));
		assertNull(activity.getRealPathFromURI());
		Uri uri = Uri.parse("content://media/1");
		byte[] photo = Files.readAllBytes(file.toPath());
		// The supplier makes a new stream on every open, so each read starts from the first byte.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
		pick(1, Activity.RESULT_OK, uri);
		byte[] jpeg = activity.getRealPathFromURI();
		Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 2000 by 1500 landscape becomes portrait once turned, and both sides stay under 800.
		assertEquals(578, avatar.getWidth());
		assertEquals(773, avatar.getHeight());
		// A clockwise quarter turn moves the top-left block to the top-right corner.
		assertBlue(avatar, 570, 8);
	}

	@Test
	public void rotateBitmapTurnsClockwiseOrKeepsTheSame() {
		Bitmap source = marked(400, 200);
		// For 400 by 200, a half turn puts the block at the bottom-right (x 300 to 399, y 100 to
		// 199). A 270-degree turn gives 200 by 400 with the block at the bottom-left (y 300 to
		// 399).
		assertBlue(AvatarActivity.RotateBitmap(source, ExifInterface.ORIENTATION_ROTATE_180), 350, 150);
		assertBlue(AvatarActivity.RotateBitmap(source, ExifInterface.ORIENTATION_ROTATE_270), 50, 350);
		// Flip tags are not mirrored either: the input object comes back unchanged.
		assertSame(source, AvatarActivity.RotateBitmap(source, ExifInterface.ORIENTATION_NORMAL));
		assertSame(source, AvatarActivity.RotateBitmap(source, ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
	}
}
