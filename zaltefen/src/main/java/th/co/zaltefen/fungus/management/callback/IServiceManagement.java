/*
 * Implementers begin their request in onStartRequest, which takes no arguments and returns
 * nothing.
 */
package th.co.zaltefen.fungus.management.callback;

/**
 * A service that FungusServiceManagement starts when its turn in the queue comes.
 */
public interface IServiceManagement {

	void onStartRequest();
}
