package at.ops.wak.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.instance.WisdomInstance;
import at.ops.wakdemo.R;

/** Adapter for the list in the wisdom list manager. **/
public class WisdomsAdapter extends BaseAdapter {
	
	/** All wisdoms to display here. */
	SparseArray<WisdomInstance> spaWisdomInstances;
	
	Context context;
	
	// set this true to show the items without button controls.
	boolean noButtons = false;
	
	
	public WisdomsAdapter(Context context, SparseArray<WisdomInstance> spaWisdoms, boolean noButtons) {
		this.context = context;
		this.spaWisdomInstances = spaWisdoms;
		this.noButtons = noButtons;
	}
	
	
	@Override
	public int getCount() {
		return spaWisdomInstances.size();
	}

	@Override
	public Object getItem(int i) {
		return spaWisdomInstances.valueAt(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the database id as the item id, not the index into the SparseArray.
		return spaWisdomInstances.valueAt(i).id;
	}
	

	@Override
	public View getView(int p, View v, ViewGroup vg) {

		// 'v' is null when no view can be reused.
		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (noButtons) {
				// without buttons a plain spinner item is used.
				v = inflater.inflate(R.layout.spinner_item, null);
			} else {
				v = inflater.inflate(R.layout.wisdomchooseritem, null);
			}
		}

		// The wisdom is read once and used for both the id and the name.
		WisdomInstance wii = spaWisdomInstances.valueAt(p);

		// Set the id which is stored in the db.
		int id = wii.id;
		// The database id is set as the view id, so a reused row takes the id of the wisdom it now
		// shows.
		v.setId(id);

		if (!noButtons) {

			// the wisdom name
			TextView txv = (TextView) v.findViewById(R.id.txvWisdomName);
			txv.setTag(id);
			txv.setText(wii.name);

			// the remove button
			Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
			// Each control carries the wisdom id as its tag, so a click handler can find the
			// wisdom without the row position.
			btnRemove.setTag(id);

			// the play button to test a wisdom directly
			ToggleButton tgbPlay = (ToggleButton) v.findViewById(R.id.tgbPlayWisdom);
			tgbPlay.setTag(id);

		} else {
			v.setTag(id);
			// set wisdom name
			((TextView) v).setText(wii.name);
		}

		return v;
	}
	
	
	
	

}
