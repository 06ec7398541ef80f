/*
 * Base of the app's screens: the title bar (layout_activity_titlebar) with the screen's title, its
 * back button and the hidden "+" buttons, over a content container into which each screen adds
 * its own layout through getContentLayout.
 */
package at.ops.wak;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import at.ops.wak.utils.Utils;
import at.ops.wakdemo.R;

public class BaseActivity extends FragmentActivity {

	private LinearLayout llaContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Der Theme muss vor dem Content Layout gesetzt werden
		Utils.getPrefs(getApplicationContext());
		Utils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_titlebar);
		llaContent = (LinearLayout) findViewById(R.id.llaContent);
	}

	/**
	 * Container below the title bar for the screen's own layout
	 */
	public LinearLayout getContentLayout() {
		return llaContent;
	}

	/**
	 * Zurück Button in der Titelleiste
	 * 
	 * @param v
	 *            not used
	 */
	public void finishExtra(View v) {
		finish();
	}
}
