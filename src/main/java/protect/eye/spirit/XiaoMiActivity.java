/*
 * Screen that shows the launcher hint layout; it reports to analytics when it pauses and resumes.
 */
package protect.eye.spirit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import protect.eye.spirit1.R;

public class XiaoMiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaomi);
		// Its OK button gets an XiaoMiOkListener built with this activity.
		findViewById(R.id.buttonOk).setOnClickListener(new XiaoMiOkListener(this));
	}


	@Override
	protected void onPause() {
		// Each onResume report below is matched by this onPause report, as the analytics agent
		// expects.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		Log.d("XiaoMiActivity", "onResume");
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
