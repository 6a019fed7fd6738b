/*
 * Checks that a wizard popup sent to the client becomes a list popup. It checks the rows, the
 * visible row count, the selection and action events that go back through the content's signals,
 * and the key bindings. It also checks that the provider takes only wizard content, honours the
 * model's focusable flag, and stops reporting chosen rows once the popup's lifetime ends.
 */
package com.jetbrains.rd

import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.client.RemoteClient
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.ui.bindable.popup.WizardPopupProvider
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class WizardPopupProviderTest {
    /**
     * The key map each popup gets: F2 as rename, Enter as enter, Backspace as back.
     */
    private val keys = listOf(BeAbstractPopupInputMapItem(KeyEvent.VK_F2, 0, "rename"),
        BeAbstractPopupInputMapItem(KeyEvent.VK_ENTER, 0, "enter"), BeAbstractPopupInputMapItem(KeyEvent.VK_BACK_SPACE, 0, "back"))

    private val client = RemoteClient(LifetimeDefinition(), Protocol("test"))

    @Test
    fun receivedWizardContentBecomesAListPopup() {
        // The second argument, 4, comes back as the list's visible row count.
        val content = WizardPopupContent(StepPopupContent(listOf("Run", "Debug", "Profile", "Test"), 4), keys)
        val lifetime = LifetimeDefinition()
        val events = mutableListOf<String>()
        content.selectedValueChanged.advise(lifetime) { events += "selected $it" }
        content.invokeAction.advise(lifetime) { events += "action ${it.actionName}" }
        val popup = client.popupReceived(lifetime, null, BeAbstractPopup(content)) as ListPopupImpl
        assertEquals(listOf("Run", "Debug", "Profile", "Test"), (0 until popup.list.model.size).map { "${popup.list.model.getElementAt(it)}" })
        assertEquals(4, popup.list.visibleRowCount)
        // Each change of selection is reported, also a move upward, so two events come in this
        // order.
        popup.list.selectedIndex = 3
        popup.list.selectedIndex = 1
        // Running the action bound under rename sends invokeAction with that action name.
        popup.content.actionMap["rename"].actionPerformed(null)
        // the selected row, also when the selection moves up
        assertEquals(listOf("selected 3", "selected 1", "action rename"), events)
    }

    @Test
    fun ownKeysAreKeptAndChoicesEndWithTheLifetime() {
        val content = WizardPopupContent(StepPopupContent(listOf("Copy", "Copy", "Paste"), 2), keys)
        val model = BeAbstractPopup(content)
        val provider = WizardPopupProvider()
        assertTrue(provider.isApplicable(model))
        // Content of another type: no provider takes it, so popupReceived gives null.
        val other = BeAbstractPopup(object : BePopupContent() { override fun deepClone() = this })
        assertFalse(provider.isApplicable(other))
        assertNull(client.popupReceived(LifetimeDefinition(), null, other))

        val lifetime = LifetimeDefinition()
        val chosen = mutableListOf<Int>()
        // Advised under its own lifetime, so a missing choice below can come only from the popup's
        // lifetime ending.
        content.step.itemChosen.advise(LifetimeDefinition()) { chosen += it }
        // Set before the popup is built, so the popup does not request focus.
        model.focusable.set(false)
        val popup = provider.getAbstractPopup(lifetime, null, model) as ListPopupImpl
        assertFalse(popup.isRequestFocus)
        val enter = KeyStroke.getKeyStroke("ENTER")
        // Enter keeps the popup's own handleSelection, while Backspace gets no own binding.
        assertEquals("handleSelection", popup.ownInputMap[enter])
        assertNull(popup.ownInputMap[KeyStroke.getKeyStroke("BACK_SPACE")])
        // Row 1 is the second Copy, and the chosen row is reported by index, not by value.
        popup.list.selectedIndex = 1
        popup.content.actionMap["handleSelection"].actionPerformed(null)
        lifetime.terminate()
        // After terminate, choosing again reports nothing, so only one choice is recorded.
        popup.content.actionMap["handleSelection"].actionPerformed(null)
        // the second of two equal rows
        assertEquals(listOf(1), chosen)
    }
}
