package y.util;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Graph;

/**
 * Gives the value of its wrapping map where that map holds one, else the value of the provider it
 * wraps; made on a graph and key, it takes the place of the provider registered there.
 */
public class WrappedObjectDataProvider implements DataProvider
{
  private final DataMap wrapping;
  private final DataProvider wrapped;
  private final Graph graph;
  private final Object key;

  /** Wraps the provider under the key of the graph and registers itself in its place. */
  public WrappedObjectDataProvider(DataMap wrapping, Graph graph, Object key) {
    // The current provider is read before registering, so the wrapper never wraps itself.
    this(wrapping, graph.getDataProvider(key), graph, key);
    graph.addDataProvider(key, this);
  }

  /** Wraps the given provider without registering anywhere. */
  public WrappedObjectDataProvider(DataMap wrapping, DataProvider wrapped) {
    this(wrapping, wrapped, null, null);
  }

  private WrappedObjectDataProvider(DataMap wrapping, DataProvider wrapped, Graph graph, Object key) {
    this.wrapping = wrapping;
    this.wrapped = wrapped;
    this.graph = graph;
    this.key = key;
  }

  public static WrappedObjectDataProvider wrapUsingNodeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph.createNodeMap(), graph, key);
  }

  public static WrappedObjectDataProvider wrapUsingEdgeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph.createEdgeMap(), graph, key);
  }

  public DataProvider getWrappingProvider() {
    return this.wrapping;
  }

  private DataProvider source(Object k) {
    // A null in the wrapping map falls through to the wrapped provider. With nothing wrapped, the
    // wrapping map answers every key.
    return this.wrapping.get(k) != null || this.wrapped == null ? this.wrapping : this.wrapped;
  }

  public Object get(Object k) {
    return this.source(k).get(k);
  }

  public int getInt(Object k) {
    return this.source(k).getInt(k);
  }

  public double getDouble(Object k) {
    return this.source(k).getDouble(k);
  }

  public boolean getBool(Object k) {
    return this.source(k).getBool(k);
  }

  /** Puts the replaced provider back under the key. */
  public void unwrap() {
    // A wrapper made without a graph has nothing to put back.
    if (this.graph == null) {
      return;
    }
    // A key that had no provider before is removed again.
    if (this.wrapped == null) {
      this.graph.removeDataProvider(this.key);
    } else {
      this.graph.addDataProvider(this.key, this.wrapped);
    }
  }

  public void dispose() {
    // Disposing only unwraps; the wrapping map is kept.
    this.unwrap();
  }
}
