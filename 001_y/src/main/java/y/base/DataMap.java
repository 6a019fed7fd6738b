package y.base;

/** A map that both gives and takes values. */
public interface DataMap extends DataProvider, DataAcceptor
{
}
