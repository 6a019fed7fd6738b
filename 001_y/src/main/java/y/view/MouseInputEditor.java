package y.view;

/**
 * Takes over the mouse events of a view while it edits.
 */
public interface MouseInputEditor {
  /**
   * Returns whether the editor takes the event. Only then does the view pass it on.
   */
  boolean startsEditing(Mouse2DEvent event);

  void mouse2DEventHappened(Mouse2DEvent event);

  void stopEditing();
}
