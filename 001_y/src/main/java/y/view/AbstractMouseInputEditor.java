package y.view;

/**
 * Keeps whether a mouse editor is editing.
 */
public abstract class AbstractMouseInputEditor implements MouseInputEditor {
  private boolean editing;

  /**
   * Only clears the editing flag.
   */
  public void stopEditing() {
    editing = false;
  }
}
