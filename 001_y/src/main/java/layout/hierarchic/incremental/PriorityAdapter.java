/*
 * Turns double priorities into ints by rounding up: 2.1 becomes 3, 2.0 stays 2, and -1.5 becomes
 * -1.
 */
package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.util.DataProviderAdapter;

class PriorityAdapter extends DataProviderAdapter
{
    private final DataProvider priorities;
    
    PriorityAdapter(final DataProvider priorities) {
        super();
        this.priorities = priorities;
    }
    
    public int getInt(final Object o) {
        return (int)Math.ceil(this.priorities.getDouble(o));
    }
}
