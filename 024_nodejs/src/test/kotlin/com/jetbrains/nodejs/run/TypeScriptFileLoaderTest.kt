/*
 * Checks which node option TypeScriptFileLoader builds for the tsx loader. The loader is looked up
 * under the plugins folder named by idea.plugins.path, and its file URI follows --import or
 * --loader depending on the interpreter's version.
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.util.text.SemVer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptFileLoaderTest {
  @TempDir
  lateinit var plugins: Path

  private fun node(version: String?) = object : NodeJsLocalInterpreter("node") {
    override fun getCachedVersion(): SemVer? = SemVer.parseFromText(version)
  }

  @Test
  fun `import from 20_6 and 18_19, loader before and for an unknown version`() {
    System.setProperty("idea.plugins.path", plugins.toString())
    val loader = plugins.resolve("NodeJS/resources/js/ts-file-loader/node_modules/tsx/dist/loader.cjs")
    Files.createDirectories(loader.parent)
    // The loader only has to exist on disk here; its content is never run.
    Files.writeString(loader, "")
    val uri = loader.toFile().toURI().toString()
    // By these cases, 20.6.0 and 18.19.0 get --import, while 18.18.0, 19.9.0, 20.5.1 and a null
    // interpreter get --loader.
    assertEquals("--import $uri", TypeScriptFileLoader.getLoaderOptions(node("20.6.0")))
    assertEquals("--import $uri", TypeScriptFileLoader.getLoaderOptions(node("18.19.0")))
    assertEquals("--loader $uri", TypeScriptFileLoader.getLoaderOptions(node("18.18.0")))
    assertEquals("--loader $uri", TypeScriptFileLoader.getLoaderOptions(node("19.9.0")))
    assertEquals("--loader $uri", TypeScriptFileLoader.getLoaderOptions(node("20.5.1")))
    assertEquals("--loader $uri", TypeScriptFileLoader.getLoaderOptions(null))
    Files.delete(loader)
    // Once the loader file is gone, asking for options throws ExecutionException.
    assertThrows(ExecutionException::class.java) { TypeScriptFileLoader.getLoaderOptions(node("20.6.0")) }
  }
}
