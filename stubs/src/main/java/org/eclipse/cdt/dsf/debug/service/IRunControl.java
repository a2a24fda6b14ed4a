// Stand-in for CDT DSF's IRunControl service: only the run-control events the plug-in listens to.
package org.eclipse.cdt.dsf.debug.service;

public interface IRunControl {

	/**
	 * Empty here; CDT's event also gives getReason() and its context.
	 */
	interface ISuspendedDMEvent {
	}

	interface IResumedDMEvent {
	}
}
