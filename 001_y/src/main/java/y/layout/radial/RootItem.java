package y.layout.radial;

/**
 * The synthetic center when no single node is the center.
 */
class RootItem extends RadialItem {

  RootItem() {
    // Position 0 in layer 0, which is where the layouter takes its center from.
    super(0, 0);
  }
}
