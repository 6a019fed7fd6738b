package y.layout.orthogonal.edgelabel;

/**
 * The main stage of the orthogonal layout: the orthogonal layouter core under the name the flip
 * layouter uses.
 */
public class OrthogonalMainStage extends OrthogonalLayouter {
}
