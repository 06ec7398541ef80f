/*
 * Scans external storage for wisdom text files that contain semicolon-separated entries. Each file
 * is listed with an editable collection name and a preview of its first entries. clkImport reads
 * the file whose path is in the tapped view's tag. If the edited name is a new collection, it
 * creates the collection and saves every entry. If the name exists, it opens a confirmation dialog
 * instead; onConfirmUpdateClicked then adds only entries not already stored. strFileActive and
 * strCollectionActive carry the path and the edited name between the two steps. Without readable
 * storage the activity shows a message and closes.
 */
package at.ops.wak.wisdom;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.ops.wak.BaseActivity;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.helper.DialogUpdateCollection;
import at.ops.wak.helper.FileSelector;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wakdemo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class has got as target to scan the external memory for
 * speech text files and collections which must be imported into the 
 * database.
 */
public class ImportWisdomsFile extends BaseActivity implements DialogUpdateCollection.ConfirmUpdateListener {
	private final String	LOGTAG = "[ImportWisdomsFile]";
	/**
	 * Names of every matching file found, including those whose content was rejected and not
	 * shown.
	 */
	private List<String> lstFileNames = new ArrayList<String>();
	private LinearLayout llaParent;
	private LayoutInflater inflater;
	private TextView txvNoFile;
	/**
	 * The last collection field to gain focus; onPause uses its window token to hide the keyboard,
	 * and a null value is absorbed by the catch.
	 */
	private EditText edtOnFocus;
	/**
	 * Counter that gives each import button its own view id, starting at 1.
	 */
	private int intCollectionId = 0;
	/**
	 * Absolute path of the file last tapped, read again by the confirm callback.
	 */
	private String strFileActive = "";
	/**
	 * Collection name from the tapped row's edit field, read again by the confirm callback.
	 */
	private String strCollectionActive = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.filewisdomchooser, null);
		getContentLayout().addView(linLayout);
		
		llaParent = (LinearLayout) findViewById(R.id.llaWisdomFiles);
		txvNoFile = (TextView) findViewById(R.id.txvNoFile);
		inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		((TextView) findViewById(R.id.txv_acb_infotext)).setText(getString(R.string.act_title_wisdom_import));
		
    	String sdcardState = Environment.getExternalStorageState();

		// Check the access to the external memory
		if (Environment.MEDIA_MOUNTED.equals(sdcardState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcardState)) {
			// We can read files
			this.lstFileNames.clear();
			File parentDir = Environment.getExternalStorageDirectory();
			updateList(parentDir);
		} else {
			Toast.makeText(this, getString(R.string.info_no_sdcard),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try
		{
			InputMethodManager ipm = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
			ipm.hideSoftInputFromWindow(edtOnFocus.getWindowToken(), 0);
		}
		catch(Exception ex)
		{	}
	}

	@Override
	public void finishExtra(View v) {
		this.finish();
	}
	
	public void clkImport(View v) {
		Log.i(LOGTAG, "clkImport");
		String fileData = "";
		String collectionName = "";
		// The tag is the absolute path set in addFileView.
		strFileActive = v.getTag().toString();
		
		try {
			// Read the file content and take the collection name from the file name
			File file = new File(v.getTag().toString());
			fileData = getFileData(file);
			// The collection name is the file name up to its last dot, so "quotes.txt" gives
			// "quotes". A name without a dot makes substring throw; the catch then leaves
			// collectionName empty, and the not-found message is shown.
			collectionName = file.getName().substring(0, file.getName().lastIndexOf('.'));
			Log.d(LOGTAG, "collectionName: "+collectionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(collectionName.equals("")) {
			Toast.makeText(this, getString(R.string.wsd_file_not_found), Toast.LENGTH_LONG).show();
		} else {
			// The tapped image's parent is the row inflated in addFileView, which holds that
			// file's name field.
			LinearLayout llaSelected = (LinearLayout)v.getParent();
			EditText edt = (EditText) llaSelected.findViewById(R.id.edtCollection);
			String collectionTextFromEdit = edt.getText().toString();
			strCollectionActive = collectionTextFromEdit;
			// Stays 0 when the dialog is shown, so the save block below is skipped and the confirm
			// callback does the import.
			int collectionId = 0;
			DbSpeechCollectionSource dbCollection = new DbSpeechCollectionSource(this);
			dbCollection.open();
			if(dbCollection.checkNameExist(collectionTextFromEdit)) {
				DialogUpdateCollection dlgUpdate = new DialogUpdateCollection();
				dlgUpdate.show(getSupportFragmentManager(), "UpdateDialog");
			} else {
				dbCollection.save(0, collectionTextFromEdit, "");
				// The new collection's id is read back by name after saving.
				collectionId = dbCollection.getId(collectionTextFromEdit); 
			}
			dbCollection.close();
			
			if(collectionId > 0) {
				// Initialize the database for saving
				DbSpeechTextSource dbTexts = new DbSpeechTextSource(this);
				dbTexts.open();
				
				// Divide the file content into speech text data
				String[] wisdoms = TextUtils.split(fileData, ";");
				int counter = 0;
				// Stopping at length-1 drops the piece after the last semicolon: "a;b;c;" splits
				// into "a","b","c","" and saves three, while "a;b" saves only "a".
				for(int i=0;i<wisdoms.length-1;i++) {
					SpeechTextInstance spi = new SpeechTextInstance();
					spi.id = dbTexts.getNextId();
					spi.collectionId = collectionId;
					spi.text = wisdoms[i];
					dbTexts.save(spi);
					counter++;
				}
				dbTexts.close();
				// counter equals the number of entries just saved.
				Toast.makeText(this, String.format(getString(R.string.wsd_added_from_file), collectionTextFromEdit, counter), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onConfirmUpdateClicked(DialogFragment dialog) {
		
		File file = new File(strFileActive);
		// The collection is looked up by the name the user gave in the row's edit field.
		String collectionName = strCollectionActive;
		DbSpeechCollectionSource dbCollection = new DbSpeechCollectionSource(this);
		dbCollection.open();
		int collectionId = dbCollection.getId(collectionName); 
		dbCollection.close();
		
		if(collectionId > 0) {
			// Initialize the database for saving
			DbSpeechTextSource dbTexts = new DbSpeechTextSource(this);
			dbTexts.open();
			
			// Divide the file content into speech text data
			String[] wisdoms = TextUtils.split(getFileData(file), ";");
			int counter = 0;
			for(int i=0;i<wisdoms.length-1;i++) {
				// Entries whose text is already stored are skipped, so confirming twice adds
				// nothing the second time.
				if(!dbTexts.checkNameExist(wisdoms[i])) {
					SpeechTextInstance spi = new SpeechTextInstance();
					spi.id = dbTexts.getNextId();
					spi.collectionId = collectionId;
					spi.text = wisdoms[i];
					dbTexts.save(spi);
					counter++;
				}
			}
			dbTexts.close();
			if(counter==0) {
				Toast.makeText(this, getString(R.string.wsd_added_nothing), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, String.format(getString(R.string.wsd_added_wisdoms), collectionName, counter), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Cleared once any file with usable content is found.
	 */
	private boolean blnNoFiles = true;
	private void updateList(File parentDir) {
		this.lstFileNames.clear();
		updateFileList(parentDir);
		if(blnNoFiles) 
			txvNoFile.setVisibility(View.VISIBLE);
		else
			txvNoFile.setVisibility(View.GONE);
	}
	
	private void updateFileList(File parentDir) {
		String checkedFileData;
		File[] files = parentDir.listFiles();
		// Unreadable directories return no file list
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory() && FileSelector.isDirNotHidden(file)) {
				updateFileList(file);
			} else if (FileSelector.isWisdomsFile(file)) {
				// Files without a semicolon come back as an empty string and get no row.
				checkedFileData = getFileData(file);
				if(!checkedFileData.equals("")) {
					blnNoFiles = false;
					addFileView(file, checkedFileData);
				}
				this.lstFileNames.add(file.getName());
			}
		}
	}
	
	/**
	 * Joins all lines of a file that are not just spaces, with no separator between them, so "a;"
	 * and "b;" on two lines become "a;b;". A result without a semicolon, including after a read
	 * failure, is returned as empty.
	 */
	private String getFileData(File file) {
		StringBuffer stbData = new StringBuffer();
		String line;
		InputStream inp;
		try {
			inp = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(inp);
			BufferedReader bfr = new BufferedReader(isr);
			line = bfr.readLine();
			while(line != null) 
			{
				// Only spaces are removed for this check, so a line of tabs still counts as
				// content.
				String lineCheck = line.replace(" ", "");
				if(lineCheck.length() > 0) {
					stbData.append(line);
				}
				line = bfr.readLine();
			}
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String data = stbData.toString();
		if(! data.contains(";")) {
			data = "";
		}
		return data;
	}
	
	private void addFileView(File file, String data) {
		// Same base-name rule as in clkImport, used as the editable default collection name.
		String collectionName = file.getName().substring(0, file.getName().lastIndexOf('.'));
		// Incremented before use so the first assigned id is 1.
		intCollectionId++;
		LinearLayout viwCollection = (LinearLayout) inflater.inflate(R.layout.importfileitem, null);
		final EditText edtCollection = (EditText) viwCollection.findViewById(R.id.edtCollection);
		ImageView imvAdd = (ImageView) viwCollection.findViewById(R.id.imvAddCollectionFile);
		// clkImport and onConfirmUpdateClicked open the file from this path.
		imvAdd.setTag(file.getAbsolutePath());
		imvAdd.setId(intCollectionId);
		edtCollection.setText(collectionName);
		edtCollection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					edtOnFocus = edtCollection;
				}
			}
		});
		
		String[] wisdoms = TextUtils.split(data, ";");
		// The preview shows at most three entries, then one summary line. With "a;b;c;d;e;f;" the
		// split has seven pieces; a, b and c are shown, and at i=3 the line reports 7-4 = 3 more.
		// With exactly three entries, no summary line appears.
		for(int i=0;i<wisdoms.length-1;i++) {
			TextView txvWisdom = (TextView) inflater.inflate(R.layout.importtextviewitem, null);
			if(i>2) {
				txvWisdom.setText(String.format(getString(R.string.wsd_more_exists), wisdoms.length-4));
				viwCollection.addView(txvWisdom);
				break;
			} else {
				txvWisdom.setText(wisdoms[i]);
				viwCollection.addView(txvWisdom);
			}
		}

		llaParent.addView(viwCollection);
	}

}
