/*
 * Checks that a card switcher given no running sign-in leaves a card layout on the card it already
 * shows.
 */
package com.intellij.ide.focusborder

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.CardLayout
import javax.swing.JPanel

class CardSwitcherTest {
  @Test
  fun `no running sign-in (a null state) keeps the shown card`() {
    val cards = JPanel(CardLayout())
    val first = JPanel().also { cards.add(it, "first") }
    cards.add(JPanel(), "second")
    CardSwitcher(null, cards.layout as CardLayout, cards).stateChanged(null)
    // CardLayout leaves only the first card added visible, so this would fail if the switcher had
    // moved to another card.
    assertTrue(first.isVisible)
  }
}
