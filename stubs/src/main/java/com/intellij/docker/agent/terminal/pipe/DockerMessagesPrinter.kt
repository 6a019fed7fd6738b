// Stand-in for the container plugin's printer of build messages, carried in the coroutine context of a build.
package com.intellij.docker.agent.terminal.pipe

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

open class DockerMessagesPrinter(val print: (String) -> Unit) : AbstractCoroutineContextElement(DockerMessagesPrinter) {
  fun printInfo(text: String) = print(text)
  fun printWarning(text: String) = print("WARNING: $text")
  fun printError(text: String) = print("ERROR: $text")

  companion object : CoroutineContext.Key<DockerMessagesPrinter> {
    @JvmName("messagesPrinterOf")
    fun getMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter? = context[DockerMessagesPrinter]

    val CoroutineContext.messagesPrinter: DockerMessagesPrinter? get() = this[DockerMessagesPrinter]
  }
}
