package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.util.DataProviderAdapter;

/**
 * Maps each key to its registered id, or to the key itself when no id is registered.
 */
class NodeIdAdapter extends DataProviderAdapter
{
    private final DataProvider nodeIds;
    private final BpmnLaneHelper owner;
    
    // falls back to the key itself when no id is registered
    public Object get(final Object o) {
        // The provider is queried twice, so a null result on either call makes the key itself the
        // id.
        return (this.nodeIds.get(o) != null) ? this.nodeIds.get(o) : o;
    }
    
    NodeIdAdapter(final BpmnLaneHelper owner, final DataProvider nodeIds) {
        super();
        this.owner = owner;
        this.nodeIds = nodeIds;
    }
}
