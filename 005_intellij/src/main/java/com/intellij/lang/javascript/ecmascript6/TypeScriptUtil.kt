package com.intellij.lang.javascript.ecmascript6

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/** Where the plugin's Node scripts live: the folder of js-language-service.js (copied out of the jar when it is packed). */
object TypeScriptUtil {
  private const val FOLDER = "typescript-service"
  private val SCRIPTS = listOf("js-language-service.js")

  @JvmField
  val TYPESCRIPT_FILE_TYPES: Set<com.intellij.openapi.fileTypes.FileType> = setOf(com.intellij.lang.javascript.TypeScriptFileType.INSTANCE)

  /** The namespace a JSX factory is reached through: `React` of `React.createElement`, the factory itself when plain. */
  @JvmStatic
  fun extractQualifierForJsxFactory(factory: String): String = factory.substringBefore('.')

  /**
   * Each of these also ends with one of the TypeScript extensions below.
   */
  @JvmField
  val TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS = listOf(".d.ts", ".d.mts", ".d.cts")
  @JvmField
  val TYPESCRIPT_EXTENSIONS = listOf(".ts", ".tsx", ".mts", ".cts")
  /**
   * Private; isJavaScriptFile is the way to test against it.
   */
  private val JAVASCRIPT_EXTENSIONS = listOf(".js", ".jsx", ".mjs", ".cjs")
  @JvmField
  val TYPESCRIPT_AND_JS_EXTENSIONS = TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS + TYPESCRIPT_EXTENSIONS + JAVASCRIPT_EXTENSIONS

  /**
   * ".d.ts" ends with ".ts", so a declarations file passes this test too.
   */
  @JvmStatic
  fun isTypeScriptFile(fileName: CharSequence): Boolean = TYPESCRIPT_EXTENSIONS.any { fileName.endsWith(it) }

  @JvmStatic
  fun isDefinitionFile(fileName: CharSequence): Boolean = TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS.any { fileName.endsWith(it) }

  /** Whether [file] is a TypeScript declarations file. */
  @JvmStatic
  fun isDefinitionFile(file: com.intellij.psi.PsiFile?): Boolean = file != null && isDefinitionFile(file.name)

  @JvmStatic
  fun isDefinitionFile(file: com.intellij.openapi.vfs.VirtualFile): Boolean = isDefinitionFile(file.name)

  @JvmStatic
  fun isJavaScriptFile(fileName: CharSequence): Boolean = JAVASCRIPT_EXTENSIONS.any { fileName.endsWith(it) }

  @JvmStatic
  fun getTypeScriptCompilerFolderFile(): File {
    // The first script stands for the folder; the lookup fails loudly when it is not on the class
    // path.
    val url = TypeScriptUtil::class.java.classLoader.getResource("$FOLDER/${SCRIPTS[0]}")
              ?: throw IllegalStateException("No $FOLDER/${SCRIPTS[0]} on the class path")
    // From unpacked classes the resource is a real file, and its folder is used in place.
    if (url.protocol == "file") return File(url.toURI()).parentFile
    // In a jar the scripts have no folder of their own, so each call copies them to a new
    // temporary folder.
    val folder = Files.createTempDirectory(FOLDER)
    for (script in SCRIPTS) {
      // The same loader has just found the first script; any other script listed in SCRIPTS must
      // be packed next to it.
      TypeScriptUtil::class.java.classLoader.getResourceAsStream("$FOLDER/$script")!!.use {
        Files.copy(it, folder.resolve(script), StandardCopyOption.REPLACE_EXISTING)
      }
    }
    return folder.toFile()
  }

  /** The constructors a `new` of the class calls: its own, or none. */
  @JvmStatic
  fun resolveConstructorFunctions(tsClass: com.intellij.lang.javascript.psi.ecma6.TypeScriptClass, methodExpression: com.intellij.psi.PsiElement?):
    Collection<com.intellij.javascript.JSFunctionWithSubstitutor> = listOfNotNull(tsClass.constructor?.let { com.intellij.javascript.JSFunctionWithSubstitutor(it, com.intellij.lang.javascript.psi.types.JSTypeSubstitutor.EMPTY) })
}
