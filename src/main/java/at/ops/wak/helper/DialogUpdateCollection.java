package at.ops.wak.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import at.ops.wakdemo.R;

public class DialogUpdateCollection extends DialogFragment {
	// here you declare the interface for the listeners to your events
	public interface ConfirmUpdateListener
	{
		public void onConfirmUpdateClicked(DialogFragment dialog);
	}
	
	/**
	 * Shared by every instance; a non-empty value overrides the default message for the next
	 * dialog only, because onCreateDialog clears it after use.
	 */
	public static String strMessage = "";
	 
    // Use this instance of the interface to deliver action events
    ConfirmUpdateListener updateListener;
 
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // The host activity must implement ConfirmUpdateListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try
        {
            // Instantiate the ConfirmUpdateListener so we can send events to the host
        	updateListener = (ConfirmUpdateListener) activity;
        }
        catch (Exception e)
        {
        	// The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ConfirmUpdateListener");
        }
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// An empty message falls back to the default update-collection text.
    	if(strMessage.equals(""))
    	{
    		strMessage = getString(R.string.dlgMsgUpdateCollection);
    	}
    	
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
               .setNegativeButton(R.string.dlgAddWisdoms, new DialogInterface.OnClickListener()
               {
            	   public void onClick(DialogInterface dialog, int id)
            	   {
            		   // Send the update confirmation back to the host activity
            		   updateListener.onConfirmUpdateClicked(DialogUpdateCollection.this);
            	   }
               });
        
        // Reset so a later dialog shows the default text unless a caller sets a new message first.
        strMessage = "";
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
