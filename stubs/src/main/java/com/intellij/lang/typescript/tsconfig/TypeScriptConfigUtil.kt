// Stand-in for the TypeScript plugin's lookup of a file's tsconfig.json: the nearest one in the file's folder or above,
// parsed as JSON with comments.
package com.intellij.lang.typescript.tsconfig

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.io.StringReader
import java.nio.file.FileSystems
import java.nio.file.PathMatcher

object TypeScriptConfigUtil {
  private const val STANDARD_NAME = "tsconfig.json"

  private class Config(override val configFile: VirtualFile) : TypeScriptConfig {
    private val json: Map<String, Any?> = try {
      @Suppress("UNCHECKED_CAST")
      Gson().fromJson<Map<String, Any?>>(JsonReader(StringReader(String(configFile.contentsToByteArray(), Charsets.UTF_8))).apply { isLenient = true },
                                          Map::class.java) ?: emptyMap()
    }
    catch (e: Exception) {
      emptyMap()
    }

    /**
     * Options inherited through "extends" are not read here: only this file's own
     * "compilerOptions" count, whereas tsc merges in those of the base config.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getRawCompilerOptions(): Map<String, Any?> = json["compilerOptions"] as? Map<String, Any?> ?: emptyMap()
    override fun hasExplicitCompileOnSave(): Boolean = json.containsKey("compileOnSave")
    override fun compileOnSave(): Boolean = json["compileOnSave"] == true
    override fun equals(other: Any?): Boolean = other is Config && other.configFile == configFile
    override fun hashCode(): Int = configFile.hashCode()
  }

  /** The config in [configFile]; null when it is not a file. */
  @JvmStatic
  fun parseConfig(configFile: VirtualFile?): TypeScriptConfig? = configFile?.takeIf { it.isValid && !it.isDirectory }?.let { Config(it) }

  @JvmStatic
  fun getConfigForFile(project: Project?, file: VirtualFile?): TypeScriptConfig? {
    var dir = file?.parent
    while (dir != null) {
      dir.findChild(STANDARD_NAME)?.let { return Config(it) }
      dir = dir.parent
    }
    return null
  }

  @JvmStatic
  fun getConfigForPsiFile(file: PsiFile?): TypeScriptConfig? = getConfigForFile(file?.project, file?.virtualFile)

  @JvmStatic
  fun getConfigForPsiFile(file: PsiFile?, withIncludes: Boolean): TypeScriptConfig? = getConfigForPsiFile(file)

  @JvmStatic
  fun getPreferableConfig(file: PsiFile?, inferredOnly: Boolean): TypeScriptConfig? = getConfigForPsiFile(file)

  /** A matcher of paths by the globs of [patterns]; null if there are none. */
  @JvmStatic
  fun getPathMatcher(patterns: Collection<String>): PathMatcher? =
    if (patterns.isEmpty()) null else FileSystems.getDefault().getPathMatcher("glob:{" + patterns.joinToString(",") + "}")

  /** The tsconfig.json files directly in the project's folder. */
  @JvmStatic
  fun getRootConfigFiles(project: Project): List<VirtualFile> =
    listOfNotNull(project.basePath?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath("$it/$STANDARD_NAME") })

  /** Whether the file's config lets the service check JavaScript files ("allowJs"). */
  @JvmStatic
  fun allowJS(file: PsiFile): Boolean = getConfigForPsiFile(file)?.getRawCompilerOptions()?.get("allowJs") == true

  /** A config whose file isn't named tsconfig.json: the service must be told to open it as an external project. */
  @JvmStatic
  fun isNonStandardName(config: TypeScriptConfig?): Boolean = config != null && config.configFile.name != STANDARD_NAME

  @JvmStatic
  fun getNonStandardProjectFileName(config: TypeScriptConfig?): String? = config?.takeIf { isNonStandardName(it) }?.configFile?.path

  /** The name the service knows the config's project by: its path. */
  @JvmStatic
  fun getConfigProjectFileName(config: TypeScriptConfig): String = config.configFile.path

  @JvmStatic
  fun getNonStandardProjectFileName(file: PsiFile): String? = getNonStandardProjectFileName(getConfigForPsiFile(file))
}
