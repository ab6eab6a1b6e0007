/*
 * Holds a label with a selected flag, both as public fields.
 */
package com.cyleto.instagramdownloader.models;

public class SelectableItem {
	public String label;
	public boolean selected;
}
