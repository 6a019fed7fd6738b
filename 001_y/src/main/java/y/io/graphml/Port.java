package y.io.graphml;

import y.base.Node;

/**
 * A named port of a node in a GraphML document.
 */
public class Port {
  private final Node owner;
  private final String name;

  public Port(Node owner, String name) {
    this.owner = owner;
    this.name = name;
  }

  public Node getOwner() {
    return owner;
  }

  public String getName() {
    return name;
  }
}
