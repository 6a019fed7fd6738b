// Stand-in for the host's graph-library wrapper node realizer: a y.view node realizer's box.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.layout.NodeLayout;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

public final class NodeRealizer implements NodeLayout {
  private final y.view.NodeRealizer myRealizer;

  public NodeRealizer(y.view.NodeRealizer realizer) {
    myRealizer = realizer;
  }

  public y.view.NodeRealizer getYRealizer() { return myRealizer; }

  public double getX() { return myRealizer.getX(); }

  public double getY() { return myRealizer.getY(); }

  public double getWidth() { return myRealizer.getWidth(); }

  public double getHeight() { return myRealizer.getHeight(); }

  public Rectangle2D.Double getBoundingBox() { return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()); }

  @Override
  public void setLocation(double x, double y) { myRealizer.setLocation(x, y); }

  /** The colours all realizers of the kind paint with. */
  public static final class Statics {
    private static Color ourHotSpotColor = Color.BLACK;

    public static Color getHotSpotColor() { return ourHotSpotColor; }

    public static void setHotSpotColor(Color color) { ourHotSpotColor = color; }
  }
}
