package y.layout.seriesparallel;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * The short names under which the sink-side router and the label stage read the settings of an
 * {@link EdgeSelectionSink}.
 */
abstract class p {
  public abstract LayoutGraph getGraph();

  public abstract boolean isOctilinearRouting();

  public abstract double getOctilinearOffset();

  public abstract double getMinEdgeToEdgeDistance();

  public abstract double getMinNodeToEdgeDistance();

  public abstract boolean isForkStyleNode(Node node);

  public abstract boolean hasFreePortAssignment(Node node);

  public abstract byte getRoutingStyle();

  public abstract EdgeLayoutDescriptor getEdgeLayout(Edge edge);

  public abstract boolean isIntegratedEdgeLabeling();

  abstract DataProvider getSavedProvider();

  LayoutGraph q() {
    return getGraph();
  }

  boolean t() {
    return isOctilinearRouting();
  }

  double k() {
    return getOctilinearOffset();
  }

  double g() {
    return getMinEdgeToEdgeDistance();
  }

  double i() {
    return getMinNodeToEdgeDistance();
  }

  boolean e(Node node) {
    return isForkStyleNode(node);
  }

  boolean g(Node node) {
    return hasFreePortAssignment(node);
  }

  byte v() {
    return getRoutingStyle();
  }

  EdgeLayoutDescriptor b(Edge edge) {
    return getEdgeLayout(edge);
  }

  /** Whether edge labels are placed with the layout. */
  boolean j() {
    return isIntegratedEdgeLabeling();
  }

  /** The edges left out of the series-parallel part, routed afterwards. */
  DataProvider n() {
    return getSavedProvider();
  }
}
