package y.option;

import java.util.Iterator;

/**
 * An editor made of child editors.
 */
public interface CompoundEditor extends Editor {
  int editorCount();

  /**
   * Index runs from 0 to editorCount() - 1.
   */
  Editor getEditor(int i);

  Iterator editors();
}
