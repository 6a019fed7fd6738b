// Stand-in for the remote-development UI builder: controls made from values and properties, and their settings.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.RdRichText
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

fun horizontalGrid(init: BeGrid.() -> Unit): BeGrid = BeGrid(horizontal = true).apply(init)

/** Puts [control] in the grid in place of what it held. */
fun BeGrid.setElement(control: BeControl) {
  items.clear()
  items.add(control)
}

fun icon(lifetime: Lifetime, icon: IProperty<Icon>): BeIcon = BeIcon(icon)

fun label(text: String): BeLabel = BeLabel(false).apply { this.text.set(text) }

fun richText(text: RdRichText): BeRichText = BeRichText(text)

/** A text box that edits this property. */
fun IProperty<String>.textBox(lifetime: Lifetime): BeTextBox = BeTextBox(this)

/** Checks the box's text with [rule] now and on each change, putting the outcome in its validation result. */
fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) { rule(it).let { result -> validationResult.set(ValidationResult(result.states, result.message)) } }
}

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin = margin }

fun <T : BeControl> T.withBorder(border: BeBorder): T = apply { this.border = border }

fun <T : BeControl> T.withPreferredSize(width: Int, height: Int): T = apply { preferredSize = java.awt.Dimension(width, height) }

fun <T : BeControl> T.withMaxSize(width: Int, height: Int): T = apply { maxSize = java.awt.Dimension(width, height) }

fun <T : BeControl> T.withMinSize(width: Int, height: Int): T = apply { minSize = java.awt.Dimension(width, height) }

/** A combo box of [items] showing [selected]; a client's choice goes to [writeAccess]. */
fun Lifetime.combobox(items: List<BeControl>, selected: BeControl, id: String, writeAccess: (BeControl) -> Unit,
                      getContents: (BeControl) -> BeControl): BeComboBox =
  BeComboBox(id, Property(getContents(selected))).apply {
    this.items.addAll(items.map(getContents))
    this.selected.change.advise(this@combobox, writeAccess)
  }
