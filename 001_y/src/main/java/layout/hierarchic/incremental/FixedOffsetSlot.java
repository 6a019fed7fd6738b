package layout.hierarchic.incremental;

import y.layout.NodeLayout;

/**
 * A slot whose edges begin at a fixed offset from the end of the side.
 */
class FixedOffsetSlot extends BaseSlot {
  /**
   * side and last go to the base slot, and the offset becomes its origin before reset runs.
   */
  FixedOffsetSlot(NodeLayout layout, int side, double offset, boolean last) {
    super(layout, side, last);
    this.origin = offset;
    reset();
  }
}
