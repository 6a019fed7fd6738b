/*
 * Mutable holder that pairs a node set at construction with a port candidate and a fixed flag; the
 * candidate starts null and the flag false until set.
 */
package graph.layout.router.polyline;

import y.base.Node;
import y.layout.PortCandidate;

/**
 * Internal type that manages port candidate and pin
 * assignments for nodes.
 */
 class NodePortHolder {
  private final Node node;
  private PortCandidate portCandidate;
  /**
   * Defaults to false; nothing here ties it to whether portCandidate is set.
   */
  private boolean fixed;

  public NodePortHolder(final Node node) {
    this.node = node;
  }

  public Node getNode() {
    return this.node;
  }

  public PortCandidate getPortCandidate() {
    return this.portCandidate;
  }

  public void setPortCandidate(final PortCandidate portCandidate) {
    this.portCandidate = portCandidate;
  }

  public boolean isFixed() {
    return this.fixed;
  }

  public void setFixed(final boolean fixed) {
    this.fixed = fixed;
  }

}
