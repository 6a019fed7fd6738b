// Stand-in for the container plugin's terminal sink: text written with terminal escapes.
package com.intellij.docker.agent.progress

interface TtySink {
  fun write(text: String)

  enum class Colors(private val code: Int) {
    BLUE(34);

    fun applyTo(text: String): String = "\u001b[${code}m$text\u001b[0m"
  }
}
