/*
 * Creates NodeMap, EdgeMap and DataMap views. The hashed kind stores values by key in a HashMap.
 * The index kind reads and writes an array at the key's node or edge index. Both classes implement
 * NodeMap and EdgeMap at once.
 */
package y.util;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import y.base.DataMap;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;

/** Creates data maps: hashed ones for any keys, and ones over arrays indexed by node or edge index. */
public class Maps
{
  private Maps() {
  }

  public static NodeMap createHashedNodeMap() {
    return new HashedMap();
  }

  public static EdgeMap createHashedEdgeMap() {
    return new HashedMap();
  }

  public static DataMap createHashedDataMap() {
    return new HashedMap();
  }

  public static NodeMap createIndexNodeMap(int[] data) {
    return new IndexMap(data);
  }

  public static NodeMap createIndexNodeMap(boolean[] data) {
    return new IndexMap(data);
  }

  public static NodeMap createIndexNodeMap(Object[] data) {
    return new IndexMap(data);
  }

  public static EdgeMap createIndexEdgeMap(int[] data) {
    return new IndexMap(data);
  }

  public static EdgeMap createIndexEdgeMap(double[] data) {
    return new IndexMap(data);
  }

  public static EdgeMap createIndexEdgeMap(boolean[] data) {
    return new IndexMap(data);
  }

  public static EdgeMap createIndexEdgeMap(Object[] data) {
    return new IndexMap(data);
  }

  /** Values in a hash map; a key without a value gives null, 0, 0.0 or false. */
  private static class HashedMap implements NodeMap, EdgeMap
  {
    private final Map map = new HashMap();

    public Object get(Object key) {
      return this.map.get(key);
    }

    public int getInt(Object key) {
      Object v = this.map.get(key);
      // A stored Double is truncated by intValue: 2.7 gives 2. A non-Number value throws
      // ClassCastException.
      return v == null ? 0 : ((Number) v).intValue();
    }

    public double getDouble(Object key) {
      Object v = this.map.get(key);
      return v == null ? 0 : ((Number) v).doubleValue();
    }

    public boolean getBool(Object key) {
      Object v = this.map.get(key);
      // A missing key reads as false, but a stored non-Boolean value throws ClassCastException.
      return v != null && ((Boolean) v).booleanValue();
    }

    public void set(Object key, Object value) {
      this.map.put(key, value);
    }

    public void setInt(Object key, int value) {
      this.map.put(key, Integer.valueOf(value));
    }

    public void setDouble(Object key, double value) {
      this.map.put(key, Double.valueOf(value));
    }

    public void setBool(Object key, boolean value) {
      this.map.put(key, Boolean.valueOf(value));
    }
  }

  /** Values in an array of any component type, at the index of the node or edge. */
  private static class IndexMap implements NodeMap, EdgeMap
  {
    /**
     * Kept as a plain Object so one class serves int, double, boolean and Object arrays, all
     * through java.lang.reflect.Array.
     */
    private final Object data;

    IndexMap(Object data) {
      this.data = data;
    }

    private static int index(Object key) {
      // Any key that is not a Node is cast to Edge, so other keys throw ClassCastException.
      return key instanceof Node ? ((Node) key).index() : ((Edge) key).index();
    }

    public Object get(Object key) {
      // A primitive element comes back wrapped, for example an int[] element as an Integer.
      return Array.get(this.data, index(key));
    }

    public int getInt(Object key) {
      // Array.getInt allows only widening: an int[] reads fine, but a double[] or boolean[] throws
      // IllegalArgumentException. An index past the end throws ArrayIndexOutOfBoundsException.
      return Array.getInt(this.data, index(key));
    }

    public double getDouble(Object key) {
      // On an int[] this widens, so a stored 3 reads as 3.0.
      return Array.getDouble(this.data, index(key));
    }

    public boolean getBool(Object key) {
      return Array.getBoolean(this.data, index(key));
    }

    public void set(Object key, Object value) {
      Array.set(this.data, index(key), value);
    }

    public void setInt(Object key, int value) {
      // Writing widens too: setInt on a double[] stores 3.0, while setInt on a boolean[] throws
      // IllegalArgumentException.
      Array.setInt(this.data, index(key), value);
    }

    public void setDouble(Object key, double value) {
      Array.setDouble(this.data, index(key), value);
    }

    public void setBool(Object key, boolean value) {
      Array.setBoolean(this.data, index(key), value);
    }
  }
}
