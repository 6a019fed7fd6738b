package y.layout.orthogonal.bend;

/**
 * Index Min-Heap object for internal usage.
 */
class IndexedMinHeap {
    /**
     * Entries live in slots 1..size, so the parent of slot k is k/2 and its children are 2k and
     * 2k+1.
     */
    private HeapEntry[] heap; // heap[0] serves as temp object
    private int size;

    /**
     * Creates a new IndexMinHeap instance.
     * @param cap The capacity
     */
    public IndexedMinHeap(int cap) {
        // One extra slot is the sentinel at index 0 and one is the spare past the last entry, so
        // at most cap entries fit.
        heap = new HeapEntry[cap + 2];
        size = 0;
    }


    /**
     * Inserts the specified element.
     */
    public void insert(int key, HeapEntry o) {
        size++;
        o.key = key;
        o.index = size;
        upHeap(size, o);
    }


    /**
     * Clears this heap.
     */
    public void clear() {
        final boolean c = PathRoutingHook.cancelled;
        for (int i = 1; i <= size; i++) {
            heap[i] = null;
            if(c) return;
        }
        size = 0;
    }

    /**
     * Move upward.
     */
    public void upHeap(int k, HeapEntry o) {
        final boolean c = PathRoutingHook.cancelled;
        // The sentinel stops the climb at the root: at k=1 the parent index is 0, and heap[0].key
        // equals o.key.
        heap[0] = o; // store temp
        int j = k / 2;
        HeapEntry e = heap[j];
        while (e.key > o.key) {
            heap[k] = e;
            e.index = k;
            k = j;
            j /= 2;
            e = heap[j];
            if(c) return;
        }
        heap[k] = o;
        o.index = k;
    }

    /**
     * Move downward.
     */
    public void downHeap(int k, HeapEntry o) {
        final boolean c = PathRoutingHook.cancelled;
        int j = k << 1;
        // Copies the last entry into the spare slot at size+1.
        heap[size + 1] = heap[size]; // store tail
        while (j <= size) {
            HeapEntry e = heap[j];
            if(c) return;
            if (j < size && heap[j + 1].key < e.key) {
                e = heap[++j];
            }
            if (o.key <= e.key) {
                break;
            }
            heap[k] = e;
            e.index = k;
            k = j;
            j <<= 1;
        }
        heap[k] = o;
        o.index = k;
    }


    /**
     * Removes the specified element.
     */
    public void remove(HeapEntry o) {
        final boolean c = PathRoutingHook.cancelled;
        HeapEntry tmp = heap[size];
        heap[size] = null;
        size--;
        // If o was the last entry, dropping it needs no reordering. Otherwise the last entry fills
        // o's slot, sinking if its key is larger and rising if not.
        if (o != tmp) {
            if (tmp.key > o.key) {
                downHeap(o.index, tmp);
                if(!c) return;
            }
            upHeap(o.index, tmp);
        }
    }


    /**
     * Updates the index key for the specified element
     */
    public void updateKey(HeapEntry o, int key) {
        // This only moves the entry upward, so the new key must not be larger than the old one.
        o.key = key;
        upHeap(o.index, o);
    }


    /**
     * Returns the minimum element in this heap.
     * @return The minimum element in this heap.
     */
    public HeapEntry min() {
        // Null when empty, since remove and clear null out the slots they vacate.
        return heap[1];
    }


    /**
     * Checks if this heap is empty.
     * @return true if this heap is empty.
     */
    public boolean isEmpty() {
        return (size == 0);
    }


    /**
     * Returns the current size of this heap.
     * @return The current size of this heap.
     */
    public int size() {
        return size;
    }

}
