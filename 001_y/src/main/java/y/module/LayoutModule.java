package y.module;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import y.base.DataProvider;
import y.base.Graph;
import y.layout.Layouter;
import y.layout.PortCalculator;
import y.option.OptionHandler;
import y.view.Graph2D;

/**
 * Base of the layout modules: a named module with its options that lays out the graph it is
 * started on. With port intersection calculation on, the edge ends are moved to where the edges
 * meet the node borders after the layout.
 */
public abstract class LayoutModule {
  private final String moduleName;
  private OptionHandler optionHandler;
  private Graph2D graph;
  private boolean portIntersectionCalculatorEnabled;
  private final Map backups = new HashMap();

  protected LayoutModule(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public OptionHandler getOptionHandler() {
    // Created once, on first use, so a subclass builds its options only after its own construction
    // is done.
    if (optionHandler == null) {
      optionHandler = createOptionHandler();
    }
    return optionHandler;
  }

  protected abstract OptionHandler createOptionHandler();

  protected abstract void mainrun();

  public void setPortIntersectionCalculatorEnabled(boolean enabled) {
    this.portIntersectionCalculatorEnabled = enabled;
  }

  public Graph2D getGraph2D() {
    return graph;
  }

  /** Lays out the graph with the current option values. */
  public void start(Graph2D graph) {
    // The graph stays set after the run, so getGraph2D still returns it later.
    this.graph = graph;
    mainrun();
  }

  /** Runs the layouter on the graph; a layouter that can't lay it out throws IllegalStateException. */
  protected void launchLayouter(Layouter layouter) {
    // With port calculation on, both the canLayout check and the layout go through the wrapping
    // PortCalculator.
    Layouter l = portIntersectionCalculatorEnabled ? new PortCalculator(layouter) : layouter;
    if (!l.canLayout(graph)) {
      throw new IllegalStateException(moduleName + " can't lay out this graph");
    }
    l.doLayout(graph);
  }

  /** Keeps the provider now registered under the key (or none) for restoreDataProvider. */
  protected void backupDataProvider(Graph graph, Object key) {
    // Backups under one key form a stack. Two backups of keys A then A are undone by two restores
    // in reverse order, the older provider last.
    LinkedList stack = (LinkedList) backups.get(key);
    if (stack == null) {
      backups.put(key, stack = new LinkedList());
    }
    stack.addFirst(new Object[]{graph, graph.getDataProvider(key)});
  }

  /** Registers the provider last backed up under the key again, or removes the key if there was none. */
  protected void restoreDataProvider(Graph graph, Object key) {
    LinkedList stack = (LinkedList) backups.get(key);
    // A restore with no matching backup leaves the graph as it is.
    if (stack == null || stack.isEmpty()) {
      return;
    }
    // The provider is registered on the graph passed to this call.
    DataProvider old = (DataProvider) ((Object[]) stack.removeFirst())[1];
    // Null means no provider was registered under the key at backup time.
    if (old == null) {
      graph.removeDataProvider(key);
    } else {
      graph.addDataProvider(key, old);
    }
  }
}
