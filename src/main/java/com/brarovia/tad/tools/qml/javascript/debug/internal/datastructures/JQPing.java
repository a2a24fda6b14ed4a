/*
 * Ping request message that carries one unsigned 32-bit request id. build() returns an empty ping
 * to be numbered through setRequestId, and build(ByteBuffer) hands a received buffer to
 * JQUtil.deserialize.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQNumberedRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQPing implements JQNumberedRequest{
    @JQType(elementType = JQUInt32.class)
    public JQUInt32 requestId;
    
    public static JQPing build(){
        return new JQPing();
    }
    
    public static JQPing build(ByteBuffer buf) {
        return JQUtil.deserialize(buf, JQPing.class);
    }

    /**
     * Wraps the plain int in a new JQUInt32 on each call.
     */
    public void setRequestId(int requestId) {
        this.requestId = JQUInt32.build(requestId);
    }
}
