// Stand-in for the container plugin's terminal pipe of a build: lines to the printer, in the coroutine context.
package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.progress.TtySink

sealed class DockerTerminalPipe(printer: DockerMessagesPrinter) : DockerMessagesPrinter(printer.print), TtySink {
  fun println(text: String) = printInfo(text)
  override fun write(text: String) = print(text)
  fun asTtySink(): TtySink = this

  class WithTty(printer: DockerMessagesPrinter) : DockerTerminalPipe(printer) {
    companion object {
      fun asPipe(printer: DockerMessagesPrinter): WithTty = WithTty(printer)

      @JvmName("asPipeOf")
      fun DockerMessagesPrinter.asPipe(): WithTty = WithTty(this)
    }
  }
}
