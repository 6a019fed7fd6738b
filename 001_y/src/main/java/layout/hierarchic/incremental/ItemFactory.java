package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;

/**
 * Creates the temporary nodes and edges the stages insert into the layered graph.
 */
public interface ItemFactory {
}
