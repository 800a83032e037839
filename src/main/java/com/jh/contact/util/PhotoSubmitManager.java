package com.jh.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.contact.ContactDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the picture the user picked from the gallery (RESULT_LOAD_IMAGE) or shot with the camera
 * (RESULT_LOAD_CAMERA, kept at the temporary image path), and hands its file and bitmap to the
 * callback.
 */
public class PhotoSubmitManager {
	private static final int MAX_SIDE = 800;
	private static PhotoSubmitManager instance;
	private final Context context;
	private PicCallBack picCallBack;
	private String tempImage;

	public interface PicCallBack {
		void callBack(String filePath, Bitmap bitmap);
	}

	private PhotoSubmitManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PhotoSubmitManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoSubmitManager(context);
		}
		return instance;
	}

	public void setPicCallBack(PicCallBack picCallBack, String tempImage) {
		this.picCallBack = picCallBack;
		this.tempImage = tempImage;
	}

	public void resultWithCode(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || picCallBack == null) {
			return;
		}
		try {
			String path = null;
			if (requestCode == ContactDetailActivity.RESULT_LOAD_IMAGE && data != null && data.getData() != null) {
				path = pictureFile().getPath();
				try (InputStream in = context.getContentResolver().openInputStream(data.getData());
						OutputStream out = new FileOutputStream(path)) {
					byte[] chunk = new byte[8192];
					for (int n; (n = in.read(chunk)) > 0;) {
						out.write(chunk, 0, n);
					}
				}
			} else if (requestCode == ContactDetailActivity.RESULT_LOAD_CAMERA && tempImage != null) {
				path = tempImage;
				Bitmap shot = data == null ? null : (Bitmap) data.getParcelableExtra("data");
				if (!new File(path).exists() && shot != null) {
					try (OutputStream out = new FileOutputStream(path)) {
						shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
					}
				}
			}
			Bitmap bitmap = path == null ? null : decode(path);
			if (bitmap != null) {
				picCallBack.callBack(path, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A new file for a picture to send. */
	public File pictureFile() {
		File dir = new File(context.getFilesDir(), "pictures");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
