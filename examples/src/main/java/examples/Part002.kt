package examples

import com.intellij.openapi.application.ApplicationManager

// Part 002_com: inline and full-line completion, started as the host starts them.
object Part002 {
  // first half: the completion core and local full-line completion
  private fun core() {
  }

  // second half: cloud completion, the bridge API, the AI-plugin installer
  private fun cloud() {
  }

  @JvmStatic
  fun main(args: Array<String>) {
    core()
    cloud()
    ApplicationManager.getApplication().dispose()
  }
}
