/*
 * Carries a preset's title and string array to SQLHelper.addPreset, which joins the array into one
 * text column; reading a preset back returns only the split array, not a Preset.
 */
package land.meditation.meditator.helpers;

public class Preset {

	/* SQL stuff */
	private int id;
	private String title;
	private String[] data;

	public Preset() {}

	public Preset(String title, String[] data) {
		this.title = title;
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public String[] getData() {
		return data;
	}


	//@TODO this :D

	public void setId(int id){}

	public void setTitle(String title) {}

	public int getId() {return 1;}

	public void add(Preset preset) {}

	@Override
	public String toString() {
		return "Preset [id=" + id + ", title=" + title + "]";
	}
}
