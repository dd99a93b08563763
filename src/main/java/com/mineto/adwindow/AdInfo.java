package com.mineto.adwindow;

/**
 * One ad, from the seven ";"-separated fields of its online parameter, in this order:
 * id;title;imageUrl;downloadUrl;linkUrl;productName;note. An id of 0 turns the ad off; "null" as
 * imageUrl means no image; the note is kept for the people who write the parameter and not read.
 */
public class AdInfo {
	public final String id;
	public final String title;
	public final String imageUrl;
	public final String downloadUrl;
	public final String linkUrl;
	public final String productName;

	/**
	 * Takes all seven fields in their order, so a split record maps one to one. The note is
	 * dropped.
	 */
	public AdInfo(String id, String title, String imageUrl, String downloadUrl, String linkUrl,
			String productName, String note) {
		this.id = id;
		this.title = title;
		this.imageUrl = imageUrl;
		this.downloadUrl = downloadUrl;
		this.linkUrl = linkUrl;
		this.productName = productName;
	}
}
