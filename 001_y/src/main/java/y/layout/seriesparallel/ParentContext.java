package y.layout.seriesparallel;

/**
 * The group nodes around a component of a grouped graph, innermost last.
 */
class ParentContext {
}
