package com.intellij.cwm.plugin.common.carets

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

/** The remote caret shown for a local [caret]: its selection, or its offset when nothing is selected. */
fun createRemoteCaretModel(caret: Caret, data: RemoteCaretData): RemoteCaretModel =
  if (caret.selectionStart != caret.selectionEnd) RemoteCaretModel(data, caret.selectionStart, caret.selectionEnd)
  else RemoteCaretModel(data, caret.offset, caret.offset)

/** The carets of [editor], made into remote carets by [factory], anew each time a caret moves, until [disposable] ends. */
fun createViewableCarets(editor: Editor, disposable: Disposable, factory: (Caret) -> RemoteCaretModel): IPropertyView<List<RemoteCaretModel>> {
  // Starts out with the carets as they are now.
  val carets = Property(editor.caretModel.allCarets.map(factory))
  // Any caret event rebuilds the whole list. The listener goes away when the disposable is
  // disposed.
  editor.caretModel.addCaretListener({ carets.set(editor.caretModel.allCarets.map(factory)) }, disposable)
  return carets
}
