// Stand-in for the update-check service, which cannot be reached here.
package com.umeng.update;

import android.content.Context;

/**
 * Never finds an update.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
