/**
 * A contact: its Yahoo ID.
 */
public final class Item {
	public String label;

	public Item(String label) { this.label = label; } }
// EOF //
