// Test-side shadow: calls the real getBitmap, as Robolectric's returns a blank bitmap.
package com.dalderex.BaldaAvatar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Only getBitmap is replaced; every other method of the class keeps Robolectric's behaviour.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		// The framework's getBitmap opens the Uri through the resolver and decodes it, so
		// registered streams give real pixels.
		return reflector(MediaReflector.class).getBitmap(cr, url);
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector {
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException;
	}
}
