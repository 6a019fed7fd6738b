/*
 * Passes every SlotProvider call unchanged to the delegate given at construction, so this wrapper
 * can stand in for another slot provider and report its edges, slots, extents and thickness sums
 * as they are.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.base.ListCell;

class ForwardingLayers implements SlotProvider {
	/**
	 * The wrapped provider; it is never null-checked, so a null delegate makes each call throw a
	 * NullPointerException.
	 */
	private SlotProvider delegate;

	ForwardingLayers(SlotProvider delegate) {
		this.delegate = delegate;
	}

	public void addEdge(Edge e) {
		delegate.addEdge(e);
	}

	public ListCell getFirstEdgeCell() {
		return delegate.getFirstEdgeCell();
	}

	public SlotDescriptor getFirstSlot(int loPos) {
		return delegate.getFirstSlot(loPos);
	}

	public EdgeList getEdges() {
		return delegate.getEdges();
	}

	public SlotDescriptor getLastSlot(int loId) {
		return delegate.getLastSlot(loId);
	}

	public double getExtent(int loPos) {
		return delegate.getExtent(loPos);
	}

	public SlotDescriptor getMiddleSlot(int loPos) {
		return delegate.getMiddleSlot(loPos);
	}

	public int getThicknessSum(int loPos) {
		return delegate.getThicknessSum(loPos);
	}
}
