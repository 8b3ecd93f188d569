/*
 * Declares native methods through which Java reports purchase results, the operator id, the sound
 * state and exit to the native game.
 */
package com.iap;

public class JniHandler {
	public static native void orderSuccess(String opName) ;
	public static native void orderFaild(String opName) ;
	public static native void setOpId(String opName) ;
	public static native void setSound(int i) ;
	public static native void exitCpp() ;
}
