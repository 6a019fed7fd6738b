package layout.hierarchic.incremental;

/**
 * The ordered layers of a layering.
 */
public interface Layers {
  int size();

  /**
   * Index 0 is the top layer, as the sequencer assumes.
   */
  Layer getLayer(int index);

  Layer insert(byte type, int index);

  void remove(int index);

  Layers createInstance();
}
