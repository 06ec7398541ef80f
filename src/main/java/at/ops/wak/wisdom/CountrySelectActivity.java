/*
 * Shows a list of language choices and returns the tapped view's tag to the caller as the language
 * extra.
 */
package at.ops.wak.wisdom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.ops.wakdemo.R;

public class CountrySelectActivity extends Activity {
	private String strActive = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countryselect_activity);
	}

	@Override
	public void finish() {
		// Every exit returns RESULT_OK, including back presses, with an empty language string if
		// nothing was tapped.
		Intent data = new Intent();
		data.putExtra("language", strActive);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void clkLanguageSelect(View v) {
		try
		{
			// A view without a tag throws here; the exception is swallowed, so the screen simply
			// stays open.
			strActive = v.getTag().toString(); 
			finish();
		}
		catch(Exception ex)
		{}
	}
}
