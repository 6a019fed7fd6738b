/*
 * Builds providers that give one value for every key. DataProviderOverlayManager puts providers on
 * a graph over its existing ones and later restores the ones that were there first.
 */
package y.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Graph;

/** Data provider helpers. */
public class DataProviders
{
  private DataProviders() {
  }

  /** A provider that gives the same value for every key. */
  public static DataProvider createConstantDataProvider(final Object value) {
    return new DataProvider() {
      public Object get(Object key) {
        return value;
      }

      public int getInt(Object key) {
        // Each typed getter casts the one value, so getInt on a Boolean throws ClassCastException.
        return ((Number) value).intValue();
      }

      public double getDouble(Object key) {
        return ((Number) value).doubleValue();
      }

      public boolean getBool(Object key) {
        return ((Boolean) value).booleanValue();
      }
    };
  }

  /** Registers providers on a graph over the ones there and puts the first ones back later. */
  public static class DataProviderOverlayManager
  {
    private final Graph graph;
    private final Map originals = new HashMap();

    public DataProviderOverlayManager(Graph graph) {
      this.graph = graph;
    }

    public void addDataProvider(Object key, DataProvider provider) {
      // Only the first overlay of a key records what was there, so after two overlays, restoring
      // returns the provider from before both.
      if (!this.originals.containsKey(key)) {
        this.originals.put(key, this.graph.getDataProvider(key));
      }
      this.graph.addDataProvider(key, provider);
    }

    public void restoreOriginalDataProviders() {
      for (Iterator it = this.originals.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        // A null original means the key had no provider, so the overlay is removed rather than
        // replaced.
        if (entry.getValue() == null) {
          this.graph.removeDataProvider(entry.getKey());
        } else {
          this.graph.addDataProvider(entry.getKey(), (DataProvider) entry.getValue());
        }
      }
      // Emptying the record lets the same manager overlay and restore again.
      this.originals.clear();
    }
  }
}
