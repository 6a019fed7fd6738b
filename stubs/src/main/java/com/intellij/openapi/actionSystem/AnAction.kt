// Stand-in for the host platform's action: updated and performed with an event.
package com.intellij.openapi.actionSystem

abstract class AnAction @JvmOverloads constructor(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)

  constructor(text: String?, description: String?, icon: javax.swing.Icon?) : this(text) {
    templatePresentation.description = description
    templatePresentation.icon = icon
  }

  constructor(text: () -> String, icon: javax.swing.Icon?) : this(text(), null, icon)

  val templateText: String? get() = templatePresentation.text

  /** Whether the action looks for its data inside injected language fragments too. */
  var isInjectedContext: Boolean = false

  /** The thread the host calls [update] on. */
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  /** The keys registered for this action. */
  var shortcutSet: ShortcutSet = ShortcutSet()
    private set

  /** Performs this action when a key of [shortcutSet] is pressed in [component]; the event's context gives the component. */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: javax.swing.JComponent) {
    this.shortcutSet = shortcutSet
    val key = Any()
    shortcutSet.keyStrokes.forEach { component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(it, key) }
    component.actionMap.put(key, object : javax.swing.AbstractAction() {
      override fun actionPerformed(e: java.awt.event.ActionEvent) {
        val context = DataContext { if (it == PlatformCoreDataKeys.CONTEXT_COMPONENT.name) component else null }
        val event = AnActionEvent.createFromAnAction(this@AnAction, null, "keyboard shortcut", context)
        update(event)
        if (event.presentation.isEnabled) actionPerformed(event)
      }
    })
  }
}
