// Stand-in for the TypeScript plugin's config service: configs looked up on disk, listeners told after a change.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class TypeScriptConfigServiceImpl(private val project: Project) : TypeScriptConfigService {
  private val listeners = CopyOnWriteArrayList<(VirtualFile) -> Unit>()

  /**
   * In this stub, only the nearest tsconfig.json upward; the plugin's service also weighs includes
   * and other config names.
   */
  override fun getPreferableConfig(file: VirtualFile?): TypeScriptConfig? = TypeScriptConfigUtil.getConfigForFile(project, file)
  override fun getDirectIncludePreferableConfig(file: VirtualFile?): TypeScriptConfig? = getPreferableConfig(file)
  override fun parseConfigFile(file: VirtualFile?): TypeScriptConfig? = TypeScriptConfigUtil.parseConfig(file)

  override fun addConfigListener(listener: (VirtualFile) -> Unit, disposable: Disposable) {
    listeners.add(listener)
    Disposer.register(disposable) { listeners.remove(listener) }
  }

  /** The configs in [configs] changed on disk. */
  fun afterUpdate(configs: Collection<VirtualFile>) {
    for (config in configs) listeners.forEach { it(config) }
  }
}
