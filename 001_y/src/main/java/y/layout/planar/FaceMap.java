/*
 * Stores one value per face in a hashed data map. Each getter and setter passes its call to that
 * map, with the face as the key.
 */
package y.layout.planar;

import y.base.DataMap;
import y.util.Maps;

/**
 * Holds a value for each face of a planar embedding.
 */
public class FaceMap implements DataMap {
  /**
   * Created with each FaceMap, so the values live only as long as that FaceMap does.
   */
  private final DataMap values = Maps.createHashedDataMap();

  public Object get(Object face) { return values.get(face); }
  public int getInt(Object face) { return values.getInt(face); }
  public double getDouble(Object face) { return values.getDouble(face); }
  public boolean getBool(Object face) { return values.getBool(face); }
  public void set(Object face, Object value) { values.set(face, value); }
  public void setInt(Object face, int value) { values.setInt(face, value); }
  public void setDouble(Object face, double value) { values.setDouble(face, value); }
  public void setBool(Object face, boolean value) { values.setBool(face, value); }
}
