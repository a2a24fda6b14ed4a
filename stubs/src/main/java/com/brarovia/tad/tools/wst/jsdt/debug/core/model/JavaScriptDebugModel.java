// Stand-in for the JSDT debugger's debug model facade: its model id and number formatting.
package com.brarovia.tad.tools.wst.jsdt.debug.core.model;

public class JavaScriptDebugModel {
	public static final String MODEL_ID = "com.brarovia.tad.tools.wst.jsdt.debug.model"; //$NON-NLS-1$

	/** A number as JavaScript prints it: 3 not 3.0, NaN for none. */
	public static String numberToString(Number number) {
		if (number == null) {
			return "NaN"; //$NON-NLS-1$
		}
		double d = number.doubleValue();
		if (Double.isNaN(d)) {
			return "NaN"; //$NON-NLS-1$
		}
		if (Double.isInfinite(d)) {
			return d > 0 ? "Infinity" : "-Infinity"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (d == Math.rint(d) && Math.abs(d) < 1e21) {
			return new java.math.BigDecimal(d).toPlainString();
		}
		return Double.toString(d);
	}
}
