package layout.hierarchic.incremental;

/**
 * Per-edge drawing settings of the hierarchic layout.
 */
public class EdgeLayoutDescriptor {
}
