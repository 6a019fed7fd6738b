/*
 * Tests CombinatorialEmbedder through SimplePlanarInformation. embed wires the two together and
 * runs the embedder, and faceSizes lists the resulting face sizes in ascending order, so a whole
 * embedding can be compared as one string. The cases cover planar graphs, K5 with a crossing node,
 * loops and parallel edges, embedding per biconnected component, and the error when no planar
 * information was set.
 */
package y.layout.planar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import y.base.Graph;
import y.base.Node;

class PlanarEmbeddingTest
{
  static Graph complete(int n) {
    Graph g = new Graph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) v[i] = g.createNode();
    for (int i = 0; i < n; i++) for (int j = i + 1; j < n; j++) g.createEdge(v[i], v[j]);
    return g;
  }

  static PlanarInformation embed(Graph g) {
    PlanarInformation pi = new SimplePlanarInformation(g);
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    embedder.setPlanarInformation(pi);
    embedder.embed();
    return pi;
  }

  static int[] faceSizes(PlanarInformation pi) {
    int[] sizes = new int[pi.faceCount()];
    int i = 0;
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) sizes[i++] = fc.face().size();
    // Sorting makes the result independent of the order in which the faces are visited.
    java.util.Arrays.sort(sizes);
    return sizes;
  }

  @Test
  void embedsK4AndAGridWithTheLargestFaceOutside() {
    PlanarInformation k4 = embed(complete(4));
    // K4 embeds as four triangles.
    assertEquals("[3, 3, 3, 3]", java.util.Arrays.toString(faceSizes(k4)));
    Graph grid = new Graph();
    Node[] v = new Node[9];
    for (int i = 0; i < 9; i++) v[i] = grid.createNode();
    for (int i = 0; i < 9; i++) {
      if (i % 3 < 2) grid.createEdge(v[i], v[i + 1]);
      if (i < 6) grid.createEdge(v[i], v[i + 3]);
    }
    PlanarInformation pi = embed(grid);
    // The 3x3 grid has four square inner faces and one outer face of 8 edges.
    assertEquals("[4, 4, 4, 4, 8]", java.util.Arrays.toString(faceSizes(pi)));
    assertEquals(8, pi.getOuterFace().size());
  }

  @Test
  void nonPlanarGraphsGetCrossingNodesAndLoopsAndParallelEdgesOwnFaces() {
    Graph k5 = complete(5);
    PlanarInformation pi = embed(k5);
    // one crossing node: 6 nodes, 12 edge pairs, so Euler's formula gives 8 faces
    assertEquals(6, k5.nodeCount());
    assertEquals(8, pi.faceCount());
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode();
    g.createEdge(a, b);
    g.createEdge(b, a);
    g.createEdge(a, a);
    // The sizes add up to 6, twice the three edges, because each side of an edge is counted once.
    assertEquals("[1, 2, 3]", java.util.Arrays.toString(faceSizes(embed(g))));
  }

  @Test
  void eachBiconnectedPartKeepsItsOwnPlanarSubgraph() {
    // a triangle at node 0 is embedded first and hides no edge; K5 after it still needs a crossing
    Graph g = new Graph();
    Node[] v = new Node[7];
    for (int i = 0; i < 7; i++) v[i] = g.createNode();
    g.createEdge(v[0], v[5]);
    g.createEdge(v[5], v[6]);
    g.createEdge(v[6], v[0]);
    for (int i = 0; i < 5; i++) for (int j = i + 1; j < 5; j++) g.createEdge(v[i], v[j]);
    PlanarInformation pi = new SimplePlanarInformation(g);
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    embedder.setPlanarInformation(pi);
    embedder.setUseBiconnectedComponents(true);
    embedder.embed();
    // A single crossing node is added, for the K5 part, giving 7 + 1 = 8 nodes.
    assertEquals(8, g.nodeCount());
    // With the crossing, K5's 10 edges become 12, plus the 3 triangle edges makes 15; the graph is
    // connected, so 8 - 15 + F = 2 gives F = 9.
    assertEquals(9, pi.faceCount());
  }

  @Test
  void embeddingWithoutPlanarInformationFails() {
    // Calling embed without setPlanarInformation first must throw a RuntimeException.
    assertThrows(RuntimeException.class, () -> new CombinatorialEmbedder().embed());
  }
}
