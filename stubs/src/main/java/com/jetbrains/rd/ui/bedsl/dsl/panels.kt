// Stand-in for the remote-development UI builder's grids, panels and bound controls.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeScrollPanel
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

fun verticalGrid(init: VerticalGridBuilder.() -> Unit): BeGrid = VerticalGridBuilder().apply(init).grid

fun verticalGrid(debugName: String, init: SpanGridBuilder.() -> Unit): BeGrid = SpanGridBuilder(debugName).apply(init).grid

fun scrollablePanel(scrollbarPolicy: BeScrollbarPolicy, init: () -> BeControl): BeControl = BeScrollPanel(init(), scrollbarPolicy)

/** A label showing the property's value while [lifetime] lives. */
fun label(text: IProperty<String>, lifetime: Lifetime): BeLabel = BeLabel(false).also { label -> text.advise(lifetime) { label.text.set(it) } }

fun textBox(text: IProperty<String>, lifetime: Lifetime): BeTextBox = BeTextBox(text)

fun checkbox(text: String, checked: IProperty<Boolean?>, lifetime: Lifetime): BeCheckbox = BeCheckbox(text, checked)

/** A combo box of [values], each shown as [render] makes it; it shows [selected], and a client's choice sets it. */
fun <T> combobox(selected: IProperty<T>, lifetime: Lifetime, values: List<T>, render: (T) -> BeControl): BeComboBox {
  val controls = values.map(render)
  return lifetime.combobox(controls, controls.getOrElse(values.indexOf(selected.value)) { render(selected.value) }, "",
                           { selected.set(values[controls.indexOf(it)]) }, { it })
}

fun <T : BeControl> T.withMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): T = withMargin(BeMargin(left, top, right, bottom))

fun <T : BeControl> T.withMinSize(width: Int): T = apply { minWidth = width }

fun <T : BeControl> T.withMaxSize(width: Int): T = apply { maxWidth = width }

fun <T : BeAbstractText> T.withCustomTextStyle(style: BeFontStyle): T = apply { fontStyle = style }
