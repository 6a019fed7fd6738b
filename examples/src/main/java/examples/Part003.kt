/*
 * Runs two demonstrations and then disposes the application. The first builds a log-handler bridge
 * by reflection around a receiver that records its calls, so the printed lists show which calls
 * get through. The second finds a parser definition by the language id of its file node type, then
 * lexes and parses four handler scripts and prints each token list and tree. main runs them in
 * that order and disposes the application last, because handlerScripts uses application-level
 * services.
 */
package examples

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.impl.source.tree.TreeElement
import org.graalvm.nativeimage.LogHandler
import org.graalvm.nativeimage.c.type.CCharPointer
import org.graalvm.word.UnsignedWord
import java.lang.reflect.InvocationTargetException

/**
 * 003_com: the polyglot runtime's log-handler bridge (made as the runtime makes it, by its constructor) hands log,
 * flush and fatalError to the receiver; the response-handler scripts' parser definition, found by the host through
 * its `lang.parserDefinition` extension, lexes without JSX and parses with the ES6 parser.
 */
object Part003 {
  /**
   * Records each LogHandler call by name in calls, in order; the log arguments are ignored, so a
   * null pointer and length are fine here.
   */
  private class CountingHandler : LogHandler {
    val calls = mutableListOf<String>()
    override fun log(bytes: CCharPointer?, length: UnsignedWord?) { calls += "log" }
    override fun flush() { calls += "flush" }
    override fun fatalError() { calls += "fatalError" }
  }

  /**
   * Resolved once, when the object initializes: the one-Object-argument constructor, made
   * accessible so newInstance can call it even if it is not public.
   */
  private val bridge = Class.forName("org.graalvm.polyglot.impl.ModuleToUnnamedLogHandlerGen")
    .getDeclaredConstructor(Any::class.java).apply { isAccessible = true }

  private fun logHandlers() {
    val receiver = CountingHandler()
    // The receiver is the constructor's single argument; the cast throws ClassCastException if the
    // bridge is not a LogHandler.
    val handler = bridge.newInstance(receiver) as LogHandler
    handler.log(null, null)
    handler.flush()
    // flush is sent twice, so the printed list shows whether each repeated call is forwarded, e.g.
    // [log, flush, flush, fatalError] if all four are.
    handler.flush()
    handler.fatalError()
    println("log handler bridge: the receiver saw ${receiver.calls}")
    // A second bridge over a fresh receiver; printing the first receiver's size afterwards shows
    // whether the two bridges share state.
    val other = CountingHandler()
    (bridge.newInstance(other) as LogHandler).flush()
    println("a second bridge: its receiver saw ${other.calls}, the first still ${receiver.calls.size} calls")
    // Constructor.newInstance wraps whatever the constructor throws in InvocationTargetException,
    // so the printed cause is the constructor's own reaction to a null receiver; if it throws
    // nothing, nothing prints.
    try {
      bridge.newInstance(null)
    }
    catch (e: InvocationTargetException) {
      println("no receiver: ${e.cause}")
    }
  }

  private fun handlerScripts() {
    // single throws unless exactly one registered definition matches the language id, so zero or
    // duplicate registrations stop the run here.
    val definition = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
      .single { it.getFileNodeType().language?.id == "HTTPRequestHandlerJS" }
    for (script in listOf("client.test(response.status === 200 && a < b);", "var tag = <div/>;", "client.log(#)",
                          "items.forEach(i => client.log(i)); const first = items[0] ? items[0] : -1; client.global.set(\"ids\", [1, 2, 3]);")) {
      // Each script gets one lexer for the token list and another for the builder, because the
      // token loop consumes the first.
      val lexer = definition.createLexer(null)
      lexer.start(script)
      // generateSequence ends at the first null token type, and also advances only after the
      // current type is taken. The sequence is lazy, so lexing happens inside joinToString;
      // whitespace is dropped by its printed name.
      val tokens = generateSequence { lexer.tokenType?.also { lexer.advance() } }.filter { it.toString() != "WHITE_SPACE" }
      println("handler script: $script\n  tokens: ${tokens.joinToString(" ")}")
      val builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), script)
      printTree(definition.createParser(null).parse(definition.getFileNodeType(), builder) as TreeElement, "  ")
    }
  }

  internal fun printTree(node: TreeElement, indent: String) {
    // Leaves are skipped, so only composite nodes print, each with its full text and two more
    // spaces per level.
    if (node.children.isEmpty()) return
    println("$indent${node.elementType}: ${node.text}")
    node.children.forEach { printTree(it, "$indent  ") }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    logHandlers()
    handlerScripts()
    ApplicationManager.getApplication().dispose()
  }
}
