package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;

/**
 * The path requests of one edge: from its source to its target, one request a piece between
 * intermediate routing points.
 */
class PathRequestGroup {
  private final Edge edge;
  private final EdgeLayoutDescriptor descriptor;
  private final List requests = new ArrayList();

  PathRequestGroup(Edge edge, EdgeLayoutDescriptor descriptor) {
    this.edge = edge;
    this.descriptor = descriptor;
  }

  Edge getEdge() {
    return edge;
  }

  EdgeLayoutDescriptor getDescriptor() {
    return descriptor;
  }

  void add(PathRequest request) {
    requests.add(request);
  }

  /** Lets the first request start at the given obstacle. */
  void setSource(Obstacle source) {
    // Needs at least one added request; on an empty group the list lookup throws.
    getFirstRequest().setSource(source);
  }

  /** Gives the first request the given source port candidates. */
  void setSourceCandidates(List candidates) {
    getFirstRequest().setSourcePortCandidates(candidates);
  }

  /** Lets the last request end at the given obstacle. */
  void setTarget(Obstacle target) {
    getLastRequest().setTarget(target);
  }

  /** Gives the last request the given target port candidates. */
  void setTargetCandidates(List candidates) {
    getLastRequest().setTargetPortCandidates(candidates);
  }

  /**
   * Splits the request at the obstacle: it now ends there, and the returned new one goes on from there to the
   * old target (each with a copy of the descriptor).
   */
  PathRequest split(PathRequest request, Obstacle obstacle) {
    PathRequest next = new PathRequest(edge, obstacle, request.getTarget(), request.getBundleManager(),
        request.getDescriptor().createCopy(), new ArrayList(), request.getTargetPortCandidates());
    request.setTarget(obstacle);
    // The shortened request now ends at the obstacle, so it keeps no target candidates; the old
    // ones were handed to the new request above.
    request.setTargetPortCandidates(new ArrayList());
    // The new request goes right after the split one, so the list keeps its order from the source
    // and the obstacle becomes a join point. The request must be in this group: otherwise indexOf
    // gives -1 and the new request is put first.
    requests.add(requests.indexOf(request) + 1, next);
    return next;
  }

  /** The centers of the obstacles where consecutive requests meet, from the source on. */
  List getJoinPoints() {
    List points = new ArrayList();
    // Starting at 1 skips the first request, whose source is the edge's own source; three requests
    // give two join points.
    for (int i = 1; i < requests.size(); i++) {
      y.geom.YRectangle r = ((PathRequest) requests.get(i)).getSource().getBounds();
      points.add(new y.geom.YPoint(r.getX() + r.getWidth() * 0.5, r.getY() + r.getHeight() * 0.5));
    }
    return points;
  }

  /** The requests in order from the source. */
  List getRequests() {
    return requests;
  }

  /** The request leaving the source. */
  PathRequest getFirstRequest() {
    return (PathRequest) requests.get(0);
  }

  /** The request reaching the target. */
  PathRequest getLastRequest() {
    return (PathRequest) requests.get(requests.size() - 1);
  }
}
