/*
 * Background job that downloads and caches the popup image. It raises the shared static
 * downloading flag while it runs, so new PopupAds skip their config.
 */
package com.mineto.adwindow;

class PopupImageTask implements Runnable {

	final PopupAd owner;

	PopupImageTask(PopupAd popupAd) {
		owner = popupAd;
	}

	@Override
	public void run() {
		PopupAd.downloading=true;
		owner.saveImage(owner.adInfo.imageUrl);
		PopupAd.downloading=false;
	}

}
