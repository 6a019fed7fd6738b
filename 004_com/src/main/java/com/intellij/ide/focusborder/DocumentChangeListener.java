/*
 * Clears the error outline of the e-mail field on any edit. FieldChangeListener sets that outline
 * to "error" when a null state arrives.
 */
package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Editing the e-mail field clears its error mark. */
class DocumentChangeListener implements DocumentListener {
  final LoginPanel owner;
  final JBTextField field;

  DocumentChangeListener(LoginPanel owner, JBTextField field) {
    this.owner = owner;
    this.field = field;
  }

  /**
   * Setting the client property to null removes the outline. Insertions, removals and attribute
   * changes all end up here.
   */
  private void changed() {
    field.putClientProperty("JComponent.outline", null);
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    changed();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    changed();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    changed();
  }
}
