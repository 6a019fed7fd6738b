package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.debugger.CustomPropertiesValuePresentation
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue
import kotlin.math.abs

/**
 * Resolves the source positions where the inline value for this variable is drawn, then reports
 * each non-null one to the callback on the EDT. A navigatable variable yields at most one position
 * per line.
 */
internal suspend inline fun computeInlineDebuggerData(v: Variable,
                                          viewSupport: JavaScriptDebuggerViewSupport,
                                          name: String,
                                          context: VariableContext,
                                          callback: XInlineDebuggerDataCallback) {
  val xDebuggerUtil = XDebuggerUtil.getInstance()
  val positions = readAction<List<XSourcePosition?>> {
    if (v is NavigatableVariable) {
      // lines that already got an inline value
      val lines = HashSet<Int>()
      // The cast assumes every NavigatableVariable is also a NavigatableVariableBackedPsiElement;
      // otherwise it throws.
      val navigatableVariable = v as NavigatableVariableBackedPsiElement
      val psiPointer = navigatableVariable.getElementPointer()
      val element = psiPointer.getElement()
      if (element is JSReferenceExpression) {
        val resolved = JSDebuggerSupportUtils.resolve(element as PsiPolyVariantReference)
        val position = xDebuggerUtil.createPositionByElement(resolved)
        // A resolvable reference wins outright, and the inline reference ranges are never
        // consulted.
        if (position != null && lines.add(position.getLine())) {
          return@readAction listOf(position)
        }
      }
      val referenceRanges = navigatableVariable.getInlineReferences()
      val result = mutableListOf<XSourcePosition>()
      for (referenceRange in referenceRanges) {
        // Ranges without a PSI range have no offset to anchor on and are skipped.
        if (referenceRange.getPsiRange() == null) {
          continue
        }
        val inlineInfoHostFile = referenceRange.getVirtualFile()
        val olineStart = referenceRange.getPsiRange()!!.startOffset
        val position = xDebuggerUtil.createPositionByOffset(inlineInfoHostFile, olineStart)
        if (position != null) {
          result.add(position)
        }
      }
      val currentPosition = viewSupport.debugProcess.session.getCurrentPosition()
      // With several candidates, only the one on the line closest to the current debug line is
      // kept; ties go to the earlier entry. For example, with the debug line at 10 and candidates
      // on lines 4 and 13, line 13 is chosen.
      if (currentPosition != null && result.size > 1) {
        // Place inlay at position closer to the current debug location
        val debugLine = currentPosition.getLine()
        var nearestLine = Int.MAX_VALUE
        var bestPos = result[0]
        for (pos in result) {
          val distance = abs(debugLine - pos.getLine())
          if (distance < nearestLine) {
            nearestLine = distance
            bestPos = pos
          }
        }
        return@readAction if (lines.add(bestPos.getLine())) listOf(bestPos) else emptyList()
      }
      return@readAction result.filter { lines.add(it.getLine()) }
    }

    val jsVariable = viewSupport.getVariable(name, context) ?: return@readAction emptyList()
    val sourceElement = jsVariable.navigationElement
    val file = sourceElement.containingFile.virtualFile ?: return@readAction emptyList()
    // Without a document, no position is made and the list holds a single null, which is dropped
    // before the callback.
    val position = if (FileDocumentManager.getInstance().getDocument(file) == null) null
    else xDebuggerUtil.createPositionByOffset(file, sourceElement.textOffset)
    listOf(position)
  }
  // The callback is invoked outside the read action, on the EDT.
  withContext(Dispatchers.EDT) {
    positions.filterNotNull().forEach(callback::computed)
  }
}


/**
 * With no configured properties, the default object presentation is used; otherwise only the given
 * properties are shown.
 */
fun doSetObjectPresentation(node: XValueNode, properties: List<Variable>, objectValue: ObjectValue, icon: Icon) {
  if (properties.isEmpty()) {
    VariableView.setObjectPresentation(objectValue, icon, node)
  } else {
    node.setPresentation(icon, CustomPropertiesValuePresentation(objectValue, properties), true)
  }
}

// do not show js garbage variables for user (like jb_debug_helper)
fun isVariableVisible(variable: Variable): Boolean {
  val name = variable.getName()
  return name != "_jb_debug_helper" && name != "\$_JbV8DebuggerSupport"
}

fun getContextElement(virtualFile: VirtualFile, offset: Int, project: Project): PsiElement? {
  return XDebuggerUtil.getInstance().findContextElement(virtualFile, offset, project, true)
}

private val propertiesToShow: List<String>
  get() {
    val objectPresentation = JavaScriptDebuggerSettings.getInstance().objectPresentation
    // An empty list means no custom properties, whether the feature is off or no properties are
    // configured.
    return if (objectPresentation.isEnabled) objectPresentation.propertiesToShow else emptyList()
}

/**
 * Throws ClassCastException when the context's view support is some other type.
 */
val VariableContext.debugProcess get() = (viewSupport as JavaScriptDebuggerViewSupport).debugProcess
