/*
 * Lets a UnityPlayerActivity pick an image from the device and hand it back as JPEG bytes.
 * openGalery opens a chooser, onActivityResult stores the picked URI in currImageURI, and
 * getRealPathFromURI later reads that URI. It corrects the picture's EXIF rotation, shrinks it
 * until both sides are at most 800 pixels, and encodes it as a JPEG. getRealPathFromURI depends on
 * a successful pick having set currImageURI first.
 */
package com.dalderex.BaldaAvatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AvatarActivity extends UnityPlayerActivity{

	/**
	 * Set only when request code 1 returns RESULT_OK. It is null before any pick, and a cancelled
	 * pick leaves the previous URI in place.
	 */
	Uri currImageURI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("AvatarActivity","onCreate");
		super.onCreate(savedInstanceState);
		
	}
	
	// открытие галереи
		public void openGalery() {
			Log.v("AvatarActivity","openGalery");
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is the value onActivityResult checks before saving the URI.
			startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 1);
	    }
		// запоминает выбранную в галерее картинку
		@Override  
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        Log.v("AvatarActivity","onActivityResult");
	        if(resultCode==RESULT_OK){  
	        	Log.v("AvatarActivity","RESULT_OK");
	            if(requestCode==1) {
	            	Log.v("AvatarActivity","requestCode == 1");
	                currImageURI = data.getData();  
	            }  
	        }  
	    }
	
	// преобразовыание картинки
	public byte[] getRealPathFromURI() {
		Log.v("AvatarActivity","getRealPathFromURI");
		byte[] mProfilePic = null;
		final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;
		final String TAG_DATETIME = ExifInterface.TAG_DATETIME;
		final String TAG_ISO = ExifInterface.TAG_ISO_SPEED_RATINGS;
        String date = ""; 
        String iso = "";
        ExifInterface exif = null;
        // EXIF data is read from its own stream because the decoded Bitmap carries no metadata. If
        // opening or parsing fails, exif stays null and orientation falls back to
        // ORIENTATION_NORMAL.
        try (InputStream in = getContentResolver().openInputStream(currImageURI)) {
			exif = new ExifInterface(in);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        Log.v("AvatarActivity","exif = " + exif);
		int orientation = exif != null ? exif.getAttributeInt(TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
		date = exif != null ? exif.getAttribute(TAG_DATETIME) : null;
        iso = exif != null ? exif.getAttribute(TAG_ISO) : null;
        Log.v("AvatarActivity","TAG_DATETIME = " + date); 
        Log.v("AvatarActivity","TAG_ISO = " + iso); 
		Bitmap bitmap = null;
		 try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
						currImageURI);
			} catch (IOException e) {
				e.printStackTrace();
			}
		 // A failed decode returns null to the caller instead of throwing.
		 if (bitmap == null) return mProfilePic;
		 bitmap = RotateBitmap(bitmap, orientation);
		 int w  = bitmap.getWidth();
		 int h  = bitmap.getHeight();
		 while ( (w > 800) || (h > 800) ){
             // Each pass cuts both sides by 10%, truncated to int, and rescales the previous
             // result. For example, 2000x1500 takes nine passes to reach 773x578.
             w *= 0.9;
             h *= 0.9;
             bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		 }

         if( bitmap != null){

		      ByteArrayOutputStream stream = new ByteArrayOutputStream();
		      // At quality 100, output size is limited mainly by the 800-pixel cap.
		      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		      mProfilePic = stream.toByteArray();
	     }
		 return mProfilePic;
	}

	public static Bitmap RotateBitmap(Bitmap source, int rot) {
		Log.v("AvatarActivity","rot = " + rot);
        Matrix matrix = new Matrix();
        // The starting value never reaches postRotate unchanged. Only the three rotation cases
        // rotate, and any other value, including mirrored orientations, returns the source as it
        // is.
        float degree = 90f;
        switch (rot) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	   			degree = 90f;
	   			break;

	        case ExifInterface.ORIENTATION_ROTATE_180:
	        	degree = 180f;
	   			break;

	        case ExifInterface.ORIENTATION_ROTATE_270:
	   			degree = 270f;
	   			break;
	   			
			default:
			    return source;
        }
        matrix.postRotate(degree);
        // A 90 or 270 degree turn swaps width and height, which is why getRealPathFromURI reads
        // the dimensions after rotating.
        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(),source.getHeight(), matrix, true);
        return source;
    }
}
