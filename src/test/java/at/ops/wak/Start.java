/*
 * The app's start under Robolectric, which stands in for the device: asks the package manager for
 * at.ops.wakdemo's launch intent, starts that activity as the device would and prints what the
 * main screen shows. Run with: mvn -q test -Dtest=Start
 */
package at.ops.wak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import at.ops.wakdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("at.ops.wakdemo");
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, launch).setup().get();

		System.out.println(text(screen, R.id.txv_acb_infotext));
		System.out.println(text(screen, R.id.txvNextWakeTime));
		ViewGroup clocks = (ViewGroup) screen.findViewById(R.id.llaParent);
		for (int i = 0; i < clocks.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) clocks.getChildAt(i);
			System.out.println(text(row, R.id.txvAlarmTime) + "  " + text(row, R.id.txvAlarmTimeInfo) + "  "
					+ text(row, R.id.txvAlarmTimeDiff) + "  " + text(row, R.id.txvMusic) + "  " + text(row, R.id.txvWisdom));
		}
	}

	private static String text(Object parent, int id) {
		TextView txv = (TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: ((ViewGroup) parent).findViewById(id));
		return txv.getText().toString();
	}
}
