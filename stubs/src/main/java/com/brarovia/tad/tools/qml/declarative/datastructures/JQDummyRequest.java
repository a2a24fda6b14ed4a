// Stand-in for the declarative debug library's JQDummyRequest: marks a request payload without a request id.
package com.brarovia.tad.tools.qml.declarative.datastructures;

public interface JQDummyRequest {
}
