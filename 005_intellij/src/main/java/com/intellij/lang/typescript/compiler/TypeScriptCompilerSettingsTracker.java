/*
 * Supplies one project-wide modification count that moves when the TypeScript compiler settings,
 * the server settings of any compiler service, or the web-symbols context change, so values cached
 * against it get recomputed. The count is the sum of three parts: the settings service's own
 * count, the summed counts of each service settings tracker, and a counter bumped by a message-bus
 * listener.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webSymbols.context.WebSymbolContextChangeListener;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple modification tracker that allows to cache values until TS compiler settings changed.
 */
@Service(Service.Level.PROJECT)
public final class TypeScriptCompilerSettingsTracker implements ModificationTracker {
  private volatile @Nullable TypeScriptCompilerSettings mySettings;
  private final @NotNull Project myProject;
  /**
   * Bumped each time the web-symbols context listener fires, and added into the total count.
   */
  private long webSymbolsContextModificationCount = 0L;
  private final @NotNull NotNullLazyValue<List<TypeScriptServerServiceSettings>> myAdditionalSettings;

  public static TypeScriptCompilerSettingsTracker getInstance(@NotNull Project project) {
    return project.getService(TypeScriptCompilerSettingsTracker.class);
  }

  public TypeScriptCompilerSettingsTracker(@NotNull Project project) {
    myProject = project;
    // The service settings list is gathered once, on first access, and the same list is reused for
    // every later count.
    myAdditionalSettings = NotNullLazyValue.atomicLazy(() -> getAdditionalSettings(myProject));

    project.getMessageBus().simpleConnect().subscribe(WebSymbolContextChangeListener.getTOPIC(), new WebSymbolContextChangeListener() {
      @Override
      public void contextMayHaveChanged() {
        webSymbolsContextModificationCount++;
      }
    });
  }

  /**
   * Looks up the settings service on first call and keeps it in the volatile field for later
   * calls.
   */
  private @NotNull TypeScriptCompilerSettings getSettings() {
    TypeScriptCompilerSettings settings = mySettings;
    if (settings == null) {
      settings = TypeScriptCompilerSettings.getSettings(myProject);
      mySettings = settings;
    }
    return settings;
  }

  @Override
  public long getModificationCount() {
    // E.g. settings count 5, two service trackers at 2 and 3, and context count 1 give 11; an
    // empty list adds 0.
    return getSettings().getModificationCount() +
           (myAdditionalSettings.getValue().isEmpty()
            ? 0
            : myAdditionalSettings.getValue().stream().mapToLong(el -> el.getModificationTracker().getModificationCount()).sum()) +
           webSymbolsContextModificationCount;
  }


  public static @NotNull List<TypeScriptServerServiceSettings> getAdditionalSettings(@NotNull Project project) {
    // The default project yields an empty list, so it adds nothing to the count.
    if (project.isDefault()) {
      return ContainerUtil.emptyList();
    }

    // Services that return null settings are dropped by nonNull before the list is built.
    return StreamEx.of(TypeScriptServiceHolder.getCompilerServicesForProject(project))
                   .map(el -> el.getServiceSettings())
                   .nonNull()
                   .toList();
  }
}
