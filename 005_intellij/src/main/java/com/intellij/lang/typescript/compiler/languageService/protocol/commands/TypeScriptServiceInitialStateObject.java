package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceInitialState;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/** What js-language-service.js is told when it starts: where tsserver and the plugin are, the options to run it with. */
public class TypeScriptServiceInitialStateObject extends JSLanguageServiceInitialState {
  /**
   * Public fields with no initializers: a field left unset is sent as null, or false for the
   * booleans.
   */
  public String pluginName;
  public LocalFilePath pluginPath;
  public LocalFilePath serverFolderPath;
  public LocalFilePath packageJson;
  public String sessionId;
  public boolean isUseSingleInferredProject;
  public LocalFilePath defaultConfig;
  public boolean hasManualParams;
  public LocalFilePath[] commandLineArguments;
  public LocalFilePath projectPath;
  public LocalFilePath outPath;
  public LocalFilePath mainFilePath;
}
