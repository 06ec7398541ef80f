/*
 * Raises a change notification to every registered java.util.Observer whenever a player reports
 * ready or played.
 */
package at.ops.wak.observer;

import java.util.Observable;

public class ObservablePlayerStatus extends Observable {
	
	public void observeReadyPlayed() {
		super.setChanged();
		notifyObservers();
	}
	
}
