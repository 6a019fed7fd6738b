/*
 * Submits the owning editor pane when Enter is pressed with Control as the only modifier; plain
 * Enter or Ctrl+Shift+Enter does nothing.
 */
package y.option;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SubmitKeyListener extends KeyAdapter {
  private final EditorPane owner;

  SubmitKeyListener(EditorPane owner) {
    this.owner = owner;
  }

  public void keyPressed(KeyEvent e) {
    if ((KeyEvent.VK_ENTER == e.getKeyCode()) && (KeyEvent.CTRL_MASK == e.getModifiers())) {
      owner.submit();
    }
  }
}
