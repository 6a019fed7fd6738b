package layout.hierarchic.incremental;

/**
 * Works on a layering once it is complete, before the layers are sequenced.
 */
interface LayerPostProcessor {
  /**
   * Changes the given layers in place; nothing is returned.
   */
  void process(Layers layers);
}
