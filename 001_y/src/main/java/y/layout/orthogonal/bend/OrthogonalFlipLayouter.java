/*
 * Runs an orthogonal layout through a main stage. The main stage gets the grid spacing, an
 * embedder chosen by the embedder mode, a routing hook chosen by the path mode, and a bend
 * layouter configured from the remaining options. The three factory methods are protected, so a
 * subclass can supply other stages.
 */
package y.layout.orthogonal.bend;

import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.OrthogonalMainStage;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.DrawingEmbedder;
import y.layout.planar.Embedder;

public class OrthogonalFlipLayouter
             extends CanonicMultiStageLayouter
             implements LayoutConfigurable
{
  //options
  protected short pathMode = 0;
  /**
   * All modes default to 0. That selects a combinatorial embedder with randomization and
   * rerouting, plus the shortest-path strategy.
   */
  protected short sortMode = 0;
  protected short embedderMode = 0;
  protected short compactionMode = 0;
  private int maxBends = 3;
  private int gridSpacing = 25;
  
  public OrthogonalFlipLayouter(){
    // Only the core layout step runs; the other stages of the multi-stage layouter are switched
    // off.
    enableOnlyCore();
  }
    
  public int getGridSpacing(){
    return gridSpacing;
  }

  public void setGridSpacing(int gridSpacing){
    this.gridSpacing = gridSpacing;
  }
  
  public void setPathMode(short mode)
  {
    pathMode = mode;
  }
  
  public short getPathMode(){
    return pathMode;
  }
  
  public short getSortMode()
  {
    return sortMode;
  }

  public void setSortMode(short sortMode)
  {
    this.sortMode = sortMode;
  }
  
  public short getEmbedderMode(){
    return this.embedderMode;
  }

  public void setEmbedderMode(short embedderMode){
    this.embedderMode=embedderMode;
  }

  
  public void setCompactionMode(short mode)
  {
    this.compactionMode = mode;
  }
  
  public short getCompactionMode()
  {
    return this.compactionMode;
  }
  
  public void setMaxBends(int max){
    maxBends = max;
  }
    
  public int getMaxBends(){
    return maxBends;
  }

  public boolean canLayoutCore(LayoutGraph graph){
    return true;
  }
  
  public void doLayoutCore(LayoutGraph graph)
  {
    OrthogonalMainStage mainStage=new OrthogonalMainStage();
    mainStage.setGridSpacing(gridSpacing);
    Embedder embedder = createEmbedder();
    RoutingHook routingHook = createStageLayouter();
    OrthogonalBendLayouter bendLayouter = createCoreStage();
    // The options reach the bend layouter as follows: grid spacing goes to onCount, sort mode to
    // setBendMode, compaction mode to setShapeMode, and the maximum bend count to setSpacing.
    bendLayouter.onCount(getGridSpacing());
    bendLayouter.setBendMode(this.sortMode);
    bendLayouter.setShapeMode(this.compactionMode);
    bendLayouter.setSpacing(maxBends);
    mainStage.setEmbedder(embedder);             
    mainStage.setRoutingHook(routingHook);
    mainStage.setBendLayouter(bendLayouter);
    mainStage.doLayout(graph);    
  }

  protected Embedder createEmbedder()
  {
    // Modes 0 to 3 all use biconnected components and differ only in randomization and edge
    // rerouting. Mode 0 uses both, 1 uses randomization only, 2 uses rerouting only and 3 uses
    // neither. Mode 4 returns a drawing embedder, and any other value returns null.
    switch(getEmbedderMode())
    {
      case 0:
        CombinatorialEmbedder embedder = new CombinatorialEmbedder();
        embedder.setUseBiconnectedComponents(true);
        embedder.setUseRandomization(true);
        embedder.setUseEdgeRerouting(true);
        embedder.setRerouteIterations(-1);
        return embedder;
      case 1:
        embedder = new CombinatorialEmbedder();
        embedder.setUseBiconnectedComponents(true);      
        embedder.setUseRandomization(true);
        embedder.setUseEdgeRerouting(false);
        return embedder;
      case 2:
        embedder = new CombinatorialEmbedder();
        embedder.setUseBiconnectedComponents(true);
        embedder.setUseRandomization(false);
        embedder.setUseEdgeRerouting(true);
        embedder.setRerouteIterations(-1);
        return embedder;
      case 3:
        embedder=new CombinatorialEmbedder();
        embedder.setUseBiconnectedComponents(true);
        embedder.setUseRandomization(false);
        embedder.setUseEdgeRerouting(false);
        return embedder;
      case 4:
        return new DrawingEmbedder();
      default:
        return null;
    }
  }

  protected RoutingHook createStageLayouter(){
    RoutingHook routingHook = null;
    PathRoutingHook prh = null;
    // Path mode 0 routes with the shortest-path strategy and 1 with the direct-path strategy. Any
    // other mode returns a null hook.
    switch (getPathMode()){
      case 0:
        prh = new PathRoutingHook();
        prh.setStrategy(new ShortestPathStrategy());
        routingHook = prh;
        break;
      case 1:
        prh = new PathRoutingHook();
        prh.setStrategy(new DirectPathStrategy());
        routingHook = prh;
        break;
    }
    return routingHook;
  }
  
  protected OrthogonalBendLayouter createCoreStage()
  {
    return new OrthogonalBendLayouter();
  }
  
}
