/*
 * Callbacks for attaching to a layout context, reporting a scheduled count, and finishing.
 */
package y.layout.orthogonal.edgelabel;

public interface RoutingListener {
    void onFinish();
    void onAttach(LayoutContext layoutContext);
    void onCount(int nScheduled);
}
