/*
 * Interface for reading, writing and removing values stored by name.
 */
package y.option;

/**
 * Holds named attributes.
 */
public interface AttributeOwner {
  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  void removeAttribute(String name);
}
