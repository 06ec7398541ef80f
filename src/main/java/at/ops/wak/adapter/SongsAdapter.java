package at.ops.wak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.instance.SongInstance;
import at.ops.wakdemo.R;

import java.util.ArrayList;

/** Adapter for the list in the song list manager. **/
public class SongsAdapter extends BaseAdapter {
	
	/** All songs to display here. */
	ArrayList<SongInstance> arlSongInstances;
	
	Context context;
	boolean noButtons = false;
	
	
	public SongsAdapter(Context context, ArrayList<SongInstance> arlSongInstances, boolean noButtons) {
		this.context = context;
		this.arlSongInstances = arlSongInstances;
		this.noButtons = noButtons;
	}
	
	
	@Override
	public int getCount() {
		return arlSongInstances.size();
	}

	@Override
	public Object getItem(int i) {
		return arlSongInstances.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the database id as the item id, so positions and ids differ once songs are removed.
		return arlSongInstances.get(i).id;
	}
	
	
	/** Replaces the song instances shown and refreshes the list. */
	public void update(ArrayList<SongInstance> arl) {
		// The list is swapped, not copied, so later changes to the caller's list show up here at
		// the next refresh.
		this.arlSongInstances = arl;
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int p, View v, ViewGroup vg) {

		if (v == null) {
			// without buttons a plain spinner item is used.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A spinner item is taken to be a bare TextView, since the else branch below casts the
			// root view to one.
			if (noButtons) {
				v = inflater.inflate(R.layout.spinner_item, null);
			} else {
				v = inflater.inflate(R.layout.musicchooseritem, null);
			}
		}

		// Set the id of the song from the db.
		int id = arlSongInstances.get(p).id;
		// The database id is set as the view id, so each reused row takes the id of the song it
		// now shows.
		v.setId(id);

		if (!noButtons) {

			// the song name
			TextView txv = (TextView) v.findViewById(R.id.txvSongName);
			txv.setTag(id);
			txv.setText(arlSongInstances.get(p).name);

			// the remove button
			Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
			// Each control carries the song id as its tag, so a click handler can find the song
			// without knowing the row position.
			btnRemove.setTag(id);

			// the play button to test a song directly
			ToggleButton tgbPlay = (ToggleButton) v.findViewById(R.id.tgbPlayMusic);
			tgbPlay.setTag(id);

		} else {
			v.setTag(id);
			// set song title
			((TextView) v).setText(arlSongInstances.get(p).name);
		}

		return v;
	}
	
	
	
	

}
