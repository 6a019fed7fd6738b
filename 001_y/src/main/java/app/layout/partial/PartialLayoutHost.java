/*
 * Runs a layout from default edge settings, with optional per-edge settings, and exposes its
 * layouter.
 */
package app.layout.partial;

import y.base.DataProvider;
import y.layout.Layouter;

interface PartialLayoutHost {

	public void layout( PartialEdgeSettings state );

	public void layout( PartialEdgeSettings defaultEdgeSettings,
						DataProvider specificEdgeSettings );

	public Layouter getLayouter();
}
