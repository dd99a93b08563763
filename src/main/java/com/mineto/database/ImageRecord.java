package com.mineto.database;

/**
 * An ad image stored under its product name.
 */
public class ImageRecord {
	final String name;
	private final byte[] image;

	public ImageRecord(String name, byte[] image) {
		this.name = name;
		this.image = image;
	}

	/**
	 * Returns the array itself, so a change to it changes this record.
	 */
	public byte[] getImageBytes() {
		return image;
	}
}
