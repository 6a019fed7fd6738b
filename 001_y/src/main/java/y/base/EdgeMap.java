package y.base;

/** A data map whose keys are edges. */
public interface EdgeMap extends DataMap
{
}
