/*
 * Stand-in for the Google Play in-app billing purchase (see IabHelper).
 */
package land.meditation.inappbilling.util;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
