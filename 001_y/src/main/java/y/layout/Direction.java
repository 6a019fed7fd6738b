/*
 * Four fixed instances numbered clockwise, so turning and mirroring add to the number modulo 4 and
 * index into ALL; the constructor is private, so comparing with == is enough.
 */
package y.layout;

/**
 * One of the four main directions.
 */
public final class Direction {
  public static final Direction UP = new Direction(0, "UP");
  public static final Direction RIGHT = new Direction(1, "RIGHT");
  public static final Direction DOWN = new Direction(2, "DOWN");
  public static final Direction LEFT = new Direction(3, "LEFT");

  private static final Direction[] ALL = {UP, RIGHT, DOWN, LEFT};

  private final int id;
  private final String name;

  private Direction(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Returns the numeric value: 0 up, 1 right, 2 down, 3 left (clockwise).
   */
  public int getDirection() {
    return id;
  }

  public Direction getMirror() {
    // RIGHT is 1, and (1+2)%4 = 3 gives LEFT.
    return ALL[(id + 2) % 4];
  }

  public Direction getTurnCW() {
    return ALL[(id + 1) % 4];
  }

  public Direction getTurnCCW() {
    // Adding 3 modulo 4 is one counter-clockwise turn: UP 0 becomes 3, LEFT.
    return ALL[(id + 3) % 4];
  }

  public boolean isHorizontal() {
    return this == LEFT || this == RIGHT;
  }

  public boolean isVertical() {
    return this == UP || this == DOWN;
  }

  public String toString() {
    return name;
  }
}
