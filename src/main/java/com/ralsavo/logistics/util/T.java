/*
 * Shows a fixed account-pending-review message as a short toast centred on the screen.
 */
package com.ralsavo.logistics.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class T {
	public static void hint(Context context) {
		Toast toast = Toast.makeText(context, "您的账号等待审核中...", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
