package graph.layout.router.polyline;

/**
 * A routing hint of a request: the object (node or routing point) its path is to keep to.
 */
class RoutingHint {
  private final Object hintObject;

  RoutingHint(Object hintObject) {
    // The object is kept as given, without a null check.
    this.hintObject = hintObject;
  }

  Object getHintObject() {
    return hintObject;
  }
}
