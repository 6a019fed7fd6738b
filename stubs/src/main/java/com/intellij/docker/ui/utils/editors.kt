// Stand-in for the container plugin's editor helpers, in both the forms its callers use (extension and plain):
// an executable-path field browses for the named executables, tells whether its path is usable, reports its edits.
package com.intellij.docker.ui.utils

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell
import java.io.File
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

/** The client property that holds a field's validation error. */
const val VALIDATION_ERROR = "docker.validation.error"

fun Cell<TextFieldWithBrowseButton>.withFileDescriptor(title: String, vararg executableNames: String): Cell<TextFieldWithBrowseButton> = also {
  component.addBrowseFolderListener(title) { it.name in executableNames }
}

@JvmName("withFileDescriptorOf")
fun withFileDescriptor(cell: Cell<TextFieldWithBrowseButton>, title: String, vararg executableNames: String) = cell.withFileDescriptor(title, *executableNames)

/** Marks the field with an error while its non-empty path names no executable file. */
fun Cell<TextFieldWithBrowseButton>.withValidator(): Cell<TextFieldWithBrowseButton> = also { cell ->
  val check = {
    val path = cell.component.text.trim()
    val error = if (path.isEmpty() || File(path).let { it.isFile && it.canExecute() }) null else "Not an executable file: $path"
    cell.component.putClientProperty(VALIDATION_ERROR, error)
  }
  cell.component.onTextChanged { check() }
  check()
}

@JvmName("withValidatorOf")
fun withValidator(cell: Cell<TextFieldWithBrowseButton>) = cell.withValidator()

fun TextFieldWithBrowseButton.onTextChanged(listener: (String) -> Unit) = textField.onTextChanged(listener)

@JvmName("onTextChangedOf")
fun onTextChanged(field: TextFieldWithBrowseButton, listener: (String) -> Unit) = field.onTextChanged(listener)

private fun JTextField.onTextChanged(listener: (String) -> Unit) = document.addDocumentListener(object : DocumentListener {
  override fun insertUpdate(e: DocumentEvent) = listener(text)
  override fun removeUpdate(e: DocumentEvent) = listener(text)
  override fun changedUpdate(e: DocumentEvent) = listener(text)
})

/** Shows [property] in the field and writes each edit back to it. */
fun JTextField.bindText(property: KMutableProperty0<String>, parentDisposable: Disposable) {
  text = property.get()
  onTextChanged { property.set(it) }
}
