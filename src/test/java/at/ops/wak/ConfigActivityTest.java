/*
 * Checks that ConfigActivity's brightness bar starts at the stored value, that its label follows
 * the bar as a percentage, and that closing the screen stores the new value as a string.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import at.ops.wak.config.ConfigActivity;
import at.ops.wak.data.DbConfigSource;
import at.ops.wakdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	@Test
	public void barShowsStoredBrightnessAndStoresTheNewValueOnClosing() {
		DbConfigSource config = new DbConfigSource(RuntimeEnvironment.getApplication());
		config.open();
		// Stored before the screen opens, so the screen reads 61 when it starts.
		config.save("brightness", "61");

		ActivityController<ConfigActivity> ctl = Robolectric.buildActivity(ConfigActivity.class).setup();
		SeekBar bar = (SeekBar) ctl.get().findViewById(R.id.skbBrightness);
		TextView label = (TextView) ctl.get().findViewById(R.id.txvBrightness);
		assertEquals(61, bar.getProgress());
		assertEquals("61 %", label.getText().toString());

		bar.setProgress(35);
		// The label follows the bar as soon as its progress changes.
		assertEquals("35 %", label.getText().toString());
		ctl.pause().stop().destroy();

		// Opened again to read the value the screen stored when it closed.
		config.open();
		assertEquals("35", config.getValue("brightness"));
	}
}
