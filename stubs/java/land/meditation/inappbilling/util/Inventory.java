/*
 * Stand-in for the Google Play in-app billing inventory (see IabHelper):
 * the purchases completed through the stand-in.
 */
package land.meditation.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}
}
