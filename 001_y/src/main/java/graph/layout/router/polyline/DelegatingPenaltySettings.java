package graph.layout.router.polyline;

/**
 * Delegating <code>PenaltySettings</code> implementation that allows to override individual penalty settings.
 */
class DelegatingPenaltySettings extends PenaltySettings {
  /**
   * Delegate consulted for every penalty whose override flag is still false; it is never replaced
   * after construction.
   */
  private PenaltySettings mc;

  /**
   * Each double holds an override value and the boolean after it records whether that value was
   * set, so an explicit 0 still overrides the delegate.
   */
  private double fc;
  private boolean wc;
  private double cd;
  private boolean nc;
  private double oc;
  private boolean xc;
  private double zb;
  private boolean uc;
  private double qc;
  private boolean sb;
  private double kc;
  private boolean hd;
  private double gc;
  private boolean sc;
  private double vb;
  private boolean yc;
  private double ec;
  private boolean ub;
  private double ac;
  private boolean dd;
  private double tb;
  private boolean ad;
  private double vc;
  private boolean zc;
  private double dc;
  private boolean ed;
  private double rc;
  private boolean hc;
  private double fd;
  private boolean tc;
  private double ic;
  private boolean lc;
  private double pc;
  private boolean cc;
  private double yb;
  private boolean jc;
  private double gd;
  private boolean bc;
  private double wb;
  private boolean bd;
  private double rb;
  private boolean xb;

  /**
   * Creates a new <code>DelegatingPenaltySettings</code> instance with the given delegate.
   */
  public DelegatingPenaltySettings(PenaltySettings delegate) {
    this.mc = delegate;
  }

  public double getEdgeLengthPenalty() {
    // Only a value passed to the setter wins; until then the delegate's current value is returned,
    // so later changes to the delegate show through.
    return this.wc ? this.fc : this.mc.getEdgeLengthPenalty();
  }

  public void setEdgeLengthPenalty(double edgeLengthPenalty) {
    this.fc = edgeLengthPenalty;
    // Setting the flag makes the override permanent for this instance; there is no way to fall
    // back to the delegate again.
    this.wc = true;
  }

  public double getBendPenalty() {
    return this.nc ? this.cd : this.mc.getBendPenalty();
  }

  public void setBendPenalty(double bendPenalty) {
    this.cd = bendPenalty;
    this.nc = true;
  }

  public double getEdgeCrossingPenalty() {
    return this.xc ? this.oc : this.mc.getEdgeCrossingPenalty();
  }

  public void setEdgeCrossingPenalty(double edgeCrossingPenalty) {
    this.oc = edgeCrossingPenalty;
    this.xc = true;
  }

  public double getNodeCrossingPenalty() {
    return this.uc ? this.zb : this.mc.getNodeCrossingPenalty();
  }

  public void setNodeCrossingPenalty(double nodeCrossingPenalty) {
    this.zb = nodeCrossingPenalty;
    this.uc = true;
  }

  public double getGroupNodeCrossingPenalty() {
    // Same override rule as above: a set value wins, otherwise the delegate answers.
    return this.sb
        ? this.qc
        : this.mc.getGroupNodeCrossingPenalty();
  }

  public void setGroupNodeCrossingPenalty(double groupNodeCrossingPenalty) {
    this.qc = groupNodeCrossingPenalty;
    this.sb = true;
  }

  public double getNodeLabelCrossingPenalty() {
    return this.hd
        ? this.kc
        : this.mc.getNodeLabelCrossingPenalty();
  }

  public void setNodeLabelCrossingPenalty(double nodeLabelCrossingPenalty) {
    this.kc = nodeLabelCrossingPenalty;
    this.hd = true;
  }

  public double getEdgeLabelCrossingPenalty() {
    return this.sc
        ? this.gc
        : this.mc.getEdgeLabelCrossingPenalty();
  }

  public void setEdgeLabelCrossingPenalty(double edgeLabelCrossingPenalty) {
    this.gc = edgeLabelCrossingPenalty;
    this.sc = true;
  }

  public double getMinimalNodeToEdgeDistancePenalty() {
    return this.yc
        ? this.vb
        : this.mc.getMinimalNodeToEdgeDistancePenalty();
  }

  public void setMinimalNodeToEdgeDistancePenalty(double minimalNodeToEdgeDistancePenalty) {
    this.vb = minimalNodeToEdgeDistancePenalty;
    this.yc = true;
  }

  public double getMinimalGroupNodeToEdgeDistancePenalty() {
    return this.ub ? this.ec
        : this.mc.getMinimalGroupNodeToEdgeDistancePenalty();
  }

  public void setMinimalGroupNodeToEdgeDistancePenalty(double minimalGroupNodeToEdgeDistancePenalty) {
    this.ec = minimalGroupNodeToEdgeDistancePenalty;
    this.ub = true;
  }

  public double getMinimalEdgeToEdgeDistancePenalty() {
    return this.dd
        ? this.ac
        : this.mc.getMinimalEdgeToEdgeDistancePenalty();
  }

  public void setMinimalEdgeToEdgeDistancePenalty(double minimalEdgeToEdgeDistancePenalty) {
    this.ac = minimalEdgeToEdgeDistancePenalty;
    this.dd = true;
  }

  public double getMinimalNodeCornerDistancePenalty() {
    return this.ad ? this.tb
        : this.mc.getMinimalNodeCornerDistancePenalty();
  }

  public void setMinimalNodeCornerDistancePenalty(double minimalNodeCornerDistancePenalty) {
    this.tb = minimalNodeCornerDistancePenalty;
    this.ad = true;
  }

  public double getMinimalFirstLastSegmentLengthPenalty() {
    return this.zc ? this.vc
        : this.mc.getMinimalFirstLastSegmentLengthPenalty();
  }

  public void setMinimalFirstLastSegmentLengthPenalty(double minimalFirstLastSegmentLengthPenalty) {
    this.vc = minimalFirstLastSegmentLengthPenalty;
    this.zc = true;
  }

  public double getBendsInNodeToEdgeDistancePenalty() {
    return this.ed ? this.dc
        : this.mc.getBendsInNodeToEdgeDistancePenalty();
  }

  public void setBendsInNodeToEdgeDistancePenalty(double bendsInNodeToEdgeDistancePenalty) {
    this.dc = bendsInNodeToEdgeDistancePenalty;
    this.ed = true;
  }

  public double getMonotonyViolationPenalty() {
    return this.hc
        ? this.rc
        : this.mc.getMonotonyViolationPenalty();
  }

  public void setMonotonyViolationPenalty(double monotonyViolationPenalty) {
    this.rc = monotonyViolationPenalty;
    this.hc = true;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return this.tc ? this.fd
        : this.mc.getPartitionGridCellReentrancePenalty();
  }

  public void setPartitionGridCellReentrancePenalty(double partitionGridCellReentrancePenalty) {
    this.fd = partitionGridCellReentrancePenalty;
    this.tc = true;
  }

  public double getPortViolationPenalty() {
    return this.lc
        ? this.ic
        : this.mc.getPortViolationPenalty();
  }

  public void setPortViolationPenalty(double portViolationPenalty) {
    this.ic = portViolationPenalty;
    this.lc = true;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return this.cc
        ? this.pc
        : this.mc.getInvalidEdgeGroupingPenalty();
  }

  public void setInvalidEdgeGroupingPenalty(double invalidEdgeGroupingPenalty) {
    this.pc = invalidEdgeGroupingPenalty;
    this.cc = true;
  }

  public double getSingleSideSelfLoopPenalty() {
    return this.jc
        ? this.yb
        : this.mc.getSingleSideSelfLoopPenalty();
  }

  public void setSingleSideSelfLoopPenalty(double singleSideSelfLoopPenalty) {
    this.yb = singleSideSelfLoopPenalty;
    this.jc = true;
  }

  public double getSketchViolationPenalty() {
    return this.bc
        ? this.gd
        : this.mc.getSketchViolationPenalty();
  }

  public void setSketchViolationPenalty(double sketchViolationPenalty) {
    this.gd = sketchViolationPenalty;
    this.bc = true;
  }

  public double getAdjacentEdgeCrossingPenalty() {
    return this.bd
        ? this.wb
        : this.mc.getAdjacentEdgeCrossingPenalty();
  }

  public void setAdjacentEdgeCrossingPenalty(double adjacentEdgeCrossingPenalty) {
    this.wb = adjacentEdgeCrossingPenalty;
    this.bd = true;
  }

  public double getSelfCrossingPenalty() {
    return this.xb
        ? this.rb
        : this.mc.getSelfCrossingPenalty();
  }

  public void setSelfCrossingPenalty(double selfCrossingPenalty) {
    this.rb = selfCrossingPenalty;
    this.xb = true;
  }

  /**
   * Returns a new <code>DelegatingPenaltySettings</code> instance that is a copy of this
   * <code>DelegatingPenaltySettings</code> instance.
   */
  public PenaltySettings createCopy() {
    // newInstance builds a fresh instance sharing the same delegate, so the copy keeps reading
    // through to it for every unset penalty.
    DelegatingPenaltySettings copy = (DelegatingPenaltySettings) newInstance();
    // Copies the base settings; the override values and their flags are copied by the lines
    // below, which the copy needs in order to use those values instead of the delegate.
    copyValues(this, copy);
    copy.fc = this.fc; copy.cd = this.cd; copy.oc = this.oc; copy.zb = this.zb; copy.qc = this.qc;
    copy.kc = this.kc; copy.gc = this.gc; copy.vb = this.vb; copy.ec = this.ec; copy.ac = this.ac;
    copy.tb = this.tb; copy.vc = this.vc; copy.dc = this.dc; copy.rc = this.rc; copy.fd = this.fd;
    copy.ic = this.ic; copy.pc = this.pc; copy.yb = this.yb; copy.gd = this.gd; copy.wb = this.wb;
    copy.rb = this.rb;
    // Every flag must be copied, otherwise the copy would silently revert that penalty to the
    // delegate's value.
    copy.nc = this.nc;
    copy.xc = this.xc;
    copy.uc = this.uc;
    copy.sb = this.sb;
    copy.hd = this.hd;
    copy.sc = this.sc;
    copy.yc = this.yc;
    copy.ub = this.ub;
    copy.dd = this.dd;
    copy.ad = this.ad;
    copy.zc = this.zc;
    copy.ed = this.ed;
    copy.hc = this.hc;
    copy.tc = this.tc;
    copy.lc = this.lc;
    copy.cc = this.cc;
    copy.jc = this.jc;
    copy.bc = this.bc;
    copy.bd = this.bd;
    // The edge length flag wc is among the flags copied here.
    copy.wc = this.wc;
    copy.xb = this.xb;
    return copy;
  }

  protected PenaltySettings newInstance() {
    // The copy shares the delegate object itself.
    return new DelegatingPenaltySettings(this.mc);
  }
}
