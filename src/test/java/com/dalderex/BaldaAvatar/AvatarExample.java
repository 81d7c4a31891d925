// Plays the Unity game's scripts: picks the picture named by -Dimage and writes the avatar to -Davatar.
package com.dalderex.BaldaAvatar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarExample {

	@Test
	public void run() throws Exception {
		AvatarActivity activity = Robolectric.setupActivity(AvatarActivity.class);
		activity.openGalery();
		// The -Dimage property is required, and a relative path is resolved against the working
		// directory.
		Uri picked = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
		// receiveResult replies to the intent that openGalery started, so the result carries that
		// intent's request code.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		byte[] avatar = activity.getRealPathFromURI();
		// Without -Davatar the bytes go to avatar.jpg in the working directory.
		Files.write(Path.of(System.getProperty("avatar", "avatar.jpg")), avatar);
		System.out.println("Wrote " + avatar.length + " bytes");
	}
}
