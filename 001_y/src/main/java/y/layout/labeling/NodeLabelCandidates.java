/*
 * Builds the list of placement candidates for a node label. An original label gets only its
 * current placement. Otherwise candidates come either from the label model or from a ring of
 * positions around the node. When a distinct constraint model is given, candidates are produced
 * under that model and mapped back into the label's own model. The ring is used when there is no
 * model or when the model can reproduce probe boxes, and it thins out as the graph grows.
 */
package y.layout.labeling;

import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultNodeLayout;
import y.layout.FreeNodeLabelModel;
import y.layout.LayoutGraph;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelLayoutImpl;
import y.layout.NodeLabelModel;
import y.layout.NodeLayout;

class NodeLabelCandidates {

  /**
   * Probe node and boxes for fitsDefaultBoxes. A model that reproduces all three boxes on this
   * node is treated as placing labels freely.
   */
  private static final NodeLayout defaultNodeLayout = new DefaultNodeLayout(0,0,30,30);
  
  private static final OrientedRectangle[] defaultLabelBoxes = new OrientedRectangle[]{
      new OrientedRectangle(15,5,30,10,1,0),
      new OrientedRectangle(-15,-15,100,30,0.5,0.5),
      new OrientedRectangle(50,90,40,15,0,-1)
  };
  
  private NodeLabelCandidates() {}
  
  static YList collectCandidates(
      LayoutGraph graph, Node node,
      NodeLabelLayout label,
      NodeLabelModel constraintModel,
      boolean isOriginalLabel){
    YList candidates = new YList();
    NodeLayout nl = graph.getNodeLayout(node);
    NodeLabelModel model = label.getLabelModel();
    Object param = label.getModelParameter() == null ?
        model.getDefaultParameter() : label.getModelParameter();
    OrientedRectangle labelBox = model == null ? label.getOrientedBox() :
        model.getLabelPlacement(label.getOrientedBox().getSize(), nl, param);
    if (isOriginalLabel) {
      // only the current placement is used as candidate
      candidates.add(new NodeLabelCandidate(labelBox,param,label,false));
      return candidates;
    }
    // The current box is expressed as a parameter of the constraint model on a temporary label
    // layout, and candidates are drawn under that model. Each one is then mapped back so its
    // parameter is valid in the label's own model.
    if (constraintModel != null && constraintModel != model) {
      //relocate candidates from constraint model to original model
      Object constraintParam = constraintModel.createModelParameter(labelBox, nl);
      OrientedRectangle box = label.getOrientedBox();
      NodeLabelLayout modLabel = createLabelLayout(box, constraintModel, constraintParam);
      YList tmp = getCandidates(graph, node, modLabel, constraintModel);
      for (YCursor cursor = tmp.cursor(); cursor.ok(); cursor.next()){
        NodeLabelCandidate candidate = (NodeLabelCandidate)cursor.current();
        candidates.add(relocateCandidate(candidate, label, model, nl));
      }
    }
    else{
      YList tmp = getCandidates(graph, node, label, model);
      candidates.addAll(tmp);
    }
    return candidates;
  }
  
  private static YList createSideCandidates(
      LayoutGraph graph, Node node,
      NodeLabelLayout label){
    // The margin of 4 is the gap kept between the node border and each ring candidate.
    return createSurroundingCandidates(graph, node, label, 4);
  }

  private static YList getCandidates(
      LayoutGraph graph,
      Node node,
      NodeLabelLayout label,
      NodeLabelModel model){
    NodeLayout nl = graph.getNodeLayout(node);
    YList candidates;
    // Ring candidates are used when the model is absent or reproduces the probe boxes. Otherwise
    // the model's own candidate set is taken.
    if (model == null || fitsDefaultBoxes(model)){
      candidates = createSideCandidates(graph, node, label);
    }
    else{
      candidates = model.getLabelCandidates(label, nl);
    }
    return candidates;
  }
  
  private static YList createSurroundingCandidates(LayoutGraph graph, Node node,
      NodeLabelLayout label, double margin) {
    YList l = new YList();
    OrientedRectangle box = label.getOrientedBox();
    YDimension labelSize = label.getBox();
    NodeLabelModel model = label.getLabelModel();
    NodeLayout nl = graph.getNodeLayout(node);
    YRectangle rect = graph.getRectangle(node);
    final int candidateLimit = getCandidateLimit(graph);
    // The left and right columns hold node height over label height positions, at least three and
    // capped by the graph-size limit. They are spread so the first label's top meets the node top
    // and the last label's bottom meets its bottom. For example, height 60 with label height 10
    // gives 6 positions, 10 apart.
    int lhs = (int) Math.max(3, rect.height / labelSize.height);
    lhs = Math.min(lhs, candidateLimit);
    double dh = (rect.height - labelSize.height) / (lhs - 1);//step width
    double x;
    double y = rect.getY();
    {// choice of candidates Left + Right
      x = rect.getX() - margin - labelSize.width;
      for (int i = 0; i < lhs; ++i){
        YPoint p = new YPoint(x,y);
        {// LEFT
          OrientedRectangle newBox = new OrientedRectangle(box);
          newBox.setCenter((p.getX() + labelSize.getWidth() * 0.5),
              (p.getY() + labelSize.getHeight() * 0.5));
          Object param = model.createModelParameter(newBox, nl);
          NodeLabelCandidate cand = new NodeLabelCandidate(newBox, param, label, false);
          l.add(cand);
        }
        // Within one row, x switches to the right column and is reset to the left at the end of
        // the row.
        x = rect.getX() + rect.width + margin;
        p = new YPoint(x, y);
        {// RIGHT
          OrientedRectangle newBox = new OrientedRectangle(box);
          newBox.setCenter((p.getX() + labelSize.getWidth() * 0.5),
              (p.getY() + labelSize.getHeight() * 0.5));
          Object param = model.createModelParameter(newBox, nl);
          NodeLabelCandidate cand = new NodeLabelCandidate(newBox, param, label, false);
          l.add(cand);
        }
        y += dh;
        x = rect.getX() - margin - labelSize.width;
      }
    }
    {
      // Top and bottom rows have their own cap of 15. They run from a label just left of the node
      // to one whose left edge sits on the node's right edge. For example, width 30 with label
      // width 10 gives 5 positions, 10 apart.
      int lhsW = (int) Math.max(3, rect.width / labelSize.width + 2);
      lhsW = Math.min(lhsW, 15);
      lhs = lhsW;
      dh = (rect.width + labelSize.width) / (lhs - 1);//step width
    }
    {// choice of candidates TOP + BOTTOM
      y = rect.getY() - margin - labelSize.height;
      createstrings(rect, margin, labelSize, box, model, nl, label, l, lhs, y, dh);
    }
    return l;
  }
  
  /**
   * Adds one TOP and one BOTTOM candidate per step while x advances by dh. Because y is switched
   * between the rows above and below the node, the y passed in must be the top row.
   */
  private static void createstrings(
      YRectangle rect, 
      double margin,
      YDimension labelSize,
      OrientedRectangle box,
      NodeLabelModel model,
      NodeLayout nl,
      NodeLabelLayout label,
      YList l,
      int lhs,
      double y,
      double dh) {
    double x = rect.getX() - labelSize.width;
    for (int i = 0; i < lhs; ++i){
      YPoint p = new YPoint(x, y);
      {// TOP
        OrientedRectangle newBox = new OrientedRectangle(box);
        newBox.setCenter((p.getX() + labelSize.getWidth() * 0.5),
            (p.getY() + labelSize.getHeight() * 0.5));
        Object param = model.createModelParameter(newBox, nl);
        NodeLabelCandidate cand = new NodeLabelCandidate(newBox, param, label, false);
        l.add(cand);
      }
      y = rect.getY() + rect.height + margin;
      p = new YPoint(x, y);
      {// BOTTOM
        OrientedRectangle newBox = new OrientedRectangle(box);
        newBox.setCenter((p.getX() + labelSize.getWidth() * 0.5),
            (p.getY() + labelSize.getHeight() * 0.5));
        Object param = model.createModelParameter(newBox, nl);
        NodeLabelCandidate cand = new NodeLabelCandidate(newBox, param, label, false);
        l.add(cand);
      }
      x += dh;
      y = rect.getY() - margin - labelSize.height;
    }
  }

  /**
   * The candidate box becomes a model parameter and is then placed by the model. The returned box
   * is where the model actually puts the label, which can differ from the candidate's box.
   */
  private static NodeLabelCandidate relocateCandidate(
      NodeLabelCandidate candidate, NodeLabelLayout label,
      NodeLabelModel model, NodeLayout nl) {
    Object param = model.createModelParameter(candidate.getBox(), nl);
    OrientedRectangle validBox = model.getLabelPlacement(candidate.getBox().getSize(), nl, param);
    return new NodeLabelCandidate(validBox,param,label,false);
  }
  
  private static NodeLabelLayout createLabelLayout(OrientedRectangle box, NodeLabelModel model, Object param) {
    NodeLabelLayoutImpl impl = new NodeLabelLayoutImpl();
    impl.setLabelModel(model);
    impl.setModelParameter(param);
    impl.setOrientedBox(box);
    return impl;
  }
  
  /**
   * A free model is accepted at once. Any other model must place each probe box within 1.0 of
   * itself, and it is rejected at the first failure.
   */
  private static boolean fitsDefaultBoxes(NodeLabelModel model){
    if (model instanceof FreeNodeLabelModel){
      return true;
    }
    for (int i = 0; i < defaultLabelBoxes.length; i++) {
      Object param = model.createModelParameter(defaultLabelBoxes[i], defaultNodeLayout);
      OrientedRectangle result = model.getLabelPlacement(defaultLabelBoxes[i].getSize(), defaultNodeLayout, param);
      if (!OrientedRectangle.contains(defaultLabelBoxes[i], result, 1.0d)){
        return false;
      }
    }
    return true;
  }

  /**
   * Larger graphs get fewer side candidates: 15 up to 100 nodes, 10 up to 500, and 5 beyond that.
   */
  private static int getCandidateLimit(LayoutGraph graph) {
    int candidateLimit = 15;
    if (graph.nodeCount() > 100){
      candidateLimit = 10;
      if (graph.nodeCount() > 500){
        candidateLimit = 5;
      }
    }
    return candidateLimit;
  }

}
