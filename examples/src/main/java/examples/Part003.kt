package examples

import org.graalvm.nativeimage.LogHandler
import org.graalvm.nativeimage.c.type.CCharPointer
import org.graalvm.word.UnsignedWord
import java.lang.reflect.InvocationTargetException

/**
 * 003_com: the polyglot runtime's log-handler bridge (made as the runtime makes it, by its constructor) hands log,
 * flush and fatalError to the receiver.
 */
object Part003 {
  private class CountingHandler : LogHandler {
    val calls = mutableListOf<String>()
    override fun log(bytes: CCharPointer?, length: UnsignedWord?) { calls += "log" }
    override fun flush() { calls += "flush" }
    override fun fatalError() { calls += "fatalError" }
  }

  private val bridge = Class.forName("org.graalvm.polyglot.impl.ModuleToUnnamedLogHandlerGen")
    .getDeclaredConstructor(Any::class.java).apply { isAccessible = true }

  private fun logHandlers() {
    val receiver = CountingHandler()
    val handler = bridge.newInstance(receiver) as LogHandler
    handler.log(null, null)
    handler.flush()
    handler.flush()
    handler.fatalError()
    println("log handler bridge: the receiver saw ${receiver.calls}")
    val other = CountingHandler()
    (bridge.newInstance(other) as LogHandler).flush()
    println("a second bridge: its receiver saw ${other.calls}, the first still ${receiver.calls.size} calls")
    try {
      bridge.newInstance(null)
    }
    catch (e: InvocationTargetException) {
      println("no receiver: ${e.cause}")
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    logHandlers()
  }
}
