/*
 * Edits the speech texts of one collection, whose id, name and flag arrive as intent extras.
 * onCreate opens dbSpeeches for the whole life of the activity and inflates one row for each
 * stored text through addSpeechItem. clkActivate marks a row and copies its text into edtText, and
 * clkSave writes the edited text back. clkAddNew and clkDelete change the database and the row
 * list together. The picked or newly added text id goes to CurClock.intIdSpeechText, and finish
 * returns the id of sptActive as "selected".
 */
package at.ops.wak.wisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.ops.wak.BaseActivity;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wakdemo.R;

public class SpeechTextCreator extends BaseActivity {
	private TextView txvCollection;
	private ImageView imvCollectionFlag;
	private EditText edtText;
	private LinearLayout llaTextlist;
	/**
	 * The highlighted row and the one highlighted before it; clkActivate uses the latter to clear
	 * the old highlight, and clkSave needs llaSelected to be set.
	 */
	private LinearLayout llaSelected, llaPreviousSelected = null;
	private DbSpeechTextSource dbSpeeches;
	private SparseArray<SpeechTextInstance> spaSpeechtexts;
	/**
	 * Null while no text is picked; finish then leaves out the "selected" extra.
	 */
	private SpeechTextInstance sptActive = null;
	private int intCurrentCollectionId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentLayout().addView(
				getLayoutInflater().inflate(
						R.layout.speech_text_creator, null));
		((TextView) findViewById(R.id.txv_acb_infotext))
				.setText(getString(R.string.act_title_wisdom_text));

		txvCollection = (TextView) findViewById(R.id.txvCollection);
		imvCollectionFlag = (ImageView) findViewById(R.id.imvFlag);
		if (getIntent().hasExtra("collectionName")) {
			txvCollection.setText(getIntent().getExtras().getString(
					"collectionName"));
			// The id is read only together with the name, so without the "collectionName" extra
			// the texts of collection 0 are loaded.
			intCurrentCollectionId = getIntent().getExtras().getInt("collectionId");
		}
		if (getIntent().hasExtra("collectionFlag")) {
			String flag = getIntent().getExtras().getString("collectionFlag");
			// A missing flag becomes an empty string so the comparisons below cannot throw; a tag
			// not listed keeps the layout's default image.
			if (flag == null)
				flag = "";

			// show also the current language-flag of the collection
			if (flag.equals("de_DE")) {
				imvCollectionFlag.setBackgroundResource(R.drawable.flag_germany);
			} else if (flag.equals("de_AT")) {
				imvCollectionFlag.setBackgroundResource(R.drawable.flag_austria);
			} else if (flag.equals("en_US")) {
				imvCollectionFlag.setBackgroundResource(R.drawable.flag_us);
			} else if (flag.equals("en_UK")) {
				imvCollectionFlag.setBackgroundResource(R.drawable.flag_uk);
			}
		}

		edtText = (EditText) findViewById(R.id.edtText);
		edtText.setFocusable(true);
		edtText.setFocusableInTouchMode(true);
		
		llaTextlist = (LinearLayout) findViewById(R.id.llaTexts);

		// DB-Access.
		dbSpeeches = new DbSpeechTextSource(this);
		dbSpeeches.open();
		// An empty collection hides the container; addSpeechItem makes it visible again once a
		// text is added.
		spaSpeechtexts = dbSpeeches.getTextlist(intCurrentCollectionId);
		if (spaSpeechtexts.size() == 0)
			llaTextlist.setVisibility(View.GONE);

		// SparseArray iterates by ascending key and each row goes in at index 0, so the last key
		// ends up on top: keys 3 and 7 show 7 above 3.
		for (int i = 0; i < spaSpeechtexts.size(); i++) {
			addSpeechItem(spaSpeechtexts.valueAt(i));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ipm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
	}

	@Override
	public void finishExtra(View v) {
		finish();
	}

	/**
	 * Override of the base-class finish-function to set a specific result value
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		if (sptActive != null) {
			data.putExtra("selected", sptActive.id);
		}
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbSpeeches.close();
	}

	public void clkClose(View v) {
		finish();
	}

	public void clkActivate(View v) {
		if (llaPreviousSelected != null)
			llaPreviousSelected.setSelected(false);

		// v is the row's text view; its parent row is highlighted and kept as llaSelected for
		// clkSave.
		edtText.setText(((TextView) v).getText().toString());
		llaSelected = (LinearLayout) v.getParent();
		llaSelected.setSelected(true);
		llaPreviousSelected = llaSelected;

		// The text view's tag is the instance set by addSpeechItem.
		sptActive = (SpeechTextInstance) v.getTag();
		CurClock.intIdSpeechText = sptActive.id;
	}

	public void clkDelete(View v) {
		edtText.setText("");
		sptActive = null;
		// v is the delete icon, whose tag is the same instance as its row's.
		SpeechTextInstance instance = (SpeechTextInstance) v.getTag();
		dbSpeeches.delete(instance.id);
		llaSelected = (LinearLayout) v.getParent();
		llaTextlist.removeView(llaSelected);
		// With llaSelected and sptActive cleared, a later clkSave does nothing until another row
		// is picked.
		llaSelected = null;
	}

	public void clkAddNew(View v) {
		String text = edtText.getText().toString();

		if (text.equals("")) {
			Toast.makeText(this, getString(R.string.wsd_no_speaktext),
					Toast.LENGTH_LONG).show();
		} else if (dbSpeeches.checkNameExist(text)) {
			Toast.makeText(this, getString(R.string.wsd_speaktext_exists),
					Toast.LENGTH_LONG).show();
		} else {
			sptActive = new SpeechTextInstance();
			// The id comes from getNextId before saving; the new text belongs to the current
			// collection and gets country id 0.
			sptActive.id = dbSpeeches.getNextId();
			sptActive.collectionId = intCurrentCollectionId;
			sptActive.text = text;
			sptActive.countryId = 0;
			dbSpeeches.save(sptActive);
			// The new row goes to the top of the list, the same order onCreate builds.
			addSpeechItem(sptActive);
			CurClock.intIdSpeechText = sptActive.id;
		}
	}

	/**
	 * An edit needs a row picked with clkActivate; without one nothing is saved. The same duplicate
	 * check as adding applies, so saving unchanged text is refused.
	 */
	public void clkSave(View v) {
		String text = edtText.getText().toString();

		if (!text.equals("") && llaSelected != null) {
			if (dbSpeeches.checkNameExist(text)) {
				Toast.makeText(this, getString(R.string.wsd_speaktext_exists),
						Toast.LENGTH_LONG).show();
			} else {
				// The row's tag is the instance picked in clkActivate, so changing its text keeps
				// the row's data in step with the database.
				sptActive = (SpeechTextInstance) llaSelected.getTag();
				sptActive.text = text;
				try {
					TextView txv = (TextView) llaSelected
							.findViewById(R.id.edtName);
					txv.setText(text);
				} catch (Exception e) {
					// A failure to update the row's label is only logged; saveChanged still runs.
					e.printStackTrace();
				}
				dbSpeeches.saveChanged(sptActive);
			}
		}
	}

	private void addSpeechItem(SpeechTextInstance instance) {
		View child = getLayoutInflater().inflate(R.layout.speech_collection_item, null);
		// The row, its text view and its delete icon all carry the instance, so clkActivate,
		// clkDelete and clkSave can each read it from the view they receive.
		child.setTag(instance);
		TextView txv = (TextView) child.findViewById(R.id.edtName);
		txv.setTag(instance);
		txv.setText(instance.text);
		ImageView imv = (ImageView) child.findViewById(R.id.imvDelete);
		imv.setTag(instance);
		llaTextlist.addView(child, 0);
		llaTextlist.setVisibility(View.VISIBLE);
	}
}
