/*
 * Pairs a node with a rectangle, exposed through PlaneObject's getBoundingBox, plus a user-data
 * slot that stays null until it is set.
 */
package app.layout.partial;

import y.base.Node;
import y.geom.PlaneObject;
import y.geom.YRectangle;

/**
 * A node paired with a rectangle and optional user data.
 */
class NodeBox implements PlaneObject {
	private Node node;
	private YRectangle boundingBox;
	private Object userData;

	NodeBox( Node node, YRectangle boundingBox ) {
		this.node = node;
		this.boundingBox = boundingBox;
	}

	public Node getNode() {
		return node;
	}

	public YRectangle getBoundingBox() {
		return boundingBox;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData( Object userData ) {
		this.userData = userData;
	}
}
