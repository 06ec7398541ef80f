/*
 * Supplies the rows for a list or spinner of speech collections held in a SparseArray. Positions
 * are read with valueAt, so rows follow the array's key order. With blnShowButton set, each row
 * shows a flag image picked from the collection's flag string plus its name; otherwise the row is
 * a plain spinner item whose view is itself a TextView. The collection's database id is stored as
 * the row's tag.
 */
package at.ops.wak.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.ops.wak.instance.SpeechCollectionInstance;
import at.ops.wakdemo.R;

public class SpeechCollectionAdapter extends BaseAdapter {

    /**
     * Positions passed to getItem, getItemId and getView are indexes into this array, not its
     * keys.
     */
    SparseArray<SpeechCollectionInstance> spaCollections;
    boolean blnShowButton = false;
    Context context;
  
    public SpeechCollectionAdapter(Context context, SparseArray<SpeechCollectionInstance> spaCollections, boolean blnShowButton) {
        this.context = context;
        this.spaCollections = spaCollections;
        this.blnShowButton = blnShowButton;
    }

    @Override
    public int getCount() {
        return spaCollections.size();
    }

    @Override
    public Object getItem(int i) {
        return spaCollections.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        return spaCollections.valueAt(i).id;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
    	
        // blnShowButton is fixed at construction, so a recycled view always has the layout this
        // adapter inflates.
        if (v == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(blnShowButton) {
                v = inflater.inflate(R.layout.speech_collection_item, null);
            } else {
                v = inflater.inflate(R.layout.spinner_item, null);
            }
        }
         
        // Set the id of the collection from the db.
        int id = spaCollections.valueAt(p).id;
        v.setTag(id);
         
        if (blnShowButton) {
        	// Set flag.
            ImageView imvFlag = (ImageView) v.findViewById(R.id.imvFlag);
            // The flag view carries the collection id too, so a handler on the flag alone can find
            // the collection.
            imvFlag.setTag(id);
            imvFlag.setVisibility(View.VISIBLE);
            String strFlag = spaCollections.valueAt(p).flag;
            // A null flag becomes empty so the equals checks below cannot throw; it then falls
            // through to the system flag.
            if(strFlag == null) {
            	strFlag = "";
            }
            // Set the image for the flag.
            if (strFlag.equals("de_DE")) {
                imvFlag.setBackgroundResource(R.drawable.flag_germany);
            } else if (strFlag.equals("de_AT")) {
                imvFlag.setBackgroundResource(R.drawable.flag_austria);
            } else if (strFlag.equals("en_UK")) {
                imvFlag.setBackgroundResource(R.drawable.flag_uk);
            } else if (strFlag.equals("en_US")) {
                imvFlag.setBackgroundResource(R.drawable.flag_us);
            } else {
                // Any other code, for example "fr_FR" or an empty flag, shows the system flag
                // drawable.
                imvFlag.setBackgroundResource(R.drawable.slc_flag_system);
            }
            // Set the collection-name
            TextView txv = (TextView) v.findViewById(R.id.edtName);
            txv.setText(spaCollections.valueAt(p).name);
        } else {
            // Set the collection-name 
            v.setTag(id);
            ((TextView) v).setText(spaCollections.valueAt(p).name);
        }
        // return the view object for the display with the infos within
        return v;
    }
}
