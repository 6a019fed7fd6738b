/*
 * Lays out a star substructure with a RouterContext subclass configured with the layouter's base
 * length, the node length of the set and the comparator built for this substructure. In
 * prepareCopy, the hook adds the substructure's provider to the new graph under PROVIDER_KEY
 * before delegating. After finishCopy delegates, the hook removes that key from the old graph.
 */
package y.layout.organic.substructure;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;

/**
 * A star substructure is a group of nodes that share one common internal node (star centre).
 * This class lays out such a star substructure.
 */
class TypedStar extends Substructure2
{
  private final SmartOrganicLayouter layouter;

  TypedStar(final NodeList nodes,
            final LayoutGraph graph, final SmartOrganicLayouter layouter)
  {
    super(nodes, graph);
    this.layouter = layouter;
    // starStyle is set only when the layouter's star style is 8.
    this.starStyle = layouter.getStarSubstructureStyle() == 8;
  }

  private SubgraphLayouter createStarLayouter(SmartOrganicLayouter layouter)
  {
    final RouterContext plcs = new StarLayoutHook();
    plcs.setBaseLength(SubstructureUtils.getBaseLength(layouter));
    plcs.setNodeLength(SubstructureUtils.getNodeLength(layouter, graph,
        nodes, true));
    final Comparator nodeComparator = SubgraphLayouter.createComparator(this);
    plcs.setNodeComparator(nodeComparator);
    return plcs;
  }

  SubgraphLayouter createLayout()
  {
    return createStarLayouter(layouter);
  }

  private static class StarLayoutHook extends RouterContext
  {
    protected void finishCopy(Substructure2 oldContext, LayoutGraph oldGraph,
                              LayoutGraph newGraph)
    {
      super.finishCopy(oldContext, oldGraph, newGraph);

      //
      // this dp should be removed
      //
      if (oldGraph.getDataProvider(PROVIDER_KEY) != null) {
        oldGraph.removeDataProvider(PROVIDER_KEY);
      }
    }

    protected void prepareCopy(Substructure2 oldContext, LayoutGraph newGraph)
    {
      // This step is skipped when getProvider returns null, so the new graph then has no provider
      // under this key.
      DataProvider bnProv = SubstructureUtils.getProvider(oldContext);
      if (bnProv != null) {
        newGraph.addDataProvider(PROVIDER_KEY, bnProv);
      }
      super.prepareCopy(oldContext, newGraph);
    }
  }
}
