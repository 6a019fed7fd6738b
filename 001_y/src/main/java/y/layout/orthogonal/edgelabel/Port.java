/*
 * Holds a node port as a source and target node, a side code, an integer cost and the owning
 * EdgeDirection, all set once in the constructor and exposed only through getters.
 */
package y.layout.orthogonal.edgelabel;

import y.base.Node;

/** This class represents a port of a node with a side,
 *  a cost and an owner.
 */
public class Port
{
    /**
     * Values meant for the side argument; the constructor stores whatever int it is given without
     * checking it against these.
     */
    public final static int NODE_SIDE    = 0;
    public final static int EDGE_SIDE    = 1;
    public final static int BOTH_SIDES   = 2;

    private Node source;
    private Node target;
    private int  side;
    private int  cost;
    private EdgeDirection owner;

    public Port( Node s, Node t, int side, int cost, EdgeDirection owner )
    {
	    this.source = s;
	  	this.target = t;
	 	this.side = side;
	    this.cost = cost;
	    this.owner = owner;
    }

  
    public Node getSource()
    {
    	return this.source;
    }
  
    public Node getTarget()
    {
    	return this.target;
    }

    public int getSide()
    {
    	return this.side;
    }
    	
    public int getCost()
    {
    	return this.cost;
    }
  
    public EdgeDirection getOwner()
    {
    	return this.owner;
    }
}
