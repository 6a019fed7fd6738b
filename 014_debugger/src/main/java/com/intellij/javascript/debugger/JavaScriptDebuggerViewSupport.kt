/*
 * Adapts the generic debugger views to JavaScript by deciding which variables are shown, how
 * objects are presented, where variables navigate to, and where inline values are placed.
 * Per-scope member filters are cached as promises and the cache is dropped whenever the VM resumes
 * or navigates. Inline data is computed in a session coroutine: positions are collected under a
 * read action and then handed to the callback on the EDT. For arrow functions, the receiver is
 * computed by evaluating "this" in the frame; in every other case it falls back to the base class.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.VM_SCRIPT_FILE_KEY
import com.intellij.javascript.debugger.scripts.getVmFile
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ThreeState
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueNode
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import kotlin.math.abs
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.BasicDebuggerViewSupport
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.CustomPropertiesValuePresentation
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.DebuggerSupportUtils
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.PresentationProvider
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

open class JavaScriptDebuggerViewSupport(val debugProcess: JavaScriptDebugProcess<*>) : BasicDebuggerViewSupport() {
  /**
   * Member filter promise per LOCAL scope. Scope objects belong to one pause, so entries stay
   * valid only until the listener below clears them.
   */
  private val scopeToMemberFilter = ConcurrentHashMap<Scope, Promise<MemberFilter>>()

  init {
    // Resuming or navigating invalidates every cached scope. Without this clearing, the map would
    // keep filters for dead scopes and keep growing.
    debugProcess.connection.addDebugListener(object : DebugEventListener {
      override fun resumed(vm: Vm) {
        clear()
      }

      override fun navigated(newUrl: String) {
        clear()
      }

      private fun clear() {
        scopeToMemberFilter.clear()
      }
    })
  }

  override val showGetterAndSetterFunctions: Boolean
    get() = JavaScriptDebuggerSettings.getInstance().showGetterAndSetterFunctions

  override val vm: Vm?
    get() = debugProcess.mainVm

  override fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean {
    return debugProcess.isLibraryFile(script, sourceInfo)
  }

  override fun getMemberFilter(context: VariableContext): Promise<MemberFilter> {
    val scope = context.scope
    // Only LOCAL scopes get a computed filter. Any other scope, a parent that is not a
    // CallFrameView, or a frame without a position gets the default filter.
    if (scope != null && scope.type === ScopeType.LOCAL) {
      val callFrameView = context.parent as? CallFrameView ?: return defaultMemberFilterPromise
      val sourcePosition = callFrameView.sourcePosition ?: return defaultMemberFilterPromise

      var result = scopeToMemberFilter.get(scope)
      if (result == null) {
        result = MemberFilterVisitor(this, callFrameView).compute(sourcePosition, defaultMemberFilterPromise)
        // Two threads can both miss and both compute a filter. putIfAbsent makes every caller
        // share the first stored promise, and the other computed promise is discarded.
        result = scopeToMemberFilter.putIfAbsent(scope, result) ?: result
      }
      return result
    }
    else {
      return defaultMemberFilterPromise
    }
  }

  /**
   * YES means work was scheduled and results arrive later through the callback. NO means there is
   * nothing to show.
   */
  override fun computeInlineDebuggerData(name: String, variable: Variable, context: VariableContext, callback: XInlineDebuggerDataCallback): ThreeState {
    val value = variable.value ?: return ThreeState.NO
    val valueType = value.type

    // An object with no class name, no value string and no configured properties to show would
    // produce an empty inline value.
    if (value is ObjectValue && value.getClassName().isNullOrEmpty() && value.valueString.isNullOrEmpty() && propertiesToShow.isEmpty()) {
      return ThreeState.NO
    }

    // Function values are shown inline only for NavigatableVariable, which carries its own
    // positions.
    if (variable !is NavigatableVariable && valueType === ValueType.FUNCTION) {
      return ThreeState.NO
    }

    // The coroutine runs in the session scope, so it ends together with the debug session.
    debugProcess.sessionScope.launch(CoroutineName("computeInlineDebuggerData[${name}]")) {
      computeInlineDebuggerData(variable, this@JavaScriptDebuggerViewSupport, name, context, callback)
    }
    return ThreeState.YES
  }

  override fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? {
    // A missing script yields null. Otherwise the frame's function name, line and column are
    // passed on.
    return if (script == null) null else getSourceInfo(frame.functionName, script, frame.line, frame.column)
  }

  override fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? {
    // The URL is resolved through the main VM's script manager. The result is null when there is
    // no VM or no script with that URL.
    return vm?.scriptManager?.findScriptByUrl(scriptUrl)?.let { getSourceInfo(functionName, it, line, column) }
  }

  override fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? {
    return debugProcess.getSourceInfo(functionName, script, line, column)
  }

  /**
   * Adds a name check on top of the base rule, so the helper variables listed in isVariableVisible
   * are never shown.
   */
  override fun isMemberVisible(variable: Variable) = super.isMemberVisible(variable) && isVariableVisible(variable)

  /**
   * Presentations are tried in order, and the first one that applies sets the node: a provider's
   * own presentation, DOM node text, the plain value string, the subclass hook, configured
   * properties, and finally the default object presentation.
   */
  override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    if (value is PresentationProvider && value.computePresentation(node, icon)) {
      return
    }

    if (value.type === ValueType.NODE) {
      node.setPresentation(icon, NodePresentation(value.valueString!!), true)
      return
    }

    // When the class name and value string differ, the value string already says something beyond
    // the type, so the standard presentation is used.
    if (value.className != value.valueString) {
      VariableView.setObjectPresentation(value, icon, node)
      return
    }

    val propertiesToShow = propertiesToShow
    if (computeObjectSpecificPresentation(value, variable, context, node, icon, propertiesToShow)) {
      return
    }

    // Properties are fetched when the object has or may have properties (YES or UNSURE). Fetch
    // errors are reported to the session rather than left unhandled.
    if (propertiesToShow.isNotEmpty() && value.hasProperties() !== ThreeState.NO) {
      value.getProperties(propertiesToShow, context.evaluateContext, node)
        .onSuccess(PropertiesConsumer(node, node, value, icon))
        .onError(RejectErrorReporter(debugProcess.getSession()))
    }
    else {
      VariableView.setObjectPresentation(value, icon, node)
    }
  }

  /**
   * Subclass hook. It returns true when it has already set the node's presentation, which stops
   * the chain in computeObjectPresentation.
   */
  protected open fun computeObjectSpecificPresentation(objectValue: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode,
                                                       icon: Icon, propertiesToShow: List<String>): Boolean = false

  override fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    VariableView.setArrayPresentation(value, context, icon, node)
  }

  override fun createFrameEvaluator(frame: CallFrameView) = ChromeEvaluator(frame)

  override fun transformErrorOnGetUsedReferenceValue(value: Value?, error: String?): Value? {
    // A TypeError or ReferenceError thrown while reading a used reference is shown as undefined,
    // not as an error object.
    return if (value is ObjectValue && (value.className == "TypeError" || value.className == "ReferenceError")) PrimitiveValue.UNDEFINED else super.transformErrorOnGetUsedReferenceValue(value, error)
  }

  override fun canNavigateToSource(variable: Variable, context: VariableContext): Boolean {
    if (variable is NavigatableVariable) {
      return variable.hasSourcePosition()
    }

    val scope = context.scope
    // for local scope using sourcePosition from CallFrameView
    if (scope != null && (scope.type === ScopeType.LOCAL || scope.type === ScopeType.CLOSURE || scope.type === ScopeType.CATCH) && context.parent is CallFrameView && (context.parent as CallFrameView).sourcePosition != null) {
      return true
    }
    return false
  }

  override fun computeSourcePosition(name: String, value: Value?, variable: Variable, context: VariableContext, navigatable: XNavigatable) {
    if (variable is NavigatableVariable) {
      navigatable.setSourcePosition(variable.sourcePosition)
      return
    }

    // Shadows the parameter. The declaration is found by name in the code around the current frame
    // position; when nothing is found, no position is set.
    val variable = getVariable(name, context)
    if (variable != null) {
      navigatable.setSourcePosition(DebuggerSupportUtils.calcSourcePosition(variable))
    }
  }

  @RequiresReadLock
  internal fun getVariable(variableSourceName: String, context: VariableContext): JSVariable? {
    val view = context.parent as? CallFrameView ?: return null
    val sourcePosition = view.sourcePosition ?: return null
    val file = sourcePosition.file
    val offset = sourcePosition.offset
    val project = debugProcess.getSession().project
    var contextElement = getContextElement(file, offset, project) ?: return null
    var host: PsiElement = PsiTreeUtil.getParentOfType(contextElement, JSFunction::class.java)
                           ?: contextElement.containingFile
                           ?: return null
    val result = Ref<JSVariable>()
    host.accept(VariableFinder(result, variableSourceName))
    return result.get()
  }

  override fun rawNameToSource(variable: Variable): String {
    return debugProcess.normalizeMemberName(variable.name)
  }

  /**
   * Lookup order: a VM file already attached to the script, if its download promise is non-null;
   * then the local file found by URL, unless resolving is off or the path ends with "!transpiled";
   * otherwise the VM's copy is downloaded and remembered for the URL.
   */
  fun getFileByUrlOrVmSource(script: Script, tryToResolveByUrl: Boolean): Promise<VirtualFile> {
    val file = script.getUserData(VM_SCRIPT_FILE_KEY)
    if (file != null) {
      val ensureDownloaded = file.ensureDownloaded()
      if (ensureDownloaded != null) {
        return ensureDownloaded
      }
    }

    val url = script.getUrl()
    if (tryToResolveByUrl && !url.path.endsWith("!transpiled")) {
      debugProcess.findFile(script)?.let {
        return Promises.resolvedPromise(it)
      }
    }

    return getVmFile(script).ensureDownloaded().onSuccess {
      debugProcess.saveResolvedFile(url, it)
    }
  }

  override fun computeReceiverVariable(context: VariableContext, callFrame: CallFrame, node: XCompositeNode): Promise<*> {
    // With the registry flag off, which is the default, evaluating "this" is tried first. A null
    // result falls back to the base behaviour.
    if (!Registry.`is`("js.debugger.use.vm.receiver", false)) {
      val result = computeReceiverVariableUsingEvaluate(callFrame = callFrame, context = context, node = node)
      if (result != null) {
        return result
      }
    }
    return super.computeReceiverVariable(context, callFrame, node)
  }

  private fun computeReceiverVariableUsingEvaluate(callFrame: CallFrame, context: VariableContext, node: XCompositeNode): Promise<*>? {
    var parent: VariableContext? = context
    // The context may be nested below the frame, for example a scope inside a frame, so the walk
    // climbs parents until it reaches a CallFrameView or runs out.
    while (parent != null && parent !is CallFrameView) {
      parent = parent.parent
    }

    val view = parent as? CallFrameView ?: return null
    val sourcePosition = view.sourcePosition ?: return null
    val file = sourcePosition.file ?: return null

    return runReadAction {
      val project = debugProcess.session.project
      val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@runReadAction null

      try {
        // The frame line is used as an index into the document's lines, and the column is added.
        // For example, a line starting at offset 120 with column 8 gives offset 128. Any exception
        // here leads to null, so the caller falls back.
        val offset = PsiDocumentManager.getInstance(project).getDocument(psiFile)!!.getLineStartOffset(callFrame.line) + callFrame.column
        val elementAtPosition = psiFile.findElementAt(offset) ?: return@runReadAction null
        val executionScope = JSUseScopeProvider.getLexicalScopeOrFile(elementAtPosition)
        // Only arrow functions use this path. The evaluated value is added as a single "this"
        // child of the node.
        if (executionScope is JSFunctionExpression && executionScope.isArrowFunction) {
          return@runReadAction callFrame.evaluateContext.evaluate("this")
            .onSuccess(ReceiverEvaluateConsumer(node, node, context))
            .onError(ReceiverEvaluateError(node))
        }
      }
      catch (ignored: Exception) {
      }
      null
    }
  }
}


/**
 * Collects the source positions where the variable's inline value should appear under a read
 * action, then reports each non-null position to the callback on the EDT.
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
      val navigatableVariable = v as NavigatableVariableBackedPsiElement
      val psiPointer = navigatableVariable.getElementPointer()
      val element = psiPointer.element
      // For a reference expression, the position of its resolved declaration is returned on its
      // own.
      if (element is JSReferenceExpression) {
        val resolved = JSDebuggerSupportUtils.resolve(element)
        val position = xDebuggerUtil.createPositionByElement(resolved)
        if (position != null && lines.add(position.getLine())) {
          return@readAction listOf(position)
        }
      }
      val referenceRanges = navigatableVariable.getInlineReferences()
      val result = mutableListOf<XSourcePosition>()
      for (referenceRange in referenceRanges) {
        // Ranges without a PSI range give no offset and are skipped.
        if (referenceRange.getPsiRange() == null) {
          continue
        }
        val inlineInfoHostFile = referenceRange.virtualFile
        val inlineStart = referenceRange.getPsiRange()!!.startOffset
        val position = xDebuggerUtil.createPositionByOffset(inlineInfoHostFile, inlineStart)
        if (position != null) {
          result.add(position)
        }
      }
      val currentPosition = viewSupport.debugProcess.session.currentPosition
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
      // With no current position, or with at most one candidate, the result keeps only the first
      // position on each line.
      return@readAction result.filter { lines.add(it.getLine()) }
    }

    val jsVariable = viewSupport.getVariable(name, context) ?: return@readAction emptyList()
    val sourceElement = jsVariable.navigationElement
    val file = sourceElement.containingFile?.virtualFile ?: return@readAction emptyList()
    // A file without a document yields a null position, which is dropped before the callback.
    val position = if (FileDocumentManager.getInstance().getDocument(file) == null) null
    else xDebuggerUtil.createPositionByOffset(file, sourceElement.textOffset)
    listOf(position)
  }
  // The callback is invoked on the EDT. Null positions from the read action are filtered out here.
  withContext(Dispatchers.EDT) {
    positions.filterNotNull().forEach(callback::computed)
  }
}


/**
 * With no properties, the default object presentation is used. Otherwise the listed properties are
 * shown as the value text.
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

/**
 * Read from the settings on every access, so changes apply immediately. It is an empty list while
 * the object presentation feature is disabled.
 */
private val propertiesToShow: List<String>
  get() {
    val objectPresentation = JavaScriptDebuggerSettings.getInstance().objectPresentation
    return if (objectPresentation.isEnabled) objectPresentation.propertiesToShow else emptyList()
}

/**
 * Requires that the context's viewSupport is a JavaScriptDebuggerViewSupport. Any other type makes
 * the cast throw ClassCastException.
 */
val VariableContext.debugProcess get() = (viewSupport as JavaScriptDebuggerViewSupport).debugProcess
