package y.io.graphml;

import y.base.Node;

/**
 * A named port of a node in a GraphML document.
 */
public class Port {
  /**
   * Fixed at construction, so a port cannot be renamed.
   */
  private final String name;

  public Port(Node owner, String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
