package app.layout.partial;

import y.base.Edge;
import y.util.DataProviderAdapter;

/**
 * Edge data provider that delegates to an edge test of its owner.
 */
class SelectedEdgeProvider extends DataProviderAdapter {

	/**
	 * Each getBool call is passed to the owner's test for the given edge; nothing is cached.
	 */
	private final EdgeSelector outer;

	SelectedEdgeProvider(EdgeSelector outer) {
		this.outer = outer;
	}

	public boolean getBool( Object edge ) {
		// Keys must be edges; any other object fails the cast with a ClassCastException.
		return outer.isSelected((Edge)edge);
	}
}
