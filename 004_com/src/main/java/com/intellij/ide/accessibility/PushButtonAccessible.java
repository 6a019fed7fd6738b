/*
 * Exposes an ActionButton to assistive technology with the push-button role and keeps the
 * remaining accessible behaviour of AbstractButton.
 */
package com.intellij.ide.accessibility;

import javax.accessibility.AccessibleRole;
import javax.swing.AbstractButton;

class PushButtonAccessible extends AbstractButton.AccessibleAbstractButton {
  final ActionButton owner;

  PushButtonAccessible(ActionButton owner) { owner.super(); this.owner = owner; }

  @Override
  public AccessibleRole getAccessibleRole() {
    return AccessibleRole.PUSH_BUTTON;
  }
}
