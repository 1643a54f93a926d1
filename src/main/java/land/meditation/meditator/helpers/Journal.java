/*
 * Holds one journal entry's text, which SQLHelper.addJournalEntry stores alongside its own insert
 * timestamp.
 */
package land.meditation.meditator.helpers;

public class Journal {
	/* SQL stuff */
	private int id;
    private String entry;
    private long timestamp;

    public Journal() {

    }

    public Journal(String entry) {
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }
}
