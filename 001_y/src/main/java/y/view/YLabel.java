/*
 * Stores a label's text, icon and styling and computes its box. Subclasses give the corner through
 * getLocation, while width and height come from the measured text and icon plus the insets; the
 * two text position codes decide whether text and icon sit side by side, stacked or overlaid. The
 * icon box and text box are carved out of that box. Paint draws the background, outline, icon and
 * text lines inside it, optionally rotated about the box centre. Text is measured with a fixed
 * font render context, so sizes do not depend on any Graphics.
 */
package y.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A label: text and icon, their look, and a place given by a label model and a position
 * relative to the item it belongs to (see the subclasses).
 */
public abstract class YLabel {
  /**
   * One shared instance for every label; 2 on each side adds 4 to both width and height.
   */
  static final YInsets DEFAULT_INSETS = new YInsets(2, 2, 2, 2);
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  /**
   * Empty text measures as zero and is not drawn.
   */
  String text = "";
  private String configuration;
  private Color backgroundColor;
  private Color textColor = Color.black;
  private Color lineColor;
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  /**
   * getTextBox aligns left for 0, right for 2, and centres for any other value.
   */
  private byte alignment = 1;
  byte autoSizePolicy;
  /**
   * A negative value means the size is measured from text and icon each time it is asked for.
   */
  private double contentWidth = -1;
  private double contentHeight = -1;
  double distance = 4;
  /**
   * 16 puts the text after the icon horizontally and 8 puts the icon after the text; with 2, the
   * vertical code decides.
   */
  private byte horizontalTextPosition = 16;
  /**
   * Unless the horizontal code is 8 or 16, the value 2 overlays text and icon instead of stacking
   * them.
   */
  private byte verticalTextPosition = 2;
  private Icon icon;
  private byte iconTextGap = 4;
  private YInsets insets = DEFAULT_INSETS;
  byte model;
  byte position;
  private double rotationAngle;
  private Object userData;
  private boolean visible = true;
  private boolean underlinedTextEnabled;
  /**
   * Read only in the free model 4.
   */
  YPoint offset = YPoint.ORIGIN;

  /**
   * Returns the upper left corner of the label box.
   */
  protected abstract YPoint getLocation();

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  public String getConfiguration() { return configuration; }
  public void setConfiguration(String configuration) { this.configuration = configuration; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color c) { this.backgroundColor = c; }
  public Color getTextColor() { return textColor; }
  public void setTextColor(Color c) { this.textColor = c; }
  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { this.lineColor = c; }
  public Font getFont() { return font; }
  public void setFontSize(int size) { font = font.deriveFont((float) size); }
  public void setFontStyle(int style) { font = font.deriveFont(style); }
  public void setFontName(String name) { font = new Font(name, font.getStyle(), font.getSize()); }
  public byte getAlignment() { return alignment; }
  public void setAlignment(byte alignment) { this.alignment = alignment; }
  public byte getAutoSizePolicy() { return autoSizePolicy; }
  public void setAutoSizePolicy(byte policy) { this.autoSizePolicy = policy; }
  public double getDistance() { return distance; }
  public void setDistance(double distance) { this.distance = distance; }
  public byte getHorizontalTextPosition() { return horizontalTextPosition; }
  public void setHorizontalTextPosition(byte p) { this.horizontalTextPosition = p; }
  public byte getVerticalTextPosition() { return verticalTextPosition; }
  public void setVerticalTextPosition(byte p) { this.verticalTextPosition = p; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public byte getIconTextGap() { return iconTextGap; }
  public void setIconTextGap(byte gap) { this.iconTextGap = gap; }
  public YInsets getInsets() { return insets; }
  public byte getModel() { return model; }
  public void setModel(byte model) { this.model = model; }
  public byte getPosition() { return position; }
  public void setPosition(byte position) { this.position = position; }
  public double getRotationAngle() { return rotationAngle; }
  public void setRotationAngle(double angle) { this.rotationAngle = angle; }
  public Object getUserData() { return userData; }
  public void setUserData(Object userData) { this.userData = userData; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public void setUnderlinedTextEnabled(boolean enabled) { this.underlinedTextEnabled = enabled; }
  public YPoint getOffset() { return offset; }

  /** The model as a value; labels of one model compare equal by class. */
  public Object getLabelModel() { return Byte.valueOf(model); }

  /** The place of the label within its model: the position, or the offset in the free model. */
  public Object getModelParameter() { return model == 4 ? (Object) offset : Byte.valueOf(position); }

  /**
   * A negative value restores measuring.
   */
  public void setContentSize(double width, double height) {
    this.contentWidth = width;
    this.contentHeight = height;
  }

  public double getContentWidth() {
    // Example: text 40 wide, icon 16, gap 4 and horizontal code 16 give 60, and the insets make
    // the width 64.
    return contentWidth >= 0 ? contentWidth : layoutSize(textSize().getWidth(), iconWidth(), true);
  }

  public double getContentHeight() {
    return contentHeight >= 0 ? contentHeight : layoutSize(textSize().getHeight(), iconHeight(), false);
  }

  public double getWidth() { return getContentWidth() + insets.left + insets.right; }
  public double getHeight() { return getContentHeight() + insets.top + insets.bottom; }

  /**
   * Uses the overridable width and height, so a node label's auto-size policy applies here too.
   */
  public YRectangle getBox() {
    YPoint p = getLocation();
    return new YRectangle(p.x, p.y, getWidth(), getHeight());
  }

  /** The icon's box: left of the text (or above it, as the text positions say). */
  public YRectangle getIconBox() {
    YRectangle b = getBox();
    double x = b.x + insets.left, y = b.y + insets.top;
    // The icon starts at the inner top-left corner and moves to the right edge for code 8, or to
    // the bottom edge for codes 2 and 1.
    if (horizontalTextPosition == 8) {
      x = b.x + b.width - insets.right - iconWidth();
    } else if (verticalTextPosition == 1 && horizontalTextPosition == 2) {
      y = b.y + b.height - insets.bottom - iconHeight();
    }
    return new YRectangle(x, y, iconWidth(), iconHeight());
  }

  public YRectangle getTextBox() {
    YRectangle b = getBox();
    Rectangle2D t = textSize();
    double x = b.x + insets.left, y = b.y + insets.top;
    // The text moves past the icon and gap when it follows the icon across (16) or below it (2
    // with 4).
    if (icon != null && horizontalTextPosition == 16) {
      x += iconWidth() + iconTextGap;
    } else if (icon != null && horizontalTextPosition == 2 && verticalTextPosition == 4) {
      y += iconHeight() + iconTextGap;
    }
    // Inner is the width left for text after the insets and any icon shift.
    double inner = b.width - insets.left - insets.right - (x - b.x - insets.left);
    if (icon != null && horizontalTextPosition == 8) {
      inner -= iconWidth() + iconTextGap;
    }
    // Centring example: inner 50 and text 40 add 5.
    x += alignment == 0 ? 0 : alignment == 2 ? inner - t.getWidth() : (inner - t.getWidth()) / 2;
    return new YRectangle(x, y, t.getWidth(), t.getHeight());
  }

  public boolean contains(double x, double y) {
    YRectangle b = getBox();
    // Tests the unrotated box with its edges included; a hidden label contains no point.
    return visible && x >= b.x && x <= b.x + b.width && y >= b.y && y <= b.y + b.height;
  }

  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    YRectangle b = getBox();
    // The transform is restored at the end, so the rotation does not carry into later painting.
    AffineTransform old = g.getTransform();
    if (rotationAngle != 0) {
      // Rotates by the angle, given in degrees, about the box centre.
      g.rotate(Math.toRadians(rotationAngle), b.x + b.width / 2, b.y + b.height / 2);
    }
    Rectangle2D.Double r = new Rectangle2D.Double(b.x, b.y, b.width, b.height);
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fill(r);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(r);
    }
    if (icon != null) {
      YRectangle ib = getIconBox();
      icon.paintIcon(null, g, (int) Math.round(ib.x), (int) Math.round(ib.y));
    }
    if (text.length() > 0) {
      YRectangle tb = getTextBox();
      g.setFont(font);
      g.setColor(textColor);
      String[] lines = text.split("\n");
      // Each line gets an equal band of the text box, with its baseline at the band top plus its
      // ascent; with two lines in height 30, the second band starts at 15.
      double lh = tb.height / lines.length;
      for (int i = 0; i < lines.length; i++) {
        float baseline = (float) (tb.y + lh * i + font.getLineMetrics(lines[i], FRC).getAscent());
        g.drawString(lines[i], (float) tb.x, baseline);
        if (underlinedTextEnabled) {
          // The underline runs one pixel below the baseline across the full text box width.
          g.drawLine((int) tb.x, (int) baseline + 1, (int) (tb.x + tb.width), (int) baseline + 1);
        }
      }
    }
    g.setTransform(old);
  }

  private Rectangle2D textSize() {
    if (text.length() == 0) {
      return new Rectangle2D.Double();
    }
    // Width is the widest line and height the sum of the line heights; String.split drops trailing
    // empty lines, so a final newline adds no height.
    String[] lines = text.split("\n");
    double w = 0, h = 0;
    for (int i = 0; i < lines.length; i++) {
      w = Math.max(w, font.getStringBounds(lines[i], FRC).getWidth());
      h += font.getLineMetrics(lines[i], FRC).getHeight();
    }
    return new Rectangle2D.Double(0, 0, w, h);
  }

  private double iconWidth() { return icon == null ? 0 : icon.getIconWidth(); }
  private double iconHeight() { return icon == null ? 0 : icon.getIconHeight(); }

  /** Text and icon side by side when the text is left or right of the icon, else stacked or overlaid. */
  private double layoutSize(double text, double icon, boolean horizontal) {
    if (icon == 0 || text == 0) {
      // If either part is missing, the other alone sets the size.
      return Math.max(text, icon);
    }
    boolean sideBySide = horizontalTextPosition == 8 || horizontalTextPosition == 16;
    boolean stacked = !sideBySide && verticalTextPosition != 2;
    // Example: text height 15, icon 16, gap 4 with codes 2 and 4 stack to 35, while horizontal
    // code 16 gives the larger height, 16.
    return (horizontal ? sideBySide : stacked) ? text + iconTextGap + icon : Math.max(text, icon);
  }
}
