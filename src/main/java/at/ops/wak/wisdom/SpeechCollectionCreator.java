/*
 * Manages speech collections: adding them by name, renaming, deleting them with their texts,
 * setting each one's language and picking one for the current clock. dbCollection is opened in
 * onCreate and closed in onDestroy, while dbSpeeches is opened and closed around each use.
 * updateList reloads spaCollectionInstances and rebuilds the list on resume, after an add and
 * after a completed delete. The row handlers read the collection id from the row's tag and look
 * the instance up in that array. The picked id lives in CurClock.intIdSpeechCollection, which
 * finish returns as the "selected" extra.
 */
package at.ops.wak.wisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.ops.wak.BaseActivity;
import at.ops.wak.adapter.SpeechCollectionAdapter;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.helper.DialogDelete;
import at.ops.wak.instance.SpeechCollectionInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wakdemo.R;

public class SpeechCollectionCreator extends BaseActivity implements
		DialogDelete.ConfirmDeleteListener {
	/**
	 * Name field for a new collection; onCreate fills it from the "collection" extra when that
	 * extra is present.
	 */
	private EditText edtName;

	/**
	 * Set by clkLanguageSet so that onActivityResult can change the icon of the row whose flag was
	 * tapped.
	 */
	private ImageView imvActiveLanguage; // store the language view
	private ListView lsvCollections; // holds the finished item-elements

	private DbSpeechCollectionSource dbCollection;
	private DbSpeechTextSource dbSpeeches;
	/**
	 * Rebuilt by each updateList; clkLanguageSet and clkSave look entries up by the collection id
	 * held in a row's tag.
	 */
	private SparseArray<SpeechCollectionInstance> spaCollectionInstances;
	/**
	 * Flag that clkAddNew saves with a new collection; onActivityResult replaces it with the last
	 * chosen tag and stores the system choice as "0".
	 */
	private String strLanguage = ""; // store the selected language-tag
	/**
	 * Instance from spaCollectionInstances whose language is being chosen; setting its flag in
	 * onActivityResult also changes that array entry until the next updateList.
	 */
	private SpeechCollectionInstance spcActive;
	private int intIdDelete; // the collection that the delete dialog asks about
	/**
	 * Request code that onActivityResult checks before it reads the "language" extra.
	 */
	private final int REQUST_LANGUAGE = 601;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getContentLayout().addView(
				getLayoutInflater().inflate(
						R.layout.speech_collection_creator, null));
		((TextView) findViewById(R.id.txv_acb_infotext))
				.setText(getString(R.string.act_title_wisdom_collection));

		edtName = (EditText) findViewById(R.id.edtName);
		if (getIntent().hasExtra("collection")) {
			edtName.setText(getIntent().getStringExtra("collection"));
		}
		lsvCollections = (ListView) findViewById(R.id.lsvCollections);

		dbCollection = new DbSpeechCollectionSource(this);
		dbSpeeches = new DbSpeechTextSource(this);
		// Only the collection source is opened here; dbSpeeches is opened for each use in
		// clkDelete and onConfirmDeleteClicked.
		dbCollection.open();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume shows collections changed while another activity started from
		// here was in front.
		updateList();
	}

	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ipm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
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
		try {
			// The focused view is cast to EditText; when it is another view type or nothing has
			// focus, the cast or the call throws and the empty catch lets finish go on.
			EditText edt = (EditText) getWindow().getCurrentFocus();
			InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ipm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		} catch (Exception e) {
		}
		Intent data = new Intent();
		// The id comes from CurClock: the collection picked by clkActivate, or the clock's own.
		data.putExtra("selected", CurClock.intIdSpeechCollection);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbCollection.close();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// A cancelled or empty result is ignored, leaving strLanguage, spcActive and the icon as
		// they were.
		if (request == REQUST_LANGUAGE && data != null && data.hasExtra("language")) {
			strLanguage = data.getExtras().getString("language");
			// "sys" is stored as flag "0", also for a new collection. Any tag not listed here
			// leaves the icon and flag as they were, but the row is still saved.
			if (strLanguage.equals("sys")) {
				imvActiveLanguage
						.setBackgroundResource(R.drawable.slc_flag_system);
				spcActive.flag = "0";
				strLanguage = "0";
			} else if (strLanguage.equals("de_DE")) {
				imvActiveLanguage
						.setBackgroundResource(R.drawable.slc_flag_germany);
				spcActive.flag = "de_DE";
			} else if (strLanguage.equals("de_AT")) {
				imvActiveLanguage
						.setBackgroundResource(R.drawable.slc_flag_austria);
				spcActive.flag = "de_AT";
			} else if (strLanguage.equals("en_US")) {
				imvActiveLanguage
						.setBackgroundResource(R.drawable.slc_flag_us);
				spcActive.flag = "en_US";
			} else if (strLanguage.equals("en_UK")) {
				imvActiveLanguage
						.setBackgroundResource(R.drawable.slc_flag_uk);
				spcActive.flag = "en_UK";
			}
			// write directly the new value in the database
			dbCollection.save(spcActive.id, spcActive.name, spcActive.flag);
		}
	}

	public void clkImportWisdomFile(View v) {
		startActivity(new Intent(this, ImportWisdomsFile.class));
	}

	/**
	 * Adds a collection only for a non-empty name that checkNameExist does not report; save gets
	 * id 0 for the new row, while clkSave and onActivityResult pass existing ids.
	 */
	public void clkAddNew(View v) {
		String name = edtName.getText().toString();

		if (name.equals("")) {
			Toast.makeText(this, getString(R.string.wsd_no_text),
					Toast.LENGTH_LONG).show();
		} else if (dbCollection.checkNameExist(name)) {
			Toast.makeText(this, getString(R.string.wsd_text_exists),
					Toast.LENGTH_LONG).show();
		} else {
			dbCollection.save(0, name, strLanguage);
			updateList();
		}
	}

	public void clkLanguageSet(View v) {
		// If the tag is missing or not a number, the exception is swallowed and spcActive keeps
		// its earlier value, yet the language picker still opens.
		imvActiveLanguage = (ImageView) v;
		try {
			spcActive = spaCollectionInstances.get(Integer.parseInt(v.getTag()
					.toString()));
		} catch (Exception e) {
		}
		startActivityForResult(new Intent(this, CountrySelectActivity.class),
				REQUST_LANGUAGE);
	}

	/**
	 * Tapping a collection's name picks it for the clock; the name stays editable for clkSave.
	 */
	public void clkActivate(View v) {
		// The tapped view's parent row carries the id as its tag; only the in-memory CurClock
		// value changes here, and finish hands it back to the caller.
		CurClock.intIdSpeechCollection = Integer.parseInt(((View) v.getParent()).getTag().toString());
	}

	/**
	 * The row's tag holds the collection id. The id is kept in intIdDelete so the confirm callback
	 * knows what to delete, because the dialog gets no id.
	 */
	public void clkDelete(View v) {
		LinearLayout lla = (LinearLayout) v.getParent();
		String name = ((EditText) lla.findViewById(R.id.edtName)).getText()
				.toString();
		int id = Integer.parseInt(lla.getTag().toString());
		intIdDelete = id;

		// The speech source is opened only for this lookup, so onConfirmDeleteClicked opens it
		// again.
		dbSpeeches.open();
		SparseArray<SpeechTextInstance> spa = dbSpeeches.getTextlist(id);
		dbSpeeches.close();

		// A collection with texts needs confirmation through DialogDelete, whose confirm button
		// leads to onConfirmDeleteClicked; an empty collection is deleted at once and the list
		// reloaded.
		if (spa.size() > 0) {
			DialogDelete.strMessage = getString(R.string.dlgMsgDeleteCollection);
			DialogDelete dlg = new DialogDelete();
			dlg.show(getSupportFragmentManager(), "DeleteDialog");
		} else {
			dbCollection.delete(Integer.parseInt(lla.getTag().toString()));
			Toast.makeText(this, String.format(getString(R.string.wsd_deleted), name), Toast.LENGTH_SHORT).show();
			updateList();
		}
	}

	@Override
	public void onConfirmDeleteClicked(DialogFragment dialog) {
		// Deletes the collection row first, then loads the texts still stored for that id and
		// deletes each one by its own id; a collection with three texts ends with one collection
		// delete and three text deletes.
		dbCollection.delete(intIdDelete);
		dbSpeeches.open();
		SparseArray<SpeechTextInstance> spa = dbSpeeches
				.getTextlist(intIdDelete);
		for (int i = 0; i < spa.size(); i++) {
			SpeechTextInstance spi = spa.valueAt(i);
			dbSpeeches.delete(spi.id);
		}
		dbSpeeches.close();
		updateList();
	}

	public void clkSave(View v) {
		LinearLayout lla = (LinearLayout) v.getParent();
		String name = ((EditText) lla.findViewById(R.id.edtName)).getText()
				.toString();

		// An empty name is ignored without a message. The row keeps its own language.
		if (!name.equals("")) {
			// Name speichern
			int id = Integer.parseInt(lla.getTag().toString());
			// The flag comes from the instance loaded by the last updateList, so a language set
			// through onActivityResult on that same instance is kept rather than reset.
			dbCollection.save(id, name, spaCollectionInstances.get(id).flag);
			Toast.makeText(this, String.format(getString(R.string.wsd_saved), name), Toast.LENGTH_SHORT).show();
		}
	}

	private void updateList() {
		spaCollectionInstances = dbCollection.getCollections();

		// An empty result hides the list view instead of showing an empty list.
		if (spaCollectionInstances.size() == 0) {
			lsvCollections.setVisibility(View.GONE);
		} else {
			lsvCollections.setVisibility(View.VISIBLE);
		}

		// A new adapter is built on each reload so the rows match the freshly loaded array.
		SpeechCollectionAdapter adp = new SpeechCollectionAdapter(this, spaCollectionInstances, true);
		lsvCollections.setAdapter(adp);
	}
}
