/*
 * Has no screen of its own. It opens the system image picker at once and finishes when the picker
 * returns. The picked image's file path comes back in the path extra with result code 2; on cancel
 * no result is set, so the caller sees RESULT_CANCELED.
 */
package com.ralsavo.logistics.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 从本机图库选择一张图片，以 path 返回其文件路径（结果码 2）
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// Asks MediaStore for the DATA column to turn the content uri into a file path. A null
			// cursor or an empty one keeps uri.getPath().
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			setResult(2, new Intent().putExtra("path", path));
		}
		finish();
	}
}
