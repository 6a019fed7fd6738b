package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;

/**
 * An ordered list of edges together with a bend index and a weight.
 */
public class EdgePath {
	private EdgeList edges;
	private int index;
	/**
	 * Defaults to 10, matching the router's default cost.
	 */
	private Integer weight = new Integer(10);

	/**
	 * Instantiates a path without any edges.
	 */
	public EdgePath() {
		edges = new EdgeList();
	}

	/**
	 * Sets a given weight as weight of this path.
	 */
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	
	/**
	 * Returns the weight of this path.
	 */
	public Integer getWeight() {
		return weight;
	}
	
	/**
	 * Sets the given index as bend index of this path.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the bend index of this path.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Adds the given edge as next edge of this path.
	 */
	public void addEdge(Edge edge) {
		edges.add(edge);
	}
	
	public EdgeCursor edgeCursor() {
		return edges.edges();
	}
		
	public int getSegmentCount() {
		// The first and last edges are the bounding edges, so a path of only those two has zero
		// segments; an empty path gives -2.
		return edges.size()-2;
	}
	
	public String toString() {
		String str = "";
		for(EdgeCursor edgeCursor=edgeCursor();edgeCursor.ok();edgeCursor.next()) {
			 str+=edgeCursor.edge()+" ";
		}
		str+="="+index+"["+weight+"]";
		return str;
	}
}
