/*
 * Keeps a brightness percentage on a SeekBar and a label. onCreate loads it from the "brightness"
 * key of DbConfigSource, and onDestroy writes it back. The source is opened in onCreate and stays
 * open until onDestroy closes it, so these two calls pair up. Each slider move updates
 * intBrightness and refreshes the label through updateText.
 */
package at.ops.wak.config;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import at.ops.wak.data.DbConfigSource;
import at.ops.wak.utils.Utils;
import at.ops.wakdemo.R;

public class ConfigActivity extends Activity {

	/**
	 * The fallback used when the stored value can't be read or parsed.
	 */
	private int intBrightness = 50;
	private SeekBar skbBrightness;
	private TextView txvBrightness;
	private DbConfigSource dbConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve shared preferences and set theme
		Utils.getPrefs(getApplicationContext());
		Utils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.config_activity);
		skbBrightness = (SeekBar) findViewById(R.id.skbBrightness);
		txvBrightness = (TextView) findViewById(R.id.txvBrightness);
		
		dbConfig = new DbConfigSource(this);
		dbConfig.open();
		try
		{
			// The stored value is read as it is. Anything less than 1 is raised to 1, so "0" gives 1.
			intBrightness = Integer.parseInt(dbConfig.getValue("brightness"));
			if(intBrightness < 1)
			{
				intBrightness = 1;
			}
		}
		catch(Exception e)
		{
			// Any failure, such as parseInt throwing on a missing or non-numeric value, falls back
			// to 50.
			intBrightness = 50;
		}		
		
		
		updateText();
		skbBrightness.setProgress(intBrightness);
		// The listener is attached after setProgress, so the initial progress does not go through
		// onProgressChanged; updateText has already drawn the label.
		skbBrightness.setOnSeekBarChangeListener(skbBrightnessListener);
	}

	/**
	 * This is a field initializer, so the listener already exists when onCreate attaches it.
	 */
	private SeekBar.OnSeekBarChangeListener skbBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			intBrightness = progress;
			updateText();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The value is saved as it is shown, so opening and closing keeps it.
		dbConfig.save("brightness", String.valueOf(intBrightness));
		
		dbConfig.close();
	}
	
	public void onStopClicked(View v)
	{
	}
	
	public void onSnoozeClicked(View v)
	{
		
	}
	

	
	private void updateText()
	{
		// For example, a value of 50 shows as "50 %".
		txvBrightness.setText(intBrightness + " %");
	}
	
}
