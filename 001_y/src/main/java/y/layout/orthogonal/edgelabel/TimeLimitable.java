/*
 * Lets a component accept a maximum running duration, given in seconds.
 */
package y.layout.orthogonal.edgelabel;

public interface TimeLimitable {
    void setMaximumDuration(long seconds);
}
