// Stand-in for the host's graph-library wrapper arrow: the kind of head at an edge's end, or a named custom head.
package com.intellij.openapi.graph.view;

public final class Arrow {
  public static final byte NONE_TYPE = 0;
  public static final byte STANDARD_TYPE = 1;
  public static final byte DELTA_TYPE = 2;
  public static final byte WHITE_DELTA_TYPE = 3;
  public static final byte DIAMOND_TYPE = 4;
  public static final byte WHITE_DIAMOND_TYPE = 5;
  public static final byte SHORT_TYPE = 6;
  public static final byte PLAIN_TYPE = 7;
  public static final byte CONCAVE_TYPE = 8;
  public static final byte CONVEX_TYPE = 9;
  public static final byte CIRCLE_TYPE = 10;
  public static final byte TRANSPARENT_CIRCLE_TYPE = 11;
  public static final byte DASH_TYPE = 12;
  public static final byte SKEWED_DASH_TYPE = 13;
  public static final byte T_SHAPE_TYPE = 14;
  public static final byte CROWS_FOOT_ONE_MANDATORY_TYPE = 15;
  public static final byte CROWS_FOOT_ONE_OPTIONAL_TYPE = 16;
  public static final byte CROWS_FOOT_MANY_MANDATORY_TYPE = 17;
  public static final byte CROWS_FOOT_MANY_OPTIONAL_TYPE = 18;
  public static final byte CROWS_FOOT_MANY_TYPE = 19;
  public static final byte CROWS_FOOT_ONE_TYPE = 20;
  public static final byte CROWS_FOOT_OPTIONAL_TYPE = 21;
  public static final byte CUSTOM_TYPE = 22;
  public static final Arrow NONE = new Arrow(NONE_TYPE, null);
  public static final Arrow STANDARD = new Arrow(STANDARD_TYPE, null);
  public static final Arrow DELTA = new Arrow(DELTA_TYPE, null);
  public static final Arrow WHITE_DELTA = new Arrow(WHITE_DELTA_TYPE, null);
  public static final Arrow DIAMOND = new Arrow(DIAMOND_TYPE, null);
  public static final Arrow WHITE_DIAMOND = new Arrow(WHITE_DIAMOND_TYPE, null);

  private final byte type;
  private final String customName;

  private Arrow(byte type, String customName) {
    this.type = type;
    this.customName = customName;
  }

  /** A head drawn by the painter registered under {@code name}. */
  public static Arrow custom(String name) {
    return new Arrow(CUSTOM_TYPE, name);
  }

  public byte getType() {
    return type;
  }

  public String getCustomName() {
    return customName;
  }
}
