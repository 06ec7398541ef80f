package at.ops.wak.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import at.ops.wakdemo.R;

public class DialogDelete extends DialogFragment {
	public interface ConfirmDeleteListener
	{
		public void onConfirmDeleteClicked(DialogFragment dialog);
	}
	
	/**
	 * Shared by every instance; a non-empty value overrides the default message for the next
	 * dialog only, because onCreateDialog clears it after use.
	 */
	public static String strMessage = "";
	 
    // Use this instance of the interface to deliver action events
    ConfirmDeleteListener delListener;
 
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // The host activity must implement ConfirmDeleteListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try
        {
            // Instantiate the ConfirmDeleteListener so we can send events to the host
        	delListener = (ConfirmDeleteListener) activity;
        }
        catch (Exception e)
        {
        	// The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ConfirmDeleteListener");
        }
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// An empty message falls back to the default delete text.
    	if(strMessage.equals(""))
    		strMessage = getString(R.string.dlgMsgDeleteClock);
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(strMessage)
               .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       // Do nothing
                   }
               })
               .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener()
               {
            	   public void onClick(DialogInterface dialog, int id)
            	   {
            		   // Send the delete confirmation back to the host activity
            		   delListener.onConfirmDeleteClicked(DialogDelete.this);
            	   }
               });
        
        // Reset so a later dialog shows the default text unless a caller sets a new message first.
        strMessage = "";
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
