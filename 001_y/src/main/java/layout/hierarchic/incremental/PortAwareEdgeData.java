/*
 * Edge data that can be flagged port-aware and combined with a source or target port constraint.
 */
package layout.hierarchic.incremental;

import y.layout.PortConstraint;

 interface PortAwareEdgeData
  extends EdgeData
{
  void setPortAware(boolean portAware);

  EdgeData withPortConstraint(boolean atSource, PortConstraint constraint);
}
