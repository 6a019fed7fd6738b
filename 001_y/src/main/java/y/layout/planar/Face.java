package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;

/**
 * Represents a face of a planar embedding.
 */
public class Face {
  private EdgeList edges;

  /**
   * Creates an empty face.
   */
  Face() {
    edges = new EdgeList();
  }

  /**
   * Returns the number of edges in this face.
   * @return the number of edges in this face.
   */
  public int size() {
    return edges.size();
  }

  /**
   * Returns whether the given node is the source of an edge of this face.
   * @param node to test
   * @return whether the given node is contained in this face.
   */
  public boolean contains(Node node) {
    for (EdgeCursor cursor = edges(); cursor.ok(); cursor.next()) {
      // Only edge sources are checked, so a node counts as contained once some face edge leaves
      // it.
      if (cursor.edge().source() == node) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a cursor for the edges of this face.
   * @return a cursor for the edges of this face.
   */
  public EdgeCursor edges() {
    return edges.edges();
  }
  
  /**
   * Creates a cursor for pairs of successive edges of this face.
   */
  public EdgePairCursor pairs() {
    // Pairs are taken over the face's own edge order, which the insert and replace methods
    // maintain.
    return new EdgeListPairCursor(edges.edges());
  }

  /**
   * Appends an edge to this face.
   */
  void addEdge(Edge edge) {
    edges.addLast(edge);
  }

  /**
   * Inserts two new edges before the first edge of the face whose source
   * equals the source of the first new edge.
   * @param firstSubEdge first edge out of the pair
   * @param secondSubEdge second edge out of the pair
   */
  public void insertEdges(final Edge firstSubEdge, final Edge secondSubEdge) {
    final Node node = firstSubEdge.source();
    ListCell posCell = null;
    for (ListCell cell = edges.firstCell(); cell != null; cell = edges.succCell(cell)) {
      Edge edge = (Edge) cell.getInfo();
      // Only the first edge leaving this node is used as the anchor; if no edge leaves the node,
      // posCell stays null.
      if (edge.source().equals(node)) {
        posCell = cell;
        break;
      }
    }

    // now add edges before posCell in the face information
    edges.insertBefore(firstSubEdge, posCell);         // insert them before given cell
    // Both inserts share the same anchor cell, so the pair ends up in order firstSubEdge,
    // secondSubEdge, directly before the found edge.
    edges.insertBefore(secondSubEdge, posCell);
  }

  /**
   * Replaces an edge by the two edges building an edge pair in a face. The two
   * new edges will be added before edge in edgeList.
   */
  public void replaceEdge(final Edge oldEdge, Edge newFirstEdge, final Edge newSecondEdge) {

    // search position of edge to remove
    ListCell cell = edges.firstCell();
    while (cell != null) {
      if (cell.getInfo().equals(oldEdge)) {
        break;
      }
      cell = edges.succCell(cell);
    }

    // If oldEdge is not in this face, the face is left unchanged.
    if (cell == null) {
      return;
    }
    
    // add two new edges before the one to remove
    edges.insertBefore(newFirstEdge, cell);
    // Inserting second before the same cell keeps newFirstEdge ahead of newSecondEdge; the old
    // cell is removed only afterwards so it can serve as the anchor.
    edges.insertBefore(newSecondEdge, cell);
    
    // now remove the edge to replace
    edges.removeCell(cell);

  }

  /**
   * Replaces an edge by a list of edges, keeping the order of the list.
   */
  void replaceEdgeWithEdges(final Edge newEdge, final EdgeList edgesToReplace) {
    // search position of edge to remove
    ListCell cell = edges.firstCell();
    while (cell != null) {
      if (cell.getInfo().equals(newEdge)) {
        break;
      }
      cell = edges.succCell(cell);
    }

    if (cell == null) {
      return;
    }
    
    // add edges before the one to remove
    for (EdgeCursor replEdges=edgesToReplace.edges();replEdges.ok();replEdges.next()) {
      // Each edge goes before the old cell, so the inserted run keeps the order of edgesToReplace;
      // an empty list simply removes the edge.
      edges.insertBefore(replEdges.edge(), cell);
    }
    
    // remove edge
    edges.removeCell(cell);
  }
  
  void replaceFollowingEdge(Edge oldEdge, Edge oldEdgeSucc, Edge newEdge) {
    // search position of edge to remove
    ListCell cell = edges.firstCell();
    while (cell != null) {
      if (cell.getInfo().equals(oldEdge)) {
        break;
      }
      cell = edges.succCell(cell);
    }

    if (cell == null) {
      return;
    }
    ListCell succCell = edges.succCell(cell);
    // The face's edge list is cyclic, so the successor of the last cell wraps around to the first
    // cell.
    if (succCell == null) {
      // succ of cell is first cell
      succCell = edges.firstCell();
    }
    // Nothing changes unless oldEdgeSucc directly follows oldEdge in the cycle, so a mismatched
    // pair leaves the face as it was.
    if (edges.getInfo(succCell) != oldEdgeSucc) {
      return;
    }
    // remove succ of cell
    edges.removeCell(succCell);
    // replace edge at cell
    edges.setInfo(cell, newEdge);    
  }

  public String toString() {
  	StringBuffer endres = new StringBuffer();
    endres.append("Edges: ");
    for (EdgeCursor cursor = edges(); cursor.ok(); cursor.next()) {
      endres.append(cursor.edge().toString()).append(" ");
    }
  	return endres.toString();
  }
}
