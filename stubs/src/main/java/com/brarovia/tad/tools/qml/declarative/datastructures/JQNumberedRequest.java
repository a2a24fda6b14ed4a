// Stand-in for the declarative debug library's JQNumberedRequest: a payload that carries its request's number.
package com.brarovia.tad.tools.qml.declarative.datastructures;

public interface JQNumberedRequest {
	/** Called by DeclarativeRequest with its sequence number. */
	void setRequestId(int requestId);
}
