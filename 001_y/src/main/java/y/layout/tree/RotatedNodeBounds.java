package y.layout.tree;

import y.layout.NodeLayout;
import y.layout.tree.AbstractRotatableNodePlacer.Matrix;
import y.layout.tree.AbstractRotatableNodePlacer.Vector2D;

class RotatedNodeBounds {
  /**
   * Creates a new rotated node bound using the given node layout and rotation 
   * matrix
   * @param matrix the rotation matrix used for rotating the node bounds
   * @param layout the node layout
   */
  RotatedNodeBounds(Matrix matrix, NodeLayout layout) {
    this.matrix = matrix;
    this.layout = layout;
        
    // Multiplying the size vector by the matrix can flip its signs under rotation, which is why
    // the signs are fixed below.
    Vector2D dimensions = 
      Vector2D.create(layout.getWidth(), layout.getHeight()).multiply(matrix);
    
    width = dimensions.get(0);
    height = dimensions.get(1);

    //we must make sure that negative widths/heights are treated like positive ones

    Vector2D location = 
      Vector2D.create(layout.getX(), layout.getY()).multiply(matrix);
    
    x = location.get(0);
    y = location.get(1);
    
    // A negative extent means the box runs the other way from the rotated corner, so the origin
    // moves back by it and the extent turns positive.
    if (width<0) {
      x += width;
      width = -1 * width;
    }
    
    if (height<0) {
      y += height;
      height = -1 * height;
    }

    
  }
  
  /**
   * Returns the rotation matrix used to determine the rotated node bounds
   */
  Matrix getMatrix() {
    return matrix;
  }
  
  /**
   * Returns the unrotated node layout
   */
  NodeLayout getLayout() {
    return layout;
  }
  
  public double getCoordinate(Vector2D direction) {
    // Only the four axis directions have a defined coordinate; any other vector throws.
    if ( direction.equals(Vector2D.UP) )
        return getY();
    else if ( direction.equals(Vector2D.DOWN) )
        return getY() + getHeight();
    else if ( direction.equals(Vector2D.LEFT) )
        return getX();
    else if ( direction.equals(Vector2D.RIGHT) )
        return getX() + getWidth();
    else
      throw new IllegalArgumentException("Invalid direction " + direction);
  }

  /**
   * Returns the rotated node bound's height
   */
  public double getHeight() {
    return height;
  }

  /**
   * Returns the rotated node bound's width
   */
  public double getWidth() {
    return width;
  }

  /** 
   * Returns the rotated node bound's <code>x</code>-coordinate.
   */
  public double getX() {
    return x;
  }

  /**
   * Returns the rotated node bound's <code>y</code>-coordinate.
   */
  public double getY() {
    return y;
  }
  
  public double getMinX() {
    return x;
  }
  
  public double getMinY() {
    return y;
  }
  
  public double getMaxX() {
    return x + width;
  }
  
  public double getMaxY() {
    return y + height;
  }
  
  public double getCenterX() {
    return x + (width/2);
  }
  
  private Matrix matrix;
  private NodeLayout layout;
  private double width;
  private double height;
  private double x;
  private double y;
}
