// Stand-in for the TypeScript plugin's parsed tsconfig.json: its file and the compiler options it sets.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.VirtualFile

interface TypeScriptConfig {
  val configFile: VirtualFile
  val path: String get() = configFile.path

  /** The name of the server's project the config makes: its path. */
  val projectName: String get() = path

  /** The "compilerOptions" object as written. */
  fun getRawCompilerOptions(): Map<String, Any?>

  fun hasExplicitCompileOnSave(): Boolean
  fun compileOnSave(): Boolean
  fun resolveJsonModule(): Boolean = getRawCompilerOptions()["resolveJsonModule"] == true
  fun getRawCompilerOption(name: String): String? = getRawCompilerOptions()[name] as? String
  fun jsx(): String? = getRawCompilerOption("jsx")
  fun jsxFactory(): String? = getRawCompilerOption("jsxFactory")
  fun jsxFragmentFactory(): String? = getRawCompilerOption("jsxFragmentFactory")
  fun jsxImportSource(): String? = getRawCompilerOption("jsxImportSource")
  fun allowJs(): Boolean = getRawCompilerOptions()["allowJs"] == true
  fun getBaseUrl(): VirtualFile? = directory("baseUrl")
  fun getRootDirFile(): VirtualFile? = directory("rootDir")
  fun getRootDirsFiles(): Collection<VirtualFile> = directories("rootDirs")
  /** Where declarations are emitted: "declarationDir", else "outDir", else the config's folder. */
  fun getEffectiveDeclarationDirectory(): VirtualFile = directory("declarationDir") ?: directory("outDir") ?: configFile.parent
  fun getTypeRoots(): Collection<VirtualFile> = directories("typeRoots")

  private fun directory(option: String): VirtualFile? = (getRawCompilerOptions()[option] as? String)?.let { configFile.parent?.findFileByRelativePath(it) }

  private fun directories(option: String): Collection<VirtualFile> =
    (getRawCompilerOptions()[option] as? List<*>).orEmpty().mapNotNull { (it as? String)?.let { path -> configFile.parent?.findFileByRelativePath(path) } }
}
