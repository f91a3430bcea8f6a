/*
 * Declares one no-argument populate() method for implementing types.
 */
package com.welverex.android.tablet_generic.uis;

public interface Invokable {
	
	public void populate();  

}
