/*
 * Supplies a label entry for one node label. When the entry is fixed, it yields a single candidate
 * at the label's current model position. Otherwise it takes every candidate the label model offers
 * for the node's layout.
 */
package y.layout.labeling;

import y.base.Node;
import y.base.YList;
import y.geom.YDimension;
import y.layout.LayoutGraph;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;

class FixedNodeLabelPlacer extends LabelEntry {

  NodeLabelLayout labelLayout;
  
  public FixedNodeLabelPlacer(int key, NodeLabelLayout label) {
    super(key);
    kind = 0;
    this.labelLayout = label;
  }

  public void computeCandidates(LayoutGraph graph) {
    NodeLabelModel labelModel = this.labelLayout.getLabelModel();
    Object parameter = this.labelLayout.getModelParameter();
    Node n = graph.getFeature(this.labelLayout);
    // A fixed label keeps its place. With no model there is nothing to place, so the candidates
    // are left as they were.
    if (isFixed() ){
      if (labelModel == null){
        return;
      }
      // A missing parameter falls back to the model's default, so a candidate can still be built.
      parameter = parameter == null ? labelModel.getDefaultParameter() : parameter;
      YDimension size = labelLayout.getOrientedBox().getSize();
      this.candidates = new YList();
      candidates.add(new NodeLabelCandidate(labelModel.getLabelPlacement(size, graph.getLayout(n), parameter), parameter, labelLayout, false));
    }
    else{
      candidates = labelModel.getLabelCandidates(labelLayout, graph.getLayout(n));
    }
  }

  public void resetModelParameter() {
    labelLayout.setModelParameter(labelLayout.getLabelModel().getDefaultParameter());
  }


  public String toString(){
    return labelLayout.toString();
  }
}
