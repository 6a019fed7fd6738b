package y.layout.orthogonal.compaction;

import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * An interface for the compaction step.
 */
public interface CompactionStep {

    /**
     * Compacts the positions of the specified layouts.
     *
     * @param context the current context of the orthogonal graph.
     * @param hLayout the horizontal layout.
     * @param vLayout the vertical layout.
     */
    public abstract void compact(LayoutContext context, CompactionLayout hLayout, CompactionLayout vLayout);
}
