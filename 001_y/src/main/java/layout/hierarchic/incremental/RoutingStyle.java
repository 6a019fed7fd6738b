/*
 * Holds one descriptor's routing choices as plain fields that callers read through getters. Only
 * the default style and the styles for self loops, same-layer edges, back loops and edge groups
 * have setters. createCopy gives a descriptor with its own fields, so changing the copy leaves the
 * original as it was.
 */
package layout.hierarchic.incremental;

/**
 * How the edges of a descriptor are routed: a style (0 polyline, 1 orthogonal, 2 octilinear,
 * 3 curved) for ordinary edges, self loops, same-layer edges, back loops and edge groups, and
 * for curves their connection styles, control points, shortcuts and U-turn symmetry.
 */
public class RoutingStyle {
  private byte defaultStyle;
  private byte selfloopStyle;
  private byte sameLayerStyle;
  private byte backloopStyle;
  private byte edgeGroupStyle;
  private byte sourceCurveConnectionStyle;
  private byte targetCurveConnectionStyle;
  /**
   * Starts true, unlike curveShortcuts, which starts false; the curve connection styles and the
   * U-turn symmetry start at 0.
   */
  private boolean controlPointCreation = true;
  private boolean curveShortcuts;
  private double curveUTurnSymmetry;

  /**
   * Seeds the four special styles from the default once. For example, after new RoutingStyle(1)
   * and then setDefaultEdgeRoutingStyle(0), the self-loop style is still 1.
   */
  public RoutingStyle(byte defaultStyle) {
    this.defaultStyle = defaultStyle;
    this.selfloopStyle = this.sameLayerStyle = this.backloopStyle = this.edgeGroupStyle = defaultStyle;
  }

  /**
   * Lets the constructor set the default, then overwrites every other field, so each of the ten
   * values of this descriptor reaches the copy.
   */
  public RoutingStyle createCopy() {
    RoutingStyle copy = new RoutingStyle(defaultStyle);
    copy.selfloopStyle = selfloopStyle;
    copy.sameLayerStyle = sameLayerStyle;
    copy.backloopStyle = backloopStyle;
    copy.edgeGroupStyle = edgeGroupStyle;
    copy.sourceCurveConnectionStyle = sourceCurveConnectionStyle;
    copy.targetCurveConnectionStyle = targetCurveConnectionStyle;
    copy.controlPointCreation = controlPointCreation;
    copy.curveShortcuts = curveShortcuts;
    copy.curveUTurnSymmetry = curveUTurnSymmetry;
    return copy;
  }

  public byte getDefaultEdgeRoutingStyle() {
    return defaultStyle;
  }

  /**
   * Changes the default alone; the self-loop, same-layer, back-loop and edge-group styles keep the
   * values they had.
   */
  public void setDefaultEdgeRoutingStyle(byte style) {
    this.defaultStyle = style;
  }

  public byte getSelfloopRoutingStyle() {
    return selfloopStyle;
  }

  public void setSelfloopRoutingStyle(byte style) {
    this.selfloopStyle = style;
  }

  public byte getSameLayerEdgeRoutingStyle() {
    return sameLayerStyle;
  }

  public void setSameLayerEdgeRoutingStyle(byte style) {
    this.sameLayerStyle = style;
  }

  public byte getBackloopRoutingStyle() {
    return backloopStyle;
  }

  public void setBackloopRoutingStyle(byte style) {
    this.backloopStyle = style;
  }

  public byte getEdgeGroupRoutingStyle() {
    return edgeGroupStyle;
  }

  public void setEdgeGroupRoutingStyle(byte style) {
    this.edgeGroupStyle = style;
  }

  public byte getSourceCurveConnectionStyle() {
    return sourceCurveConnectionStyle;
  }

  public byte getTargetCurveConnectionStyle() {
    return targetCurveConnectionStyle;
  }

  public boolean isControlPointCreationEnabled() {
    return controlPointCreation;
  }

  public boolean isCurveShortcutsAllowed() {
    return curveShortcuts;
  }

  public double getCurveUTurnSymmetry() {
    return curveUTurnSymmetry;
  }
}
