/*
 * Holds one status value and a list of callbacks. Every setStatus stores the value, then calls
 * update on each observer in the order registered.
 */
package at.ops.wak.observer;

import java.util.ArrayList;
import java.util.List;

public class ObserverList {
	private List<ObserverInterface> observers = new ArrayList<ObserverInterface>();
	private Object status = null;
	
	private void observe() {
		for(ObserverInterface obs:observers) {
			obs.update();
		}
	}
	
	public void remove(ObserverInterface obs) {
		observers.remove(obs);
	}
	
	public Object getStatus() {
		return status;
	}
	
	public void register(ObserverInterface obs) {
		observers.add(obs);
	}
	
	/**
	 * Observers are notified even when the new value equals the old one.
	 */
	public void setStatus(Object newStatus) {
		this.status = newStatus;
		observe();
	}
}
