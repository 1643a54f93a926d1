/*
 * Keeps the purchased products as one JSON array string under "purchased" in the "products"
 * preferences. Each add reads the whole list, appends to it and writes it all back.
 */
package land.meditation.meditator.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import land.meditation.meditator.Product;

public class SharedPreference {

	public static final String PREFS_NAME = "products";
	public static final String PURCHASED = "purchased";

	// The purchased products, kept as JSON in the app's SharedPreferences
	public ArrayList<Product> getFavorites(Context context) {
		ArrayList<Product> favorites = new ArrayList<Product>();
		String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PURCHASED, null);
		// Before any purchase the key is absent, and an empty list is returned.
		if (json != null) {
			favorites.addAll(Arrays.asList(new Gson().fromJson(json, Product[].class)));
		}
		return favorites;
	}

	public void addFavorite(Context context, Product product) {
		ArrayList<Product> favorites = getFavorites(context);
		// Duplicates are not checked, so buying the same product twice stores it twice.
		favorites.add(product);
		// commit writes synchronously, so a getFavorites call right after sees the new entry.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PURCHASED, new Gson().toJson(favorites)).commit();
	}
}
