/*
 * Launches the app's launcher screen under Robolectric and checks what a first start shows. The
 * heading reads "Wecker", the next-wake text is empty and there are no clock rows. The database
 * must hold a seeded speech collection of 25 texts. A second main screen is then built and torn
 * down to check how many observers the app's player-status observable keeps.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.ops.wak.data.DbHelper;
import at.ops.wakdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensMainScreenAndSeedsTheDatabase() {
		WakeApp app = (WakeApp) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("at.ops.wakdemo");
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals("Wecker", ((TextView) main.findViewById(R.id.txv_acb_infotext)).getText().toString());
		assertEquals(main.getString(R.string.txv_nextwaketime_no),
				((TextView) main.findViewById(R.id.txvNextWakeTime)).getText().toString());
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.llaParent)).getChildCount());

		// Opening the helper on the same application reads the rows the launch wrote. The lookup
		// by name must find a row before its id is used in the count.
		SQLiteDatabase db = new DbHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("select id from speechcollection where name = ?", new String[] { "Mahatma Gandhi" });
		assertTrue(c.moveToFirst());
		Cursor texts = db.rawQuery("select count(*) from speechtext where id_collection = ?", new String[] { c.getString(0) });
		texts.moveToFirst();
		assertEquals(25, texts.getInt(0));

		// The first screen is still alive. A count of exactly one means the destroyed second
		// screen took its observer with it.
		Robolectric.buildActivity(MainActivity.class, launch).setup().pause().stop().destroy();
		assertEquals(1, app.getObservablePlayerStatus().countObservers());
	}
}
