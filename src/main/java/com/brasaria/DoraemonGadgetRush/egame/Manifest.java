/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.brasaria.DoraemonGadgetRush.egame;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.brasaria.DoraemonGadgetRush.egame.permission.C2D_MESSAGE";
	}
}
