/*
 * Queues connection runnables and runs each on a new thread, with push and didComplete sharing one
 * lock through the singleton. push starts the queue head when a slot is free, and each started
 * runnable must call didComplete when it ends, or its slot stays taken.
 */
package th.co.zaltefen.fungus.connection;

import java.util.ArrayList;

import th.co.zaltefen.fungus.admin.Debugger;

/**
 * Runs queued connections on threads of their own in FIFO order, with at most MAX_CONNECTION
 * active at once.
 */
public class ConnectionManager {

	public final static int MAX_CONNECTION = 5;

	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();
	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		Debugger.log("ConnectionManager", "Add Connection queue(" + queue.size() + ") / active(" + active.size() + ")");
		if (active.size() < MAX_CONNECTION) {
			startNext();
		}
	}

	/**
	 * Only called with the lock held; it starts the oldest queued runnable, which need not be the
	 * one just pushed.
	 */
	private void startNext() {
		if (!queue.isEmpty()) {
			Runnable next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}

	/**
	 * Each started connection calls this when it ends, so the next queued one can start.
	 */
	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}
}
