package y.layout.orthogonal;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.bend.PathRoutingHook;
import y.layout.orthogonal.bend.ShortestPathStrategy;
import y.layout.orthogonal.edgelabel.OrthogonalMainStage;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.orthogonal.network.LayoutContext;
import y.layout.orthogonal.network.OrthogonalEmbedder;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * Orthogonal layout of a grouped graph: the nodes nest as the grouping gives them, the orthogonal
 * embedder leads each edge between groups through the group nodes on its way (a chain of
 * segments), embeds and routes the rest, and the main stage gives the embedding its shape and
 * coordinates; each edge then takes the joined path of its segments.
 */
public class OrthogonalGroupLayouter extends CanonicMultiStageLayouter {
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.orthogonal.OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
  private int grid = 40;

  public int getGrid() {
    return grid;
  }

  public void setGrid(int grid) {
    this.grid = grid;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    final Grouping grouping = new Grouping(graph);
    OrthoNodeMap nodeMap = new OrthoNodeMap(graph, new DataProviderAdapter() {
      public Object get(Object node) {
        return grouping.getParent((y.base.Node) node);
      }
    });
    grouping.dispose();
    // each edge gets its own copy of the caller's (or the default) descriptor, its segments later too
    DataProvider former = graph.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    EdgeMap descriptors = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Object d = former != null ? former.get(ec.edge()) : null;
      descriptors.set(ec.edge(), (d != null ? (EdgeLayoutDescriptor) d : new EdgeLayoutDescriptor()).createCopy());
    }
    graph.addDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY, descriptors);

    LayoutContext context = new LayoutContext(graph, nodeMap);
    OrthogonalMainStage mainStage = new OrthogonalMainStage();
    mainStage.setGridSpacing(Math.max(grid, 1));
    mainStage.setEmbedder(new OrthogonalEmbedder(context, new EdgeList(graph.edges())));
    PathRoutingHook hook = new PathRoutingHook();
    hook.setStrategy(new ShortestPathStrategy());
    mainStage.setRoutingHook(hook);
    OrthogonalBendLayouter bendLayouter = new OrthogonalBendLayouter();
    bendLayouter.onCount(Math.max(grid, 1));
    bendLayouter.setCompactPaths(true);
    mainStage.setBendLayouter(bendLayouter);
    mainStage.enableOnlyCore();
    mainStage.doLayout(graph);
    context.cleanUp();

    if (former != null) {
      graph.addDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY, former);
    } else {
      graph.removeDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }
  }
}
