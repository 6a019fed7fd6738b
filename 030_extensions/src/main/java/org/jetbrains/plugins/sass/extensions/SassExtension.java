package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * A source of Sass stylesheet roots for a module, registered at this plugin's "sassExtension" extension point.
 */
public abstract class SassExtension {
  /**
   * Extensions register under this exact name, so changing it drops every extension registered
   * under the old one.
   */
  public static final ExtensionPointName<SassExtension> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.sass.extensions.sassExtension");

  /** The registered extensions that give the module at least one stylesheet root. */
  @NotNull
  public static Collection<SassExtension> getAllExtensions(@NotNull Module module) {
    // Asks each registered extension for its roots once per call, keeping registration order. An
    // extension is left out whenever it gives this module no roots.
    return EP_NAME.getExtensionList().stream()
      .filter(extension -> !extension.getStylesheetsRoots(module).isEmpty())
      .collect(Collectors.toList());
  }

  /**
   * Must not return null, since getAllExtensions calls isEmpty on the result.
   */
  @NotNull
  public abstract Collection<VirtualFile> getStylesheetsRoots(@NotNull Module module);
}
