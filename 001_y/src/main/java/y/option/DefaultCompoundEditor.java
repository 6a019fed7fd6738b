/*
 * Keeps an ordered list of child editors and relays their change events through one shared
 * ChildChangeRelay, so listeners registered here hear property and vetoable changes from every
 * child, including children of nested compound editors. addEditor subscribes the relay to a child
 * before storing it, and clearEditors unsubscribes each child before removing it. Adopt, commit
 * and reset calls are forwarded to the children in insertion order. Static helpers push
 * auto-commit and auto-adopt flags down an editor tree.
 */
package y.option;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DefaultCompoundEditor implements CompoundEditor, ChildChangeReporter {

  /**
   * A single relay, built with this editor, serves as the listener on every child; the add/remove
   * child listener methods register outside listeners on it.
   */
  private final ChildChangeRelay childReporter;
  private final List editors;

  protected DefaultCompoundEditor() {
    this(10);
  }

  protected DefaultCompoundEditor(int initialSize) {
    this.editors = new ArrayList(initialSize);
    this.childReporter = new ChildChangeRelay(this);
  }

  int size() {
    return editors.size();
  }

  /**
   * The relay is subscribed to each kind of event the child can report. A child that is itself a
   * ChildChangeReporter also hands over its descendants' events, so changes from any nesting depth
   * reach this editor's child listeners.
   */
  protected void addEditor(final Editor e) {
    if (e instanceof PropertyChangeReporter) {
      ((PropertyChangeReporter) e).addPropertyChangeListener(childReporter);
    }
    if (e instanceof VetoableChangeReporter) {
      ((VetoableChangeReporter) e).addVetoableChangeListener(childReporter);
    }
    if (e instanceof ChildChangeReporter) {
      ChildChangeReporter ccr = (ChildChangeReporter) e;
      ccr.addChildPropertyChangeListener(childReporter);
      ccr.addChildVetoableChangeListener(childReporter);
    }
    this.editors.add(e);
  }

  /**
   * Each child is unsubscribed before removal so it stops notifying this editor's listeners.
   * Removing through the iterator avoids modifying the list while it is being walked.
   */
  protected void clearEditors() {
    for (final Iterator it = this.editors.iterator(); it.hasNext();) {
      final Object editor = it.next();
      if (editor instanceof PropertyChangeReporter) {
        ((PropertyChangeReporter) editor).removePropertyChangeListener(childReporter);
      }
      if (editor instanceof VetoableChangeReporter) {
        ((VetoableChangeReporter) editor).removeVetoableChangeListener(childReporter);
      }
      if (editor instanceof ChildChangeReporter) {
        ChildChangeReporter ccr = (ChildChangeReporter) editor;
        ccr.removeChildPropertyChangeListener(this.childReporter);
        ccr.removeChildVetoableChangeListener(this.childReporter);
      }
      it.remove();
    }
  }

  public int editorCount() {
    return editors.size();
  }

  public Editor getEditor(final int i) {
    return (Editor) editors.get(i);
  }

  /**
   * The wrapper lets callers walk the children but not remove them, because a removal here would
   * skip the listener cleanup that clearEditors performs.
   */
  public Iterator editors() {
    return new Iterator() {
      final Iterator delegate = editors.iterator();

      public boolean hasNext() {
        return delegate.hasNext();
      }

      public Object next() {
        return delegate.next();
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Each child receives the call in insertion order; compound children pass it on to their own
   * children.
   */
  public void adoptItemValue() {
    Iterator it = editors.iterator();
    while (it.hasNext()) {
      Editor editor = (Editor) it.next();
      editor.adoptItemValue();
    }
  }

  public void commitValue() {
    Iterator it = editors.iterator();
    while (it.hasNext()) {
      Editor editor = (Editor) it.next();
      editor.commitValue();
    }
  }

  public void resetValue() {
    Iterator it = editors.iterator();
    while (it.hasNext()) {
      Editor editor = (Editor) it.next();
      editor.resetValue();
    }
  }

  public void addChildPropertyChangeListener(final PropertyChangeListener listener) {
    this.childReporter.addPropertyChangeListener(listener);
  }

  public void removeChildPropertyChangeListener(final PropertyChangeListener listener) {
    this.childReporter.removePropertyChangeListener(listener);
  }

  public void addChildPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    this.childReporter.addPropertyChangeListener(propertyName, listener);
  }

  public void removeChildPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    this.childReporter.removePropertyChangeListener(propertyName, listener);
  }

  public void addChildVetoableChangeListener(final VetoableChangeListener listener) {
    this.childReporter.addVetoableChangeListener(listener);
  }

  public void removeChildVetoableChangeListener(final VetoableChangeListener listener) {
    this.childReporter.removeVetoableChangeListener(listener);
  }

  public void addChildVetoableChangeListener(final String propertyName, final VetoableChangeListener listener) {
    this.childReporter.addVetoableChangeListener(propertyName, listener);
  }

  public void removeChildVetoableChangeListener(final String propertyName, final VetoableChangeListener listener) {
    this.childReporter.removeVetoableChangeListener(propertyName, listener);
  }

  /**
   * Recurses into compound editors and sets the flag only on AbstractItemEditor leaves; other
   * editors are left unchanged. For example, a compound holding one AbstractItemEditor and a
   * nested compound with two more sets the flag on all three leaves.
   */
  static void applyAutoCommit(final boolean autoCommit, final Editor editor) {
    if (editor instanceof AbstractItemEditor) {
      ((AbstractItemEditor) editor).setAutoCommit(autoCommit);
    } else if (editor instanceof CompoundEditor) {
      CompoundEditor ci = (CompoundEditor) editor;
      for (final Iterator it = ci.editors(); it.hasNext();) {
        final Editor child = (Editor) it.next();
        applyAutoCommit(autoCommit, child);
      }
    }
  }

  /**
   * Walks the tree the same way as applyAutoCommit, setting auto-adopt only on AbstractItemEditor
   * leaves.
   */
  static void applyAutoAdopt(final boolean autoAdopt, final Editor editor) {
    if (editor instanceof AbstractItemEditor) {
      ((AbstractItemEditor) editor).setAutoAdopt(autoAdopt);
    } else if (editor instanceof CompoundEditor) {
      CompoundEditor ci = (CompoundEditor) editor;
      for (final Iterator it = ci.editors(); it.hasNext();) {
        final Editor child = (Editor) it.next();
        applyAutoAdopt(autoAdopt, child);
      }
    }
  }

}
