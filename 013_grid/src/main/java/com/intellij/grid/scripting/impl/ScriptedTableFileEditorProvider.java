/*
 * Offers a table-style editor for files that a script loader can handle, but only while at least
 * one data loader is registered. Editor creation picks a loader based on an advanced setting. When
 * the setting is TABLE_FIRST_FORMATS, the first lookup is narrowed. The static openEditor path
 * finds the file's composite in the current window, opening the file there first if needed. It
 * attaches a table editor built from the caller's loader when none exists, then selects it by
 * PROVIDER_ID.
 */
package com.intellij.grid.scripting.impl;

import com.intellij.database.DataGridBundle;
import com.intellij.database.loaders.DataLoader;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.impl.EditorComposite;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.options.advanced.AdvancedSettingBean;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptedTableFileEditorProvider extends WeighedFileEditorProvider {
  /**
   * Serves as the editor type id and as the key for looking up this provider and selecting its
   * editor in openEditor, so changing it affects all three.
   */
  public static final String PROVIDER_ID = "scripted-data-editor";

  public enum OpenDetectedTables {
    ALL {
      @Override
      public String toString() {
        return DataGridBundle.message("advanced.setting.database.import.open.detected.tables.all");
      }
    },
    TABLE_FIRST_FORMATS {
      @Override
      public String toString() {
        return DataGridBundle.message("advanced.setting.database.import.open.detected.tables.table.first.formats");
      }
    },
    NONE {
      @Override
      public String toString() {
        return DataGridBundle.message("advanced.setting.database.import.open.detected.tables.none");
      }
    };

    /**
     * Key of the advanced setting that getOpenDetectedTablesSetting reads and whose default
     * overrideDefaultOpenOption rewrites.
     */
    public static final String ID = "database.import.open.detected.tables";

    public static void overrideDefaultOpenOption(@NotNull OpenDetectedTables openOption) {
      AdvancedSettingBean setting = AdvancedSettingBean.EP_NAME.findByIdOrFromInstance(ID, s -> s.id);
      if (setting != null) {
        // The default is stored as the constant's name; if no setting bean has this id, the call
        // changes nothing.
        setting.defaultValue = openOption.name();
      }
    }

    public static @NotNull OpenDetectedTables getOpenDetectedTablesSetting() {
      return AdvancedSettings.getEnum(ID, OpenDetectedTables.class);
    }
  }

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    // Both checks must pass: the file needs a script loader and the manager's loader list must not
    // be empty.
    return DataLoaderManager.DataFileType.INSTANCE.hasScriptLoader(file) && !DataLoaderManager.getInstance().getDataLoaders().isEmpty();
  }

  @Override
  public boolean acceptRequiresReadAction() {
    return false;
  }

  @Override
  public @NotNull ScriptedTableFileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    OpenDetectedTables openSetting = OpenDetectedTables.getOpenDetectedTablesSetting();
    DataLoaderManager manager = DataLoaderManager.getInstance();
    // Only TABLE_FIRST_FORMATS passes true to the first lookup; ALL and NONE both search with
    // false from the start.
    boolean firstTableFormats = openSetting == OpenDetectedTables.TABLE_FIRST_FORMATS;
    DataLoader loader = manager.findDataLoader(file, firstTableFormats);
    // fall back to any loader when no table-first loader matches
    if (loader == null && firstTableFormats) {
      loader = manager.findDataLoader(file, false);
    }
    if (loader == null) {
      // Reached only when even the unrestricted lookup finds nothing; the method throws instead of
      // returning an editor without a loader.
      throw new AssertionError("No loader for " + file.getName());
    }
    return new ScriptedTableFileEditor(project, file, loader);
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return PROVIDER_ID;
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    // The table editor's tab is placed after the file's default editor instead of replacing it.
    return FileEditorPolicy.PLACE_AFTER_DEFAULT_EDITOR;
  }

  public static void openEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull DataLoader loader) {
    FileEditorManagerEx manager = FileEditorManagerEx.getInstanceEx(project);
    EditorWindow editorWindow = manager.getSplitters().getCurrentWindow();
    // With no current window the composite stays null and the method does nothing.
    EditorComposite composite = editorWindow == null ? null : editorWindow.getComposite(file);
    if (composite == null && editorWindow != null) {
      // Opening the file in this window creates its composite, so the table editor has somewhere
      // to be added.
      manager.openFile(file, editorWindow, new FileEditorOpenOptions());
      composite = editorWindow.getComposite(file);
    }
    if (composite != null) {
      // An existing table editor is reused, so repeated calls add no duplicates, but then the
      // given loader is not applied.
      ScriptedTableFileEditor tableEditor = ContainerUtil.findInstance(composite.getAllEditors(), ScriptedTableFileEditor.class);
      if (tableEditor == null) {
        ScriptedTableFileEditorProvider provider = getProvider();
        // requireNonNull throws if no provider is found under PROVIDER_ID.
        composite.addEditor(new ScriptedTableFileEditor(project, file, loader), Objects.requireNonNull(provider));
      }
      manager.setSelectedEditor(file, PROVIDER_ID);
    }
  }

  public static @Nullable ScriptedTableFileEditorProvider getProvider() {
    // The cast assumes the provider registered under PROVIDER_ID is this class.
    return (ScriptedTableFileEditorProvider)
      FileEditorProviderManager.getInstance().getProvider(PROVIDER_ID);
  }
}
