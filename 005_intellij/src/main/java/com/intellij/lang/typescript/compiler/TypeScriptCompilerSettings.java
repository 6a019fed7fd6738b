/*
 * Holds the per-project TypeScript service and compiler settings as one persisted state object,
 * and exposes typed getters and setters over it. Legacy compiler fields in that state (compiler
 * enabled, use config, track file system changes) override several answers while they are still
 * set. The setters for recompile-on-changes, service-without-config, deprecated settings and
 * use-service copy the legacy values into the newer fields, then call
 * resetDeprecatedSettingsToDefault so the override stops. String setters turn blank input into
 * null, and service directory paths go through the project's path macro expansion. Whether types
 * come from the server is decided by test overrides first, then by an obsolete option applied
 * once.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.ide.impl.TrustedProjects;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.ProjectScope;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@State(
  name = "TypeScriptCompiler",
  storages = {@Storage("compiler.xml")}
)
@Service(Service.Level.PROJECT)
public final class TypeScriptCompilerSettings
  implements PersistentStateComponent<TypeScriptCompilerSettingsState>, ModificationTracker {

  public static TypeScriptCompilerSettings getSettings(final Project project) {
    return project.getService(TypeScriptCompilerSettings.class);
  }

  // Replaced wholesale by loadState; getState hands back this same instance, so every setter
  // mutates the object that is persisted.
  private TypeScriptCompilerSettingsState myState = new TypeScriptCompilerSettingsState();

  private final Project myProject;
  // Wall-clock milliseconds written by setActivatingTime; volatile so a write on one thread is
  // visible to readers on others.
  private volatile long myActivatingTime;
  public TypeScriptCompilerSettings(Project project) {
    myProject = project;
  }

  @Override
  public @Nullable TypeScriptCompilerSettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull TypeScriptCompilerSettingsState state) {
    myState = state;
  }

  @Override
  public long getModificationCount() {
    // Delegates to whichever state object is current, so after loadState the count comes from the
    // newly loaded instance.
    return myState.getModificationCount();
  }

  public boolean isUseServiceParameterInfo() {
    return myState.getUseServiceParameterInfo();
  }

  public boolean isUseServiceCompletion() {
    return myState.getUseServiceCompletion();
  }

  public boolean isUseServiceQuickNavigate() {
    return myState.getUseServiceQuickNavigate();
  }

  public boolean isUseSingleInferredProject() {
    return myState.getUseSingleInferredProject();
  }

  public String getDefaultServiceOptions() {
    return myState.getTypeScriptCompilerParams();
  }

  public void setDefaultServiceOptions(@Nullable String typeScriptCompilerParams) {
    // With the second argument true, whitespace-only input also becomes null, e.g. "  " is stored
    // as null rather than as blanks.
    myState.setTypeScriptCompilerParams(StringUtil.nullize(typeScriptCompilerParams, true));
  }

  public void setTypeScriptServiceDirectory(@Nullable String path) {
    // A blank path becomes null before macro expansion, and the expanded form is what gets stored;
    // the getter expands it again on read.
    myState.setTypeScriptServiceDirectory(
      PathMacroManager.getInstance(myProject).expandPath(StringUtil.nullize(path, true))
    );
  }

  public boolean isShowAllProjectErrors() {
    return myState.getShowAllErrors();
  }

  public void setShowAllProjectErrors(boolean value) {
    myState.setShowAllErrors(value);
  }

  public void setShowSuggestions(boolean value) {
    myState.setShowSuggestions(value);
  }

  public boolean isShowSuggestions() {
    return myState.getShowSuggestions();
  }

  public boolean useDeprecatedSettings() {
    // While the legacy compiler flag is set, the stored useDeprecatedSettings is ignored, e.g.
    // compilerEnabled=true with useConfig=false yields true.
    if (myState.isCompilerEnabled()) {
      // legacy compiler settings have not been reset yet
      return !myState.getUseConfig();
    }
    return myState.getUseDeprecatedSettings();
  }

  @Nullable
  public String getTypeScriptServiceDirectory() {
    return PathMacroManager.getInstance(myProject).expandPath(myState.getTypeScriptServiceDirectory());
  }

  public TypeScriptCompilerVersionType getVersionType() {
    return myState.getVersionType();
  }

  public void setVersionType(TypeScriptCompilerVersionType type) {
    myState.setVersionType(type);
  }

  @Nullable
  public String getNodeInterpreterRefName() {
    return myState.getNodeInterpreterTextField();
  }

  public void setNodeInterpreterRefName(@Nullable String nodeInterpreterRefName) {
    myState.setNodeInterpreterTextField(StringUtil.nullize(nodeInterpreterRefName, true));
  }

  public @NotNull String getScopeName() {
    String scopeName = myState.getScopeName();
    // Falls back to the project-files scope name when none is stored, so callers never receive
    // null.
    return scopeName == null ? getDefaultScopeName() : scopeName;
  }

  public @NotNull String getDefaultScopeName() {
    return ProjectScope.getProjectFilesScopeName();
  }

  public void setScopeName(@NotNull String scopeName) {
    myState.setScopeName(scopeName);
  }

  public @NotNull String getDefaultTypeScriptServiceDirectory() {
    // Absolute path of the "external" subfolder inside the bundled compiler folder.
    return new File(TypeScriptUtil.getTypeScriptCompilerFolderFile().getAbsolutePath(), "external").getAbsolutePath();
  }

  @Deprecated
  public boolean useServiceForProjectsWithoutConfig() {
    if (myState.isCompilerEnabled()) {
      // legacy compiler settings have not been reset yet
      return true;
    }
    return myState.getEnableServiceForProjectsWithoutConfig();
  }

  public boolean isRecompileOnChanges() {
    // The legacy override needs both flags; compilerEnabled with tracking off falls through to the
    // stored recompileOnChanges.
    if (myState.isCompilerEnabled() && myState.getTrackFileSystemChanges()) {
      // legacy compiler settings have not been reset yet
      return true;
    }
    return myState.getRecompileOnChanges();
  }

  public static boolean isTrustedProjectForTypeScriptService(@NotNull Project project) {
    return TrustedProjects.isTrusted(project);
  }

  public boolean useService() {
    // The trust check runs before the legacy override, so an untrusted project gets false even
    // when the legacy compiler is enabled.
    if (!isTrustedProjectForTypeScriptService(myProject)) return false;

    if (myState.isCompilerEnabled()) {
      // legacy compiler settings have not been reset yet
      return true;
    }
    return myState.getUseService();
  }

  /** When the service last came up (its initial files sent). */
  public void setActivatingTime() {
    myActivatingTime = System.currentTimeMillis();
  }

  public void setRecompileOnChanges(boolean result) {
    // The new value is written before migration so it survives; the migration then fills the other
    // fields from legacy ones and clears the legacy flag, so later calls skip this block.
    myState.setRecompileOnChanges(result);
    if (myState.isCompilerEnabled()) {
      // Also sync enabledForProjectsWithoutConfig while legacy settings are present
      myState.setEnableServiceForProjectsWithoutConfig(true);
      myState.setUseDeprecatedSettings(!myState.getUseConfig());

      // and clear all legacy settings after migration
      resetDeprecatedSettingsToDefault();
    }

  }

  public void setUseServiceForProjectsWithoutConfig(boolean result) {
    myState.setEnableServiceForProjectsWithoutConfig(result);

    if (myState.isCompilerEnabled()) {
      // Also sync track file system changes
      myState.setRecompileOnChanges(myState.getTrackFileSystemChanges());
      myState.setUseDeprecatedSettings(!myState.getUseConfig());
      // Here useService can only be turned on: it stays true if already true, otherwise it takes
      // the without-config value just set.
      myState.setUseService(myState.getUseService() || myState.getEnableServiceForProjectsWithoutConfig());
      resetDeprecatedSettingsToDefault();
    }
  }

  @TestOnly
  public void setUseConfig(boolean value) {
    myState.setUseConfig(value);
  }

  public void setUseDeprecatedSettings(boolean result) {
    myState.setUseDeprecatedSettings(result);

    if (myState.isCompilerEnabled()) {
      // Also sync:
      // included projects without config, and
      // track file system changes
      myState.setEnableServiceForProjectsWithoutConfig(true);
      myState.setRecompileOnChanges(myState.getTrackFileSystemChanges());
      resetDeprecatedSettingsToDefault();
    }
  }

  public void setUseService(boolean useService) {
    myState.setUseService(useService);

    if (myState.isCompilerEnabled()) {
      // Also sync:
      // included projects without config, and
      // track file system changes, and
      // using useDeprecatedSettings
      myState.setEnableServiceForProjectsWithoutConfig(true);
      myState.setRecompileOnChanges(myState.getTrackFileSystemChanges());
      myState.setUseDeprecatedSettings(!myState.getUseConfig());
      resetDeprecatedSettingsToDefault();
    }
  }

  public void resetDeprecatedSettingsToDefault() {
    // Clearing compilerEnabled ends every legacy override in the getters and the migration blocks
    // in the setters.
    myState.setCompilerEnabled(false);
    myState.setUseConfig(false);
    myState.setTrackFileSystemChanges(true);
  }

  // Normalizes separators, drops one trailing slash, then converts to platform separators; e.g. on
  // Windows "C:\ts\lib\" becomes "C:/ts/lib/", then "C:/ts/lib", then "C:\ts\lib".
  public static String getOSDependTypeScriptServicesPathByDirectory(String path) {
    String directory = path;
    directory = FileUtil.normalize(directory);
    directory = StringUtil.trimEnd(directory, "/");
    return FileUtil.toSystemDependentName(directory);
  }

  @Deprecated
  public boolean isGenerateSourceMap() {
    return myState.getGenerateSourceMap();
  }

  @Deprecated
  public void setGenerateSourceMap(boolean generateSourceMap) {
    myState.setGenerateSourceMap(generateSourceMap);
  }

  @Deprecated
  public boolean isHasOutDirectory() {
    return myState.getHasOutDirectory();
  }

  @Deprecated
  public void setHasOutDirectory(boolean pHasOutPath) {
    myState.setHasOutDirectory(pHasOutPath);
  }

  @Deprecated
  public String getOutDirectory() {
    return myState.getOutDirectory();
  }

  @Deprecated
  public void setOutDirectory(String outDirectory) {
    myState.setOutDirectory(StringUtil.nullize(outDirectory, true));
  }

  @Deprecated
  public @Nullable String getMainFilePath() {
    return myState.getMainFilePath();
  }

  @Deprecated
  public void setMainFilePath(String mainFilePath) {
    myState.setMainFilePath(StringUtil.nullize(mainFilePath, true));
  }

  @Deprecated
  public boolean isUseMainFile() {
    return myState.getUseMainFile();
  }

  @Deprecated
  public void setUseMainFile(boolean useMainFile) {
    myState.setUseMainFile(useMainFile);
  }

  public boolean useMainFile() {
    // The main-file option counts only while deprecated settings are in effect, including when
    // legacy state forces them on.
    return useDeprecatedSettings() && isUseMainFile();
  }

  public static boolean isTypeScriptToolWindowEnable() {
    return Registry.is("ts.tool.window.show");
  }

  public void setUseTypesFromServer(boolean value) {
    myState.setUseTypesFromServer(value);
  }

  public boolean isUseTypesFromServer() {
    // A test override wins outright; otherwise the obsolete option converter is consulted.
    Boolean fromTest = isUseTypesFromServerInTests();
    if (fromTest != null) return fromTest;
    // Apply the obsolete option the first time this option is requested
    Boolean obsoleteUseTypesFromServer = TypeScriptCompilerObsoleteSettingsConverter.INSTANCE.loadObsoleteUseTypesFromServerOptionOnce();
    // When the converter yields a value it is written into the state before the read below, so the
    // migrated option becomes the stored setting.
    if (obsoleteUseTypesFromServer != null) {
      myState.setUseTypesFromServer(obsoleteUseTypesFromServer);
    }
    return myState.getUseTypesFromServer();
  }

  @Nullable
  public static Boolean isUseTypesFromServerInTests() {
    // Unit tests read the static flag; integration tests read the system property only when it is
    // set, where "true" in any case gives TRUE and any other text FALSE. Null means callers use
    // the normal setting.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return TypeScriptCompilerUseTypesFromServerUnitTestState.ourUseTypesFromServer;
    }
    if (ApplicationManagerEx.isInIntegrationTest()) {
      String strFromProperty = System.getProperty("typescript.compiler.evaluation");
      if (strFromProperty != null) {
        return Boolean.valueOf(strFromProperty);
      }
    }
    return null;
  }

  @TestOnly
  public static final class TypeScriptCompilerUseTypesFromServerUnitTestState {
    /**
     * Mutable static flag, false by default, returned as the answer whenever unit test mode is on.
     */
    public static boolean ourUseTypesFromServer = false;
  }

  public static boolean isEffectiveUseTypesFromServer(boolean useService, boolean useTypesFromServer) {
    // Types from the server take effect only when the service itself is in use.
    return useService && useTypesFromServer;
  }


  public enum TypeScriptCompilerVersionType {
    EMBEDDED_OR_DETECTED,
    EMBEDDED,
    SERVICE_DIRECTORY
  }
}
