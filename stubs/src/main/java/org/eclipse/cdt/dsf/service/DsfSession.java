// Stand-in for CDT DSF's DsfSession: a single-thread executor and service event listeners, whose
// @DsfServiceEventHandler methods get each dispatched event their parameter type accepts.
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Filter;

public class DsfSession {

	private final String ownerId;
	private final ExecutorService executor;
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	private DsfSession(String ownerId) {
		this.ownerId = ownerId;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "DSF Session " + ownerId); //$NON-NLS-1$
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Takes only an owner id and makes its own single-thread executor, whereas CDT's startSession
	 * takes the DsfExecutor the session runs on.
	 */
	public static DsfSession startSession(String ownerId) {
		return new DsfSession(ownerId);
	}

	/** Stops the executor: later execute calls throw RejectedExecutionException. */
	public static void endSession(DsfSession session) {
		session.executor.shutdown();
	}

	public String getOwnerId() {
		return ownerId;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/** The filter is not applied: every listener gets every event its handlers accept. */
	public void addServiceEventListener(Object listener, Filter filter) {
		listeners.add(listener);
	}

	public void removeServiceEventListener(Object listener) {
		listeners.remove(listener);
	}

	/** Calls the matching handlers of each listener on the executor. */
	public void dispatchEvent(final Object event) {
		executor.execute(() -> {
			for (Object listener : listeners) {
				for (Method m : listener.getClass().getMethods()) {
					if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterCount() == 1
							&& m.getParameterTypes()[0].isInstance(event)) {
						try {
							m.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							ILog.of(DsfSession.class).log(Status.error("Event handler failed: " + m, e)); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}
}
