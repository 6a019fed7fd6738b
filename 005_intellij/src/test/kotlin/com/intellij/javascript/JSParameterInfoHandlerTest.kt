package com.intellij.javascript

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterListElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSParameterInfoHandlerTest {
  private class Parameter(override val name: String, private val type: JSType, override val isOptional: Boolean) : PsiElementBase(name), JSParameter {
    override fun getJSType(): JSType = type
    override fun getNameIdentifier(): PsiElement? = null
  }

  private class Function(vararg parameters: Parameter) : PsiElementBase(PsiElementBase("function f("), *parameters, PsiElementBase(") {}")), JSFunction {
    override fun getParameters(): Array<JSParameterListElement> = children.filterIsInstance<JSParameterListElement>().toTypedArray()
  }

  private class Callee(private val target: PsiElement) : PsiElementBase("f"), JSReferenceExpression {
    override val references: Array<PsiReference> get() = arrayOf(object : PsiReference { override fun resolve() = target })
  }

  private class Argument(text: String) : PsiElementBase(text), JSLiteralExpression {
    override val isQuotedLiteral: Boolean get() = text.startsWith("\"")
  }

  private class Arguments(vararg parts: PsiElementBase) : PsiElementBase(PsiElementBase("("), *parts, PsiElementBase(")")), JSArgumentsHolder

  private class Call(callee: Callee, arguments: Arguments) : PsiElementBase(callee, arguments), JSCallExpression {
    override val methodExpression: JSExpression = callee
  }

  @Test
  fun `the registered handler shows the called function's signature, whether the arguments fit, and the parameter at the caret`() {
    val handler = ExtensionPointName<Any>("com.intellij.codeInsight.parameterInfo").extensionList.filterIsInstance<JSParameterInfoHandler>().single()
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("params").toString())!!
    val f = Function(Parameter("a", JSNumberType(JSTypeSource.EMPTY), false), Parameter("b", JSStringType(JSTypeSource.EMPTY), true))
    val calls = listOf(Call(Callee(f), Arguments(Argument("1"), PsiElementBase(","))), Call(Callee(f), Arguments(Argument("\"x\""))),
                       Call(Callee(f), Arguments(Argument("1"), PsiElementBase(","), Argument("\"y\""), PsiElementBase(","), Argument("2"))))
    val file = PsiFileBase(project, LightVirtualFile("calls.js", ""), PlainTextLanguage.INSTANCE, f, *calls.toTypedArray())
    val infos = calls.map { handler.collectParameterInfo(file, it.textRange.endOffset - 1)!! }
    assertEquals(listOf(listOf("a: number", "b?: string")), infos[0].signatures.map { signature -> signature.parameters.map { it.text } })
    assertEquals(listOf(listOf(true) to 1, listOf(false) to 0, listOf(false) to 2), infos.map { it.enabled to it.currentParameterIndex })
    assertEquals(null, handler.collectParameterInfo(file, 2))
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
