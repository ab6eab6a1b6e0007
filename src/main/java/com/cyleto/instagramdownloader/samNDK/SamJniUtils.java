/*
 * Loads the native library saminsjni when the class is first initialised and exposes one native
 * method that returns a string.
 */
package com.cyleto.instagramdownloader.samNDK;

public class SamJniUtils {

	static {
		System.loadLibrary("saminsjni");
	}


	public native String getSamInfo();

}
