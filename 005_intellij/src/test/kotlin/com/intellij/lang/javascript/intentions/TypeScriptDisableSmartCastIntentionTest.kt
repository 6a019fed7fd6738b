/*
 * Checks the intention that switches off the colouring of names a type guard narrows. The snippet
 * is parsed by hand into a file named a.ts, and availability is probed by moving the editor caret
 * before each call. Invoking the intention turns the feature off, so it is no longer offered. The
 * last shown notification carries an "undo" link, and activating it turns the feature back on.
 * Each step depends on the state the previous one left.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.notification.Notification
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.event.HyperlinkEvent

class TypeScriptDisableSmartCastIntentionTest {
  @Test
  fun `offered on a name a type guard narrows, it turns the colouring off until undone`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("guards").toString())!!
    val text = "if (typeof x === 'string') f(x); f(x);"
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6))
    val file = JSFileImpl(project, LightVirtualFile("a.ts", text), JavaScriptSupportLoader.ECMA_SCRIPT_6, builder.treeBuilt as TreeElement)
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it is TypeScriptDisableSmartCastIntention }
    val editor = EditorImpl(DocumentImpl(text), project)
    // The caret moves inside also, while the arguments are being evaluated, so it is already in
    // place when isAvailable reads the editor.
    fun offeredAt(offset: Int) = intention.isAvailable(project, editor, file.also { editor.caretModel.moveToOffset(offset) })
    // Adding 2 puts the caret on the x in f(x). The first f(x) sits under the typeof guard; the
    // second follows the if statement, where x is not narrowed.
    assertEquals(listOf(true, false), listOf(offeredAt(text.indexOf("f(x)") + 2), offeredAt(text.lastIndexOf("f(x)") + 2)))
    intention.invoke(project, editor, file.also { editor.caretModel.moveToOffset(text.indexOf("f(x)") + 2) })
    assertEquals(false, intention.isAvailable(project, editor, file))
    val notification = Notification.shown.last()
    // Simulates activating the notification's link, with the description "undo" and no URL.
    notification.hyperlinkListener!!.hyperlinkUpdate(notification, HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, "undo"))
    assertEquals(true, intention.isAvailable(project, editor, file))
  }
}
