/*
 * Holds one purchasable item's id, name, description and price; only the name is read back here,
 * and Gson stores and restores all four private fields.
 */
package land.meditation.meditator;

public class Product {
	private int id;
	private String name;
	private String description;
	private double price;

	public Product(int id, String name, String description, double price) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.price = price;
	}

	public String getName() {
		return name;
	}
}
