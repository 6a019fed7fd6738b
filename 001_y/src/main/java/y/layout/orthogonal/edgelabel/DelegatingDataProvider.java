/*
 * Answers boolean lookups for the owning layouter: objects in its markedItems report true, others
 * defer to its delegateProvider when one is set, and false otherwise.
 */
package y.layout.orthogonal.edgelabel;

import y.util.DataProviderAdapter;

class DelegatingDataProvider extends DataProviderAdapter {
    private final GeneralLayouter owner;

    DelegatingDataProvider(GeneralLayouter owner) {
        this.owner = owner;
    }

    public boolean getBool(Object object) {
        if (this.owner.markedItems.contains(object)) {
            return true;
        }
        if (this.owner.delegateProvider != null) {
            return this.owner.delegateProvider.getBool(object);
        }
        return false;
    }
}
