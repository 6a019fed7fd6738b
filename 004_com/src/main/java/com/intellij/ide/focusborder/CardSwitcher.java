/*
 * Switches the card layout to the card named after each new sign-in state. Each card must
 * therefore be added under the name() of its LoginState constant.
 */
package com.intellij.ide.focusborder;

import java.awt.CardLayout;
import javax.swing.JPanel;

/** Shows the card of each new sign-in state. */
class CardSwitcher implements LoginStateListener {
  final LoginPanel owner;
  final CardLayout layout;
  final JPanel cards;

  CardSwitcher(LoginPanel owner, CardLayout layout, JPanel cards) {
    this.owner = owner;
    this.layout = layout;
    this.cards = cards;
  }

  @Override
  public void stateChanged(LoginState state) {
    // A null state leaves the shown card as it is.
    if (state == null) {
      return;
    }
    layout.show(cards, state.name());
  }
}
