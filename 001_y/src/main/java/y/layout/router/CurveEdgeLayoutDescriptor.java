package y.layout.router;

/**
 * How {@link CurveRoutingStage} routes one edge: the straight first and last pieces, the
 * distances it keeps, and whether it writes Bezier control points or a flattened curve.
 */
public class CurveEdgeLayoutDescriptor {
  /** The curve starts right at the port. */
  public static final byte CURVE_CONNECTION_STYLE_ORGANIC = 0;
  /** The curve keeps the direction of the first (last) segment at the port. */
  public static final byte CURVE_CONNECTION_STYLE_KEEP_PORT = 1;

  /**
   * These four distances and the two flags below have no setters, so every descriptor returns the
   * same values.
   */
  public double getMinimumFirstSegmentLength() {
    return 10.0;
  }

  public double getMinimumLastSegmentLength() {
    return 10.0;
  }

  public double getMinimumEdgeToEdgeDistance() {
    return 5.0;
  }

  public double getMinimumNodeToEdgeDistance() {
    return 5.0;
  }

  /**
   * Off, so the curve is written flattened rather than as Bezier control points.
   */
  public boolean isControlPointCreationEnabled() {
    return false;
  }

  public boolean isCurveShortcutsAllowed() {
    return false;
  }

  /**
   * Starts at 0; the setter accepts any value without a range check.
   */
  private double curveUTurnSymmetry;
  /**
   * Both ends default to the organic style, where the curve starts right at the port.
   */
  private byte sourceCurveConnectionStyle = CURVE_CONNECTION_STYLE_ORGANIC;
  private byte targetCurveConnectionStyle = CURVE_CONNECTION_STYLE_ORGANIC;

  public double getCurveUTurnSymmetry() {
    return curveUTurnSymmetry;
  }

  public void setCurveUTurnSymmetry(double curveUTurnSymmetry) {
    this.curveUTurnSymmetry = curveUTurnSymmetry;
  }

  public byte getSourceCurveConnectionStyle() {
    return sourceCurveConnectionStyle;
  }

  public void setSourceCurveConnectionStyle(byte style) {
    this.sourceCurveConnectionStyle = style;
  }

  public byte getTargetCurveConnectionStyle() {
    return targetCurveConnectionStyle;
  }

  public void setTargetCurveConnectionStyle(byte style) {
    this.targetCurveConnectionStyle = style;
  }
}
