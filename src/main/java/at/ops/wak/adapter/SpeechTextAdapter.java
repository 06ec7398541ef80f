package at.ops.wak.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wakdemo.R;

public class SpeechTextAdapter extends BaseAdapter {
    /**
     * Public so callers can read the texts by the same index the adapter uses.
     */
    public SparseArray<SpeechTextInstance> spaTexts;
    private Context context;
    private int intPosition = 0;
    boolean blnShowButton = false;
  
    public SpeechTextAdapter(Context context, SparseArray<SpeechTextInstance> spaTexts, boolean showButton) {
        this.context = context;
        this.spaTexts = spaTexts;
        this.blnShowButton = showButton;
    }

    @Override
    public int getCount() {
        return spaTexts.size();
    }

    @Override
    public Object getItem(int i) {
        return spaTexts.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        return spaTexts.valueAt(i).id;
    }

    @Override
    public View getView(int pos, View vParent, ViewGroup vGroup) {
    	
    	// the position counter starts at this row's position, as rows are drawn in any order.
    	intPosition = pos;
    	
        if (vParent == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(blnShowButton) {
                vParent = inflater.inflate(R.layout.speech_collection_item, null);
            } else {
                vParent = inflater.inflate(R.layout.spinner_item, null);
            }
        }
         
        // Set the id of the text from the db.
        int id = spaTexts.valueAt(pos).id;
        // Keyed tags hold the id and the position side by side on one view.
        vParent.setTag(R.id.ITEM_ID, id);
        // The root gets the counter value before the increment, while the child views below get it
        // after, so they differ by one.
        vParent.setTag(R.id.ITEM_POSITION, intPosition);
        // the counter is increased outside the "blnShowButton" block so it advances
        // for both layouts.
        intPosition++;
         
        // Check if we display it for the speech text manager or for the alarm view.
        if(blnShowButton) {
        	// set TextView
            TextView txv = (TextView) vParent.findViewById(R.id.edtName);
            // set Id for text view
            txv.setTag(R.id.ITEM_ID, id);
            txv.setTag(R.id.ITEM_POSITION, intPosition);
            // set text for list item
            txv.setText(spaTexts.valueAt(pos).text);
            Button btnDelete = (Button) vParent.findViewById(R.id.btnDelete);
            // set id and position for the delete button.
            btnDelete.setTag(R.id.ITEM_ID, id);
            btnDelete.setTag(R.id.ITEM_POSITION, intPosition);
        } else {
        	// set id for parent view
            vParent.setTag(id);
            ((TextView) vParent).setText(spaTexts.valueAt(pos).text);
        }
        // return the view object for the display with the infos within
        return vParent;
    }   
}
