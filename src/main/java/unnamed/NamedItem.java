package unnamed;

/**
 * An item that may have a name.
 */
public interface NamedItem {
	/**
	 * An item without a name.
	 */
	NamedItem EMPTY = new NamedItem() {

		@Override
		public String getName() {
			// EMPTY always reports null, the same as any other unnamed item.
			return null;
		}
	};

	/**
	 * return the item's name if it has one, <i>null</i> if not.
	 */
	String getName();

}
