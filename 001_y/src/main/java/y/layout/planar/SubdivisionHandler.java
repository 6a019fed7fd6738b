package y.layout.planar;

import y.base.Edge;

/**
 * Is told when edges of a planar embedding are split or merged and when faces are split or
 * joined.
 */
public interface SubdivisionHandler {
  /**
   * subdivide replaces one edge by several pieces; unsubdivide merges several back into one.
   */
  void subdivide(Edge deleted, Edge[] created);
  void unsubdivide(Edge[] deleted, Edge created);
  void splitFace(Edge created, Face[] newFaces, Face[] oldFaces);
  void unsplitFace(Edge deleted, Face[] newFaces, Face[] oldFaces);
}
