package y.layout.random;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.LayoutTool;
import y.layout.grouping.GroupNodeHider;

/**
 * Offers random layouts for graphs.
 *
 */
public class RandomLayouter extends CanonicMultiStageLayouter {

  /**
   * Holds value of property layoutBounds.
   */
  private Rectangle layoutBounds;

  /** Holds value of property seed. */
  private long seed;


  /**
   * Instantiates a new instance with default values.
   */
  public RandomLayouter() {
    // Default area is 500 by 500 starting at the origin.
    this.layoutBounds = new Rectangle(0, 0, 500, 500);
    // Components are not laid out separately; all nodes share one random area.
    setComponentLayouterEnabled(false);
    // With the default time-based seed, each instance gives a different layout. Call setSeed to
    // get repeatable results.
    seed = System.currentTimeMillis();

    // Empty group nodes stay in the graph, so they are also given a random position.
    LayoutStage groupNodeHider = getGroupNodeHider();
    if (groupNodeHider instanceof GroupNodeHider) {
      ((GroupNodeHider) groupNodeHider).setHidingEmptyGroupNodes(false);
    }
  }

  /**
   * Sets the region in which the nodes will be randomly placed.
   *
   * @param layoutBounds
   *            a rectangle describing the region in which the nodes are randomly positioned.
   */
  public void setLayoutBounds(Rectangle layoutBounds) {
    if (layoutBounds == null) {
      throw new IllegalArgumentException("null");
    }
    this.layoutBounds = layoutBounds;
  }

  /**
   * Gets the region in which the nodes will be randomly placed.
   *
   * @return the region in which the nodes will be randomly placed.
   */
  public Rectangle getLayoutBounds() {
    return layoutBounds;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {
    // Existing bends are removed; edges become straight lines between the new centres.
    LayoutTool.resetPaths(graph);
    double nodeWidthSum = 0.0d;
    double nodeHeightSum = 0.0d;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Holds the largest node width and height, not a sum. Node centres keep at least half of
      // that from the bounds edge, so even the largest node stays inside.
      nodeWidthSum = Math.max(nodeWidthSum, graph.getWidth(n));
      nodeHeightSum = Math.max(nodeHeightSum, graph.getHeight(n));
    }
    Rectangle2D layoutRect = new Rectangle2D.Double();
    // If a node is larger than the bounds, the width or height goes negative and centres fall
    // outside the bounds.
    layoutRect.setFrame(
            layoutBounds.x + nodeWidthSum / 2.0,
            layoutBounds.y + nodeHeightSum / 2.0,
            layoutBounds.width - nodeWidthSum,
            layoutBounds.height - nodeHeightSum);
    // A fresh generator from the same seed makes two runs on the same node order give identical
    // placements.
    Random r = new Random(seed);
    //  place nodes randomly
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YPoint point = new YPoint(
              r.nextDouble() * layoutRect.getWidth() + layoutRect.getX(),
              r.nextDouble() * layoutRect.getHeight() + layoutRect.getY());
      graph.setCenter(nc.node(), point);
    }
  }

  /**
   * Returns the seed used for the random experiments.
   *
   * @return the seed used for the random experiments.
   */
  public long getSeed() {
    return seed;
  }

  /**
   * Sets the seed for the random experiments.
   *
   * @param seed
   *            the seed for the random experiments.
   */
  public void setSeed(long seed) {
    this.seed = seed;
  }
}
