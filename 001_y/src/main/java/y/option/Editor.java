package y.option;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * Edits option items: holds values apart from the items until they are committed.
 */
public interface Editor {
  /**
   * Some editors have no component and throw UnsupportedOperationException here.
   */
  JComponent getComponent();

  /** Writes the edited values to the items. */
  void commitValue();

  /** Takes the items' values. */
  void adoptItemValue();

  /** Resets the items to their first values and takes them. */
  void resetValue();

  /** Hears editors being added to or removed from an option handler. */
  interface Listener {
    /**
     * Called once for each editor registered with the handler.
     */
    void editorAdded(Event e);

    void editorRemoved(Event e);
  }

  /** An editor added to or removed from an option handler. */
  class Event extends EventObject {
    private final Editor editor;

    public Event(Object source, Editor editor) {
      super(source);
      this.editor = editor;
    }

    public Editor getEditor() {
      return editor;
    }
  }
}
