package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.base.ListCell;

/**
 * Passes every call unchanged to the delegate given at construction.
 */
class ForwardingLayers implements SlotProvider {
	private SlotProvider delegate;

	/**
	 * The delegate is not checked; a null delegate fails on the first call.
	 */
	ForwardingLayers(SlotProvider delegate) {
		this.delegate = delegate;
	}

	public void removeEdge(Edge e) {
		delegate.removeEdge(e);
	}

	public ListCell getFirstCell() {
		return delegate.getFirstCell();
	}

	public SlotDescriptor getLayerAt(int loPos) {
		return delegate.getLayerAt(loPos);
	}

	public EdgeList getEdges() {
		return delegate.getEdges();
	}

	public SlotDescriptor getLayerList(int loId) {
		return delegate.getLayerList(loId);
	}

	public double getLayerPosition(int loPos) {
		return delegate.getLayerPosition(loPos);
	}

	public SlotDescriptor getLayerNodes(int loPos) {
		return delegate.getLayerNodes(loPos);
	}

	public int getLayerSize(int loPos) {
		return delegate.getLayerSize(loPos);
	}
}
