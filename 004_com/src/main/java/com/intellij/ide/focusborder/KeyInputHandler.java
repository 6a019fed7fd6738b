/*
 * Makes the Enter key in the field fire its action.
 */
package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBTextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Enter in the e-mail field submits it. */
class KeyInputHandler extends KeyAdapter {
  final LoginPanel owner;
  final JBTextField field;

  KeyInputHandler(LoginPanel owner, JBTextField field) {
    this.owner = owner;
    this.field = field;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // postActionEvent notifies the field's action listeners, so Enter does whatever those
    // listeners do on submit. Other keys pass through.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) field.postActionEvent();
  }
}
