package y.layout.orthogonal.compaction;

/**
 * Represents a layout constraint between two nodes.
 */
public class Constraint {
    /** The source node info of the constraint. */
    protected CompactionNode source;
    /** The target node info of the constraint. */
    protected CompactionNode target;
    /** The length of the constraint. */
    protected double length;


    /**
     * Stores the nodes and length as given with no checks; both compactors look up this constraint
     * for a node and compare it with the source or target by identity.
     */
    public Constraint(CompactionNode s, CompactionNode t, double l) {
        source = s;
        target = t;
        length = l;
    }

    public CompactionNode getSource() {
        return source;
    }

    public CompactionNode getTarget() {
        return target;
    }

    public double getLength() {
        return length;
    }
}
