/*
 * Tests the view support of a JavaScript debug process over a fake VM: member filters cached per
 * local scope and dropped on resume or navigation, a hidden helper variable, error values read as
 * undefined, objects presented by configured properties, and where `this` comes from inside and
 * outside arrow functions. Each test writes a.js to a temporary folder, opens it as a project and
 * closes the project in finally, so a failed assertion does not leave it open.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.ThreeState
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.Icon
import javax.swing.ImageIcon

class JavaScriptDebuggerViewSupportTest {
  @TempDir
  lateinit var dir: Path

  private val vm = object : Vm {
    override val presentableName = "node"
    override val scriptManager = object : ScriptManager { override fun findScriptByUrl(rawUrl: String) = null }
  }

  /** A paused frame of the VM; its `this` is the page's window. */
  private val callFrame = object : CallFrame {
    override val functionName = "f"
    override val line = 1
    override val column = 2
    // Any expression evaluates to the number 1, which lets the arrow function test tell an
    // evaluated receiver from the reported one.
    override val evaluateContext = object : EvaluateContext {
      override fun evaluate(expression: String) = Promises.resolvedPromise(EvaluateResult(PrimitiveValue(ValueType.NUMBER, "1")))
    }
    // The receiver the VM reports for the frame, with the value string Window.
    override val receiverVariable = Promises.resolvedPromise<Variable?>(VariableImpl("this", PrimitiveValue(ValueType.OBJECT, "Window")))
  }

  /**
   * An object whose class name is also its value string; getProperties keeps only the asked names
   * it holds, so a missing name is dropped rather than failing.
   */
  private class TestObject(private val className: String, private val properties: Map<String, String> = emptyMap()) : ObjectValue {
    override fun getType() = ValueType.OBJECT
    override fun getValueString() = className
    override fun getClassName() = className
    override fun hasProperties() = ThreeState.fromBoolean(properties.isNotEmpty())
    override fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent) =
      Promises.resolvedPromise<List<Variable>>(names.mapNotNull { name -> properties[name]?.let { VariableImpl(name, PrimitiveValue(ValueType.NUMBER, it)) } })
  }

  private fun withSupport(text: String = "function f() {\n  return 1\n}\n", block: (JavaScriptDebuggerViewSupport, VmConnection<Vm>, CallFrameView) -> Unit) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.js"), text))!!
      val connection = VmConnection<Vm>(vm)
      // viewSupport is set in sessionInitialized; reading it here relies on the session having
      // called that during start, or else the lateinit read would throw.
      val support = startDebugProcess(project, connection).viewSupport
      block(support, connection, CallFrameView(callFrame, support, SourceInfo(file, 1, 2)))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  /**
   * A variable context of one scope type with the frame as its parent.
   */
  private fun scope(frame: CallFrameView, type: ScopeType) = object : VariableContext {
    override val viewSupport = frame.viewSupport
    override val parent = frame
    override val scope = object : Scope { override val type = type }
  }

  @Test
  fun `a local scope keeps its member filter until the VM resumes or navigates`() = withSupport { support, connection, frame ->
    val local = scope(frame, ScopeType.LOCAL)
    val first = support.getMemberFilter(local)
    // Asked again with no event in between, the local scope gets the very same filter.
    assertSame(first, support.getMemberFilter(local))
    // A resume must drop the cached filter, so the next call builds a new one; navigation does the
    // same below.
    connection.debugEventDispatcher.resumed(vm)
    val second = support.getMemberFilter(local)
    assertNotSame(first, second)
    connection.debugEventDispatcher.navigated("http://h/b.html")
    assertNotSame(second, support.getMemberFilter(local))
    // Global and closure scopes share one filter object.
    assertSame(support.getMemberFilter(scope(frame, ScopeType.GLOBAL)), support.getMemberFilter(scope(frame, ScopeType.CLOSURE)))
  }

  @Test
  fun `the helper variable is hidden and a TypeError or ReferenceError reads as undefined`() = withSupport { support, _, _ ->
    assertFalse(support.isMemberVisible(VariableImpl("_jb_debug_helper", null)))
    assertTrue(support.isMemberVisible(VariableImpl("count", null)))
    // Both error classes turn into the UNDEFINED instance whatever the message; RangeError comes
    // back as the same object.
    for (error in listOf("TypeError", "ReferenceError")) {
      assertSame(PrimitiveValue.UNDEFINED, support.transformErrorOnGetUsedReferenceValue(TestObject(error), "x is not defined"))
    }
    val rangeError = TestObject("RangeError")
    assertSame(rangeError, support.transformErrorOnGetUsedReferenceValue(rangeError, "Invalid array length"))
  }

  @Test
  fun `an object is presented by the properties the settings name`() = withSupport { support, _, frame ->
    val presentation = JavaScriptDebuggerSettings.getInstance().objectPresentation
    // The settings are an application service, so the enabled flag set here is turned off again in
    // finally for other tests.
    presentation.isEnabled = true
    presentation.propertiesToShow = listOf("x", "y")
    try {
      var text = ""
      val node = object : XValueNode {
        override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) = presentation.renderValue { text = it }
      }
      support.computeObjectPresentation(TestObject("Point", mapOf("x" to "1", "y" to "2", "z" to "3")), VariableImpl("p", null), frame, node, ImageIcon())
      // Only x and y are named, so z is left out though the object holds it: the class name, then
      // name: value pairs joined by commas in braces.
      assertEquals("Point {x: 1, y: 2}", text)
    }
    finally {
      presentation.isEnabled = false
    }
  }

  /**
   * Lists each child added for the receiver as name = value string, in the order added.
   */
  private fun receiver(support: JavaScriptDebuggerViewSupport, frame: CallFrameView): List<String> {
    val added = mutableListOf<String>()
    val node = object : XCompositeNode {
      override fun addChildren(children: XValueChildrenList, last: Boolean) {
        (0 until children.size()).mapTo(added) { "${children.getName(it)} = ${(children.getValue(it) as VariableView).variable.value?.valueString}" }
      }
    }
    support.computeReceiverVariable(frame, callFrame, node)
    return added
  }

  @Test
  fun `outside an arrow function this is the receiver the VM reports`() = withSupport { support, _, frame ->
    assertEquals(listOf("this = Window"), receiver(support, frame))
  }

  /**
   * In an arrow function the child's value comes from evaluating in the frame, which the fake
   * context answers with 1, not the reported Window.
   */
  @Test
  fun `inside an arrow function of the parsed file this is evaluated in the frame`() = withSupport("const f = (a) => {\n  return a\n}\n") { support, _, frame ->
    assertEquals(listOf("this = 1"), receiver(support, frame))
  }
}
