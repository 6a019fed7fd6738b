package graph.layout.router.polyline;

/**
 * The builder a {@link PathNodeCollector} is made for; the collector only keeps it, so it has no members.
 */
class PathBuilder {
}
