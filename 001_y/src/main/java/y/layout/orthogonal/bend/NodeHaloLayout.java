package y.layout.orthogonal.bend;

import java.util.HashSet;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.grouping.GroupingKeys;
import y.layout.orthogonal.bend.HaloSizer.NodeInsets;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.Maps;

/**
 * Computes insets for nodes with halos or labels and provides the rectangles
 * that make up a node together with its halo and its labels.
 */
public class NodeHaloLayout
{
	/** Constructs a new node halo layout. */
	public NodeHaloLayout() {
	}

	/** computes the insets of the nodes. */
	private HaloSizer sizer;
	private NodeMap haloBoxes;

	/**
	 * Creates a filter that matches a node if its id is the parent id of
	 * some node of the graph.
	 */
	private static DataProvider createNodeIdFilter(LayoutGraph graph) {
		// Helper nodes are recognized by grouping ids: a node is one when its id occurs as some
		// node's parent id.
		final DataProvider parentIdMap = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
		final DataProvider nodeIdMap = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
		if(nodeIdMap !=null && parentIdMap!=null){
			final HashSet parentIds = new HashSet();
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				// A node without a parent adds null to the set; the filter rejects null ids, so
				// this never matches.
				parentIds.add(parentIdMap.get(nc.node()));
			}
			return new DataProviderAdapter() {
				public boolean getBool(Object dataHolder) {
					Object nodeId = nodeIdMap.get(dataHolder);
					return nodeId != null && parentIds.contains(nodeId);
				}
			};
		}
		else
			return DataProviders.createConstantDataProvider(Boolean.FALSE);
	}

	/**
	 * Computes and stores the insets of every node whose rectangle differs from
	 * its box including halo and labels.
	 *
	 * @param lg the graph whose nodes are processed.
	 * @param quality passed on to the halo sizer.
	 */
	public void computeHalos(LayoutGraph lg, int quality) {
		// if there are no halos or labels at all there's nothing to do
		if (!hasHaloOrLabel(lg)) {
			// Leaves haloBoxes null, which getHaloPath treats as "use the plain rectangle".
			return;
		}
		DataProvider helpernodeFilter = createNodeIdFilter(lg);
		sizer = new HaloSizer(lg, quality);
		haloBoxes = Maps.createHashedNodeMap();
		NodeCursor nc = lg.nodes();
		for (; nc.ok(); nc.next()) {
			Node node = nc.node();
			// Nodes whose id is some node's parent id get no insets.
			if (helpernodeFilter.getBool(node)) {
				continue;
			}
			YRectangle haloBox = NodeHalo.getHaloBox(lg, node);
			DataProvider ndp = lg.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
			LabelLayoutData[] lll = null;
			if (ndp != null && ndp.get(node) != null)
				lll = (LabelLayoutData[]) ndp.get(nc.node());

			if (lll != null) {
				for (int i = 0; i < lll.length; i++) {
					// Label bounds are relative to the node center; e.g. a label box at (-10,20)
					// on a node centered at (100,100) lands at (90,120).
					YPoint offset = lg.getCenter(node);
					haloBox = unionRect(haloBox,
						offsetBy(lll[i].getBounds().getBoundingBox(), offset));
				}
			}

			YRectangle rect = lg.getRectangle(node);
			// Nodes whose halo box and labels add nothing keep no insets entry.
			if (rect.equals(haloBox))
				continue;

			// Each inset is how far the combined box sticks out on that side; e.g. rect y 10, box
			// y 4 gives top 6.
			double top = rect.getY() - haloBox.getY(),
				bottom = (haloBox.getY()+haloBox.getHeight())-rect.getY()-rect.getHeight(),
				left = rect.getX() - haloBox.getX(),
				right = (haloBox.getX()+haloBox.getWidth()) -rect.getX()-rect.getWidth();
			NodeInsets insets = sizer.computeInsets(node, top, bottom, left, right);
			haloBoxes.set(node, insets);
		}
	}

	public void dispose() {
		if(sizer!=null){
			sizer.dispose();
			sizer = null;
		}
	}
	/**
	 * Returns a YList of {@link y.geom.YRectangle} instances that represent
	 * the elements of the given node. There is the node's shape used for the
	 * node followed by a bounding box for each node's label.
	 * @param lg the overall graph.
	 * @param n the node to get the rectangles for.
	 * @return a YList of {@link y.geom.YRectangle} instances that represent
	 * the elements of the given node.
	 */
	public YList getHaloPath(LayoutGraph lg, Node n) {
		YList route = new YList();

		NodeInsets insets =
			(haloBoxes != null) ? (NodeInsets) haloBoxes.get(n) : null;
		// Nodes without stored insets are represented by their rectangle alone.
		if (insets == null || !hasHaloOrLabel(lg)) {
			route.add(lg.getRectangle(n));
			return route;
		}

		// Insets move the stored rectangle inward, and labels are then placed relative to the
		// center of that reduced rectangle, not the original one.
		YRectangle node = applyInsets(lg.getRectangle(n), insets);
		YPoint center = centerOf(node);

		// The first entry is always the node shape, followed by one box per label.
		route.add(expandByHalo(node, NodeHalo.getHalo(lg, n)));

		DataProvider ndp = lg.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
		if (ndp == null || ndp.get(n) == null)
			return route;

		LabelLayoutData[] labels = (LabelLayoutData[]) ndp.get(n);
		if (labels == null || labels.length <= 0)
			return route;

		for (int i = 0; i < labels.length; i++) {
			// convert everything to absolute coordinates
			YRectangle bbox =
				offsetBy(labels[i].getBounds().getBoundingBox(), center);

			route.add(bbox);
		}

		return route;
	}

	private static YRectangle expandByHalo(YRectangle node, NodeHalo nodeHalo) {
		if(nodeHalo == null)
			return node;
		return new YRectangle(node.x - nodeHalo.left, node.y - nodeHalo.top,
			node.width + nodeHalo.left + nodeHalo.right,
			node.height + nodeHalo.top + nodeHalo.bottom);
	}

	private static YRectangle applyInsets(YRectangle node, NodeInsets insets) {
		double top = insets.top(), bottom = insets.bottom(),
			left = insets.left(), right = insets.right();
		return new YRectangle(
			node.getX() + left, node.getY() + top,
			node.getWidth() - left - right, node.getHeight() - top - bottom);
	}

	private static boolean hasHaloOrLabel(LayoutGraph lg) {
		DataProvider ndp = lg.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
		if (ndp != null) // there are labels
			return true;

		// check for halos
		return NodeHalo.hasHalos(lg);
	}

	private static YPoint centerOf(YRectangle a) {
		return new YPoint(
			a.getX() + 0.5 * a.getWidth(), a.getY() + 0.5 * a.getHeight());
	}

	private static YRectangle offsetBy(YRectangle a, YPoint offset) {
		return new YRectangle(
			offset.x + a.x, offset.y + a.y, a.getWidth(), a.getHeight());
	}

	private static YRectangle unionRect(YRectangle n1, YRectangle n2) {
		// have a bounding box
		double x1 = Math.min(n1.getX(), n2.getX());
		double x2 = Math.max(n1.getX() + n1.getWidth(), n2.getX() + n2.getWidth());

		double y1 = Math.min(n1.getY(), n2.getY());
		double y2 =
			Math.max(n1.getY() + n1.getHeight(), n2.getY() + n2.getHeight());

		// Smallest axis-aligned rectangle enclosing both inputs.
		return new YRectangle(x1, y1, x2 - x1, y2 - y1);
	}

}
