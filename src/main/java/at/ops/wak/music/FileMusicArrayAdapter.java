/*
 * Binds a list of FileMusicOption items to rows of a list view. Each row comes from the layout
 * resource passed to the constructor, and its two text views show the option's name and data.
 */
package at.ops.wak.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.ops.wakdemo.R;

import java.util.List;

public class FileMusicArrayAdapter extends ArrayAdapter<FileMusicOption> 
{
	private Context context;
	private int id;
	private List<FileMusicOption> items;
	 
	public FileMusicArrayAdapter(Context ctx, int textViewResourceId, List<FileMusicOption> objects)
	{
		super(ctx, textViewResourceId, objects);
	    context = ctx;
	    id = textViewResourceId;
	    // The same list is handed to the superclass, so getItem and getView read the items the
	    // adapter was built with.
	    items = objects;
	}
	
	@Override
	public FileMusicOption getItem(int i)
	{
		return items.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		
		// Recycled rows are reused as they are; a new row is inflated only when no view is
		// offered.
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
		}
		
		final FileMusicOption fmo = items.get(position);
		
		if (fmo != null)
		{
			TextView t1 = (TextView) v.findViewById(R.id.TextView01);
			TextView t2 = (TextView) v.findViewById(R.id.TextView02);
			
			// Rows whose layout lacks one of the two text views are still returned, just with that
			// text left unset.
			if(t1 != null)
				t1.setText(fmo.getName());
			
			if(t2 != null)
				t2.setText(fmo.getData());
		}
		
		return v;
	}
}
