/*
 * Runs the core layout, then places only the labels of flagged edges. When the options ask for
 * integrated edge labeling and supply a saved provider, every label of an edge that provider marks
 * true is added to a selection map. That map is published on the graph under the selection key
 * while the labeling layouter runs, and any provider previously under that key is restored
 * afterwards.
 */
package y.layout.seriesparallel;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLabelLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.labeling.SALabeling;
import y.util.Maps;

/**
 * Places the edge labels of non-series-parallel edges.
 */
class EdgeLabelPlacementStage extends AbstractLayoutStage
{
  private Object labelSelectionKey = SeriesParallelLayouter.NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY;
  private Layouter labelingLayouter;
  private EdgeSelectionSink options;

  
  public EdgeLabelPlacementStage()
  {
    super();
    final SALabeling le = new SALabeling();      
    le.setDeterministicModeEnabled(true);
    le.setPlaceNodeLabels(false);
    le.setPlaceEdgeLabels(true);
    le.setAmbiguityReductionEnabled(true);
    // The labeler copies the key's value now, so a later setSelectionKey call does not change the
    // key this default labeler reads.
    le.setSelection(labelSelectionKey);
    this.labelingLayouter = le;
  }

  public EdgeSelectionSink getOptions()
  {
    return options;
  }

  public void setOptions(final EdgeSelectionSink options)
  {
    this.options = options;
  }

  public Object getSelectionKey()
  {
    return labelSelectionKey;
  }

  public void setSelectionKey(final Object labelSelectionKey)
  {
    this.labelSelectionKey = labelSelectionKey;
  }

  public Layouter getLabelingLayouter()
  {
    return labelingLayouter;
  }
  
  public void setLabelingLayouter(Layouter labelingLayouter)
  {
    this.labelingLayouter = labelingLayouter;
  }

  
  public boolean canLayout(final LayoutGraph graph)
  {
    return true;
  }

  public void doLayout(final LayoutGraph graph)
  {
    // Labels are placed after the core layout, so they sit on the final edge paths.
    doLayoutCore(graph);
    //only label the edges marked by the options' data provider
    if(options != null && options.isIntegratedEdgeLabeling())
    {
      DataProvider nsp = options.getSavedProvider();
      if(nsp != null)
        markEdgeLabels(graph,nsp);
    }
  }
  
  private void markEdgeLabels(final LayoutGraph graph, DataProvider nsp)
  {
    if(labelingLayouter == null)
      return;

    final DataMap nonSeriesParallelEdgeLabels = Maps.createHashedDataMap();

    // Stays false when no flagged edge has any label, and then the labeler is not run at all.
    boolean selected = false;
    for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      final Edge edge = ec.edge();
      boolean nspEdge = nsp.getBool(edge); 

      if (nspEdge)
      {
        final EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
        for (int i = 0; i < labels.length; i++)
        {
          nonSeriesParallelEdgeLabels.setBool(labels[i], true);
          selected = true;
        }
      }
    }
    
    if(selected)
    {
      DataProvider doldSelection = null;
      
      if (labelSelectionKey != null)
      {
        // The caller's provider under this key is kept so that it can be put back after labeling.
        doldSelection = graph.getDataProvider(labelSelectionKey);
        graph.addDataProvider(labelSelectionKey, nonSeriesParallelEdgeLabels);
      }  
      
      labelingLayouter.doLayout(graph);
      
      // The temporary map is removed first; if no provider existed before, the key is left
      // unbound.
      graph.removeDataProvider(labelSelectionKey);
      if (doldSelection != null) 
        graph.addDataProvider(labelSelectionKey, doldSelection);
    }    
  }  

}
