package layout.hierarchic.incremental;

/**
 * Per-node drawing settings of the hierarchic layout.
 */
public class NodeLayoutDescriptor {
}
