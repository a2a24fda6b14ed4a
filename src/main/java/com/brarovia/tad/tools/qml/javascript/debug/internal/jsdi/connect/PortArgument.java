/*
 * Holds a connection port as an integer connector argument named "port" that must always be
 * specified, readable as an int or as a decimal string. String input is parsed with
 * Integer.parseInt and handed to the int methods, so "5768" becomes 5768. A non-number, or null,
 * makes isValid false or makes setValue throw IllegalArgumentException.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;

public class PortArgument implements Connector.IntegerArgument {

	private static final long serialVersionUID = -1954469572907116388L;
	private int port;
	public static final String PORT ="port"; //$NON-NLS-1$
	
	public PortArgument(int port) {
		super();
		setValue(port);
	}

	public int intValue() {
		return port;
	}

	/**
	 * Accepts any positive int, matching the range of 1 to Integer.MAX_VALUE that min and max
	 * report, so 0 and negatives fail.
	 */
	public boolean isValid(int intValue) {
		if (intValue>0)
			return true;
		return false;
	}

	public int max() {
		return Integer.MAX_VALUE;
	}

	public int min() {
		return 1;
	}

	public void setValue(int port) {
		this.port = port;
		
	}

	public String description() {
		return Messages.PortArgument_description;
	}

	public boolean isValid(String value) {
		try{
			int intValue = Integer.parseInt(value);
			return isValid(intValue);
		}catch(NumberFormatException e){}
		return false;
	}

	public String label() {
		return Messages.PortArgument_label;
	}

	public boolean mustSpecify() {
		return true;
	}

	public String name() {

		return PORT;
	}

	public void setValue(String value) {
		try{
			int intValue = Integer.parseInt(value);
			setValue(intValue);
		}catch(NumberFormatException nfe){
			throw new IllegalArgumentException(nfe.getMessage());
		}
		
	}

	public String value() {
		return Integer.toString(port);
	}

}
