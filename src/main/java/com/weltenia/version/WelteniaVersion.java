/*
 * Holds the app's build version as one package-private constant.
 */
package com.weltenia.version;

final class WelteniaVersion
{
	public final static String BUILD = "1.0.2";

}
