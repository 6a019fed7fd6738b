/*
 * Holds a node's box, colours and labels; the box starts 30 by 30 at the origin and is read
 * through getters by labels, hit tests and painting. Each added label is bound back to this
 * realizer, so a label can place itself relative to the box. Painting draws the box and then the
 * labels; the sloppy form leaves the labels out.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.base.Node;
import y.layout.NodeLayout;

/**
 * The look and the box of a node of a {@link Graph2D}: it is the node's layout, so a layouter
 * moves it directly. It has one label to begin with.
 */
public class NodeRealizer implements NodeLayout {
  private Node node;
  private double x, y, width = 30, height = 30;
  private Color fillColor = new Color(255, 204, 0);
  private Color lineColor = Color.black;
  private final List labels = new ArrayList();

  public NodeRealizer() {
    // The constructor adds a label, so getLabel and setLabelText find one.
    addLabel(new NodeLabel());
  }

  public Node getNode() {
    return node;
  }

  /**
   * Package-private; Graph2D calls it when it assigns the realizer.
   */
  void setNode(Node node) {
    this.node = node;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }
  /**
   * Derived from the corner; x 10 and width 30 give 25.
   */
  public double getCenterX() { return x + width / 2; }
  public double getCenterY() { return y + height / 2; }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public void setCenter(double x, double y) {
    // Uses the current size, so set the size first; width 30 and centre x 100 put x at 85.
    setLocation(x - width / 2, y - height / 2);
  }

  public Color getFillColor() { return fillColor; }
  public void setFillColor(Color c) { this.fillColor = c; }
  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { this.lineColor = c; }

  public int labelCount() {
    return labels.size();
  }

  public NodeLabel getLabel() {
    return labels.isEmpty() ? null : (NodeLabel) labels.get(0);
  }

  public NodeLabel getLabel(int i) {
    return (NodeLabel) labels.get(i);
  }

  public void addLabel(NodeLabel label) {
    label.bindRealizer(this);
    labels.add(label);
  }

  public void setLabelText(String text) {
    getLabel().setText(text);
  }

  public boolean contains(double px, double py) {
    // Bounds are inclusive, so a point on the border counts as inside.
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  /** Fills and outlines the box, then paints the labels. */
  public void paint(Graphics2D g) {
    paintBox(g);
    paintText(g);
  }

  public void paintSloppy(Graphics2D g) {
    paintBox(g);
  }

  void paintBox(Graphics2D g) {
    Rectangle2D.Double r = new Rectangle2D.Double(x, y, width, height);
    // A null colour skips that step; the fill comes before the outline so the outline stays
    // visible.
    if (fillColor != null) {
      g.setColor(fillColor);
      g.fill(r);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(r);
    }
  }

  public void paintText(Graphics2D g) {
    // Labels are painted in list order, so later labels cover earlier ones.
    for (int i = 0; i < labels.size(); i++) {
      getLabel(i).paint(g);
    }
  }
}
