/*
 * Providers are looked up per project through the extension point; getLanguageServices flattens
 * every provider's full service list, in provider order, into one new list.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;

/** Gives the language services of a project; registered under "JavaScript.languageServiceProvider" in plugin.xml. */
public interface JSLanguageServiceProvider {
  ExtensionPointName<JSLanguageServiceProvider> EP_NAME = new ExtensionPointName<>("JavaScript.languageServiceProvider");

  List<JSLanguageService> getAllServices();

  JSLanguageService getService(VirtualFile file);

  boolean isHighlightingCandidate(VirtualFile file);

  static List<JSLanguageServiceProvider> getProviders(Project project) {
    return EP_NAME.getExtensions(project);
  }

  static List<JSLanguageService> getLanguageServices(Project project) {
    List<JSLanguageService> services = new ArrayList<>();
    // Services listed by several providers are kept as duplicates; with no provider registered the
    // list is empty.
    for (JSLanguageServiceProvider provider : getProviders(project)) services.addAll(provider.getAllServices());
    return services;
  }
}
