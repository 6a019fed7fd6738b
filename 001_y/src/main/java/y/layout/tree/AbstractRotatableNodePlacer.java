package y.layout.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Base of the node placers that place a subtree in their own frame, which a {@link Matrix}
 * turns or mirrors against the layout: the children grow downwards in the frame, whatever the
 * matrix makes of that in the layout.
 */
public abstract class AbstractRotatableNodePlacer implements NodePlacer
{
  /** Stays 0. */
  static int controlFlag;

  /**
   * Turns or mirrors this placer's frame against the layout. Every point, side and comparison in
   * this class goes through it.
   */
  protected final Matrix modificationMatrix;
  protected LayoutGraph graph;
  protected double spacing = 20.0;
  /** The shapes of the children placed in the current call. */
  protected List createdChildren;
  /** The subtree shapes of the children, during a call. */
  protected DataProvider subtreeShapeProvider;
  private DataProvider nodeShapeProvider;
  private Map childShapes;

  protected AbstractRotatableNodePlacer(Matrix modificationMatrix)
  {
    this.modificationMatrix = modificationMatrix;
  }

  public Matrix getModificationMatrix()
  {
    return modificationMatrix;
  }

  public double getSpacing()
  {
    return spacing;
  }

  public void setSpacing(double spacing)
  {
    this.spacing = spacing;
  }

  /** The side (in this placer's frame) of the child at which its edge connects. */
  protected abstract byte determineChildConnector(Node child);

  /** Places the subtree of the root in this placer's frame, the parent at the given side. */
  protected abstract SubtreeBounds placeSubtree(Node root, byte direction);

  /**
   * determineChildConnector answers with a side of this placer's frame. The layouter expects a
   * side of the layout, so each answer is translated here.
   */
  public void determineChildConnectors(Node node, DataMap connectors)
  {
    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
      connectors.setInt(ec.edge().target(), translateDirectionToReal(determineChildConnector(ec.edge().target())));
    }
  }

  /**
   * Keeps the graph, the providers and the per-call child caches in fields while the call runs.
   * The finally block drops the graph, the created children and the child cache again.
   */
  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
                                                       LayoutGraph graph, Node root, byte rootOrientation)
  {
    this.graph = graph;
    this.nodeShapeProvider = nodeShapes;
    this.subtreeShapeProvider = subtreeShapes;
    this.createdChildren = new ArrayList();
    this.childShapes = new HashMap();
    try {
      // The parent's side comes in as a side of the layout and is handed on as a side of this
      // placer's frame.
      SubtreeBounds result = placeSubtree(root, translateDirectionToModel(rootOrientation));
      // getShape is called on every child view taken in during this call, not only on the result,
      // before the call returns.
      for (int i = 0; i < createdChildren.size(); i++) {
        ((SubtreeBounds) createdChildren.get(i)).getShape();
      }
      return result.getShape();
    } finally {
      this.graph = null;
      this.createdChildren = null;
      this.childShapes = null;
    }
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
  {
    return null;
  }

  /** Orders out-edges by their targets' x in this placer's frame. */
  public Comparator createComparator()
  {
    // Reads the targets' current centres at compare time, so the order follows wherever the nodes
    // stand when sorting runs.
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        LayoutGraph g = (LayoutGraph) ((Edge) o1).getGraph();
        double x1 = translatePoint(modificationMatrix, g.getCenter(((Edge) o1).target())).getX();
        double x2 = translatePoint(modificationMatrix, g.getCenter(((Edge) o2).target())).getX();
        return Double.compare(x1, x2);
      }
    };
  }

  /** A side of this placer's frame as a side of the layout. */
  protected byte translateDirectionToReal(byte direction)
  {
    // inverse() is the transpose. For these eight matrices, with entries 0 and ±1, the transpose
    // is the inverse. So this undoes translateDirectionToModel.
    return (byte) modificationMatrix.inverse().side(direction);
  }

  /** A side of the layout as a side of this placer's frame. */
  protected byte translateDirectionToModel(byte direction)
  {
    return (byte) modificationMatrix.side(direction);
  }

  /** A fresh shape of the node alone. */
  protected SubtreeBounds createRootNodeShape(Node node)
  {
    return new SubtreeBounds(modificationMatrix, (GenericTreeLayouter.SubtreeShape) nodeShapeProvider.get(node));
  }

  /** The shape of the child's subtree; the same object for a child during one call. */
  protected SubtreeBounds createSubtreeShape(Node node)
  {
    // Caches one view per child for the whole call. Callers that look a child up again move the
    // same object, and createdChildren lists each child once.
    SubtreeBounds shape = (SubtreeBounds) childShapes.get(node);
    if (shape == null) {
      shape = new SubtreeBounds(modificationMatrix, (GenericTreeLayouter.SubtreeShape) subtreeShapeProvider.get(node));
      childShapes.put(node, shape);
      createdChildren.add(shape);
    }
    return shape;
  }

  /** The source port of the edge in this placer's frame. */
  protected YPoint getSourcePointAbs(Edge edge)
  {
    return translatePoint(modificationMatrix, graph.getSourcePointAbs(edge));
  }

  protected EdgeConnection createEdgeConnection(Edge edge, SubtreeBounds child)
  {
    return new EdgeConnection(this, edge, child);
  }

  protected PortAnchors createPortAnchors(Node node, SubtreeBounds shape)
  {
    return new PortAnchors(shape, shape);
  }

  /** The target port constraint of the edge to the node; ANY_SIDE if none. */
  protected PortConstraint getPortConstraint(Node node)
  {
    Edge in = node.firstInEdge();
    // A node without an in-edge, such as the root, gets ANY_SIDE. So does an in-edge without a
    // target constraint.
    PortConstraint pc = in == null ? null : PortConstraint.getTPC(graph, in);
    return pc != null ? pc : PortConstraint.create(PortConstraint.ANY_SIDE);
  }

  public static YPoint translatePoint(Matrix matrix, YPoint point)
  {
    return matrix.apply(point.getX(), point.getY());
  }

  /**
   * A turn or mirror of the plane, from the layout to a placer's frame: x' = a x + b y,
   * y' = c x + d y.
   */
  public static final class Matrix
  {
    public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);
    /**
     * Example: x' = -y and y' = x, so the point (1, 0) goes to (0, 1).
     */
    public static final Matrix ROT90 = new Matrix(0, -1, 1, 0);
    public static final Matrix ROT180 = new Matrix(-1, 0, 0, -1);
    public static final Matrix ROT270 = new Matrix(0, 1, -1, 0);
    public static final Matrix MIR_HOR = new Matrix(1, 0, 0, -1);
    public static final Matrix MIR_VERT = new Matrix(-1, 0, 0, 1);
    public static final Matrix MIR_HOR_ROT90 = new Matrix(0, 1, 1, 0);
    public static final Matrix MIR_VERT_ROT90 = new Matrix(0, -1, -1, 0);

    /** The outward normals of the sides north, east, south, west. */
    private static final int[][] NORMALS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    final int a, b, c, d;

    private Matrix(int a, int b, int c, int d)
    {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
    }

    YPoint apply(double x, double y)
    {
      return new YPoint(a * x + b * y, c * x + d * y);
    }

    Matrix inverse()
    {
      // Swaps b and c. ROT90 (0, -1, 1, 0) becomes ROT270 (0, 1, -1, 0).
      return new Matrix(a, c, b, d);
    }

    public boolean equalValues(Matrix other)
    {
      return a == other.a && b == other.b && c == other.c && d == other.d;
    }

    int get(int row, int col)
    {
      return row == 0 ? (col == 0 ? a : b) : (col == 0 ? c : d);
    }

    /** The side the given side becomes. */
    int side(int side)
    {
      // Turns the side's outward normal by the matrix and looks the result up in NORMALS (0 north,
      // 1 east, 2 south, 3 west; y grows downwards). The side must be 0 to 3. Example: ROT90 turns
      // north (0, -1) into (1, 0), which is east, 1.
      int[] n = NORMALS[side];
      int x = a * n[0] + b * n[1];
      int y = c * n[0] + d * n[1];
      for (int i = 0; i < 4; i++) {
        if (NORMALS[i][0] == x && NORMALS[i][1] == y) return i;
      }
      // Any of the eight matrices, or their transposes, maps a normal to a normal, so the loop
      // finds one.
      throw new IllegalStateException();
    }
  }

  /** A vector of the plane, turned by the matrices. */
  public static final class Vector2D
  {
    public static final Vector2D UP = new Vector2D(0, -1);
    public static final Vector2D DOWN = new Vector2D(0, 1);
    public static final Vector2D LEFT = new Vector2D(-1, 0);
    public static final Vector2D RIGHT = new Vector2D(1, 0);

    private final double x, y;

    private Vector2D(double x, double y)
    {
      this.x = x;
      this.y = y;
    }

    public static Vector2D create(double x, double y)
    {
      return new Vector2D(x, y);
    }

    /** This vector turned by the matrix. */
    public Vector2D multiply(Matrix matrix)
    {
      YPoint p = matrix.apply(x, y);
      return new Vector2D(p.x, p.y);
    }

    /** The x (0) or y (1) component. */
    public double get(int index)
    {
      return index == 0 ? x : y;
    }

    public boolean equals(Object o)
    {
      return o instanceof Vector2D && ((Vector2D) o).x == x && ((Vector2D) o).y == y;
    }

    public int hashCode()
    {
      return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    public String toString()
    {
      return "(" + x + ", " + y + ")";
    }
  }

  /**
   * Where the root goes against its children, which stand below it: the children are moved
   * sideways, the root stays.
   */
  public abstract static class RootAlignment
  {
    /** The root over the middle of its children's connectors. */
    public static final RootAlignment CENTER_OVER_CHILDREN = new RootAlignment() {
      public void placeRoot(SubtreeBounds root, List children, double spacing) {
        if (children.isEmpty()) return;
        // An empty list returns above, so min and max are always set from real connectors.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < children.size(); i++) {
          min = Math.min(min, ((SubtreeBounds) children.get(i)).getConnectorX());
          max = Math.max(max, ((SubtreeBounds) children.get(i)).getConnectorX());
        }
        // Example: connectors at 10 and 50 and a root centre at 40 move every child by 40 - 30 =
        // 10.
        moveAll(children, root.getNodeCenterX() - (min + max) / 2);
      }
    };
    /** The root over the connector of its last child. */
    public static final RootAlignment TRAILING = new RootAlignment() {
      public void placeRoot(SubtreeBounds root, List children, double spacing) {
        if (children.isEmpty()) return;
        // Only the last child in the list counts. The children keep their spacing against each
        // other.
        moveAll(children, root.getNodeCenterX() - ((SubtreeBounds) children.get(children.size() - 1)).getConnectorX());
      }
    };
    /**
     * The same object as CENTER_OVER_CHILDREN, so comparing the two by reference gives true.
     */
    public static final RootAlignment CENTER = CENTER_OVER_CHILDREN;

    /** Moves the children so that the root stands where this alignment wants it. */
    public abstract void placeRoot(SubtreeBounds root, List children, double spacing);

    static void moveAll(List children, double dx)
    {
      for (int i = 0; i < children.size(); i++) {
        ((SubtreeBounds) children.get(i)).moveX(dx);
      }
    }
  }
}
