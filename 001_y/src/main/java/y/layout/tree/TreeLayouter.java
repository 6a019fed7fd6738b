package y.layout.tree;

/**
 * The classic tree layout: each node centred above its children, the subtrees side by side
 * below it; the generic tree layouter with its default node placer throughout.
 */
public class TreeLayouter extends GenericTreeLayouter
{
  public TreeLayouter()
  {
    // Centre root alignment puts each node centred above its children, as the class describes.
    setDefaultNodePlacer(new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.DEFAULT,
        AbstractRotatableNodePlacer.RootAlignment.CENTER));
  }
}
