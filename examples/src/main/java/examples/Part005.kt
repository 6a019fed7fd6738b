package examples

import com.intellij.openapi.application.ApplicationManager

// Part 005_intellij: JavaScript and TypeScript support, started as the host starts it.
object Part005 {
  // first third: the language-service framework, the TypeScript service, the framework LSP servers
  private fun services() {
  }

  // second third: editor features, imports, web symbols, JSDoc
  private fun editing() {
  }

  // last third: Node, npm, package.json, test runners, project templates
  private fun node() {
  }

  @JvmStatic
  fun main(args: Array<String>) {
    services()
    editing()
    node()
    ApplicationManager.getApplication().dispose()
  }
}
