package app.layout.partial;

/**
 * Routing stage for graphs whose edges are not orthogonal: the marked edges become straight
 * lines between their end nodes.
 */
class PolylineRoutingStage extends PartialRouteLayouter {
}
