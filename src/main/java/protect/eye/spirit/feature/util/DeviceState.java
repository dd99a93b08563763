package protect.eye.spirit.feature.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.Constants;

/**
 * Whether the device can take a download now (a network and mounted external storage),
 * and the folder of the default file download (type 11111).
 */
public class DeviceState {
	/**
	 * Resolved once, when the class is loaded.
	 */
	public static File defaultDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_DIR);

	public static boolean isReady(Context context) {
		// A null network type means there is no active network.
		return AppSettings.getNetworkType(context) != null
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
