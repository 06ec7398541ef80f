/*
 * Observer callback with no arguments, so observers must read any new state themselves.
 */
package at.ops.wak.observer;

public interface ObserverInterface {
	public void update();
}
