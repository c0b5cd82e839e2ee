/*
 * A process-wide queue that runs IServiceManagement requests at most MAX_SERVICE at a time. push
 * enqueues a request and starts it at once if there is room. didComplete frees the slot of a
 * finished service and starts the next queued one in first-in, first-out order.
 */
package th.co.zaltefen.fungus.management;

import java.util.ArrayList;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.management.callback.IServiceManagement;

public class FungusServiceManagement {

	public final static int MAX_SERVICE = 1;
	
	private ArrayList<IServiceManagement> active = new ArrayList<IServiceManagement>();
	private ArrayList<IServiceManagement> queue = new ArrayList<IServiceManagement>();
	private static FungusServiceManagement instance;
	
	public static FungusServiceManagement getInstance(){
		if(instance == null){
			instance = new FungusServiceManagement();
		}
		return instance;
	}
	
	public static void init(){
		// Drops the singleton and, with it, both lists; the next getInstance builds an empty
		// manager.
		instance = null;
	}
	
	public synchronized void push(IServiceManagement service){
		queue.add(service);
		Debugger.log("FungusServiceManagement", "Add Service queue(" + queue.size() + ") / active(" + active.size() + ")");
		// With MAX_SERVICE at 1, a second push waits in the queue until the first service calls
		// didComplete.
		if(active.size() < MAX_SERVICE){
			startNext();
		}
	}
	
	private void startNext(){
		if(!queue.isEmpty()){
			IServiceManagement next = queue.get(0);
			queue.remove(0);	
			active.add(next);
			// Called while push still holds the lock, so it runs on the pushing thread.
			next.onStartRequest();
		}	
		Debugger.log("FungusServiceManagement", "Start Service queue(" + queue.size() + ") / active(" + active.size() + ")");
	}
	
	public void didComplete(IServiceManagement service){
		Debugger.log("FungusServiceManagement", "Remove Active Service");
		active.remove(service);
		startNext();
	}

}
