package y.layout.orthogonal.bend;

import y.layout.orthogonal.edgelabel.EdgeDirection;

/**
 * A bend on a face boundary: from where to where it turns, its kind (0 a convex, 1 a reflex
 * turn), the direction it leaves in and its length.
 */
public class BendInfo {
  private final BendEnd start;
  private final BendEnd end;
  /**
   * Only 0 and 1 are described. The constructor checks none of its values.
   */
  private final int kind;
  private final EdgeDirection direction;
  private final int length;

  /**
   * The values are kept exactly as passed.
   */
  public BendInfo(BendEnd start, BendEnd end, int kind, EdgeDirection direction, int length) {
    this.start = start;
    this.end = end;
    this.kind = kind;
    this.direction = direction;
    this.length = length;
  }

  public BendEnd getStart() {
    return start;
  }

  public BendEnd getEnd() {
    return end;
  }

  public int getKind() {
    return kind;
  }

  public EdgeDirection getDirection() {
    return direction;
  }
}
