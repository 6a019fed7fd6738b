package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

/** Takes the imports an import path builder offers, best first; false stops the search. */
@FunctionalInterface
public interface JSImportDescriptorProcessor {
  boolean processDescriptor(@NotNull JSImportDescriptor descriptor);

  /** Hands on the offers that name a module by a module name and import the way [importType] says, each module name once. */
  static @NotNull JSImportDescriptorProcessor createModuleInfoProcessor(@NotNull JSImportDescriptorProcessor processor,
                                                                        @NotNull JSImportExportType importType) {
    Set<String> seen = new HashSet<>();
    // Skipped offers answer true, so the search goes on. A name is added to the set only after
    // both checks pass, so an offer of another import type does not mark its name as seen.
    return descriptor -> !(descriptor.getModuleDescriptor() instanceof JSModuleNameInfo) || descriptor.getImportType() != importType ||
                         !seen.add(descriptor.getModuleName()) || processor.processDescriptor(descriptor);
  }

  /** The same offers as {@link #createModuleInfoProcessor}, handing on their module names. */
  static @NotNull JSImportDescriptorProcessor moduleInfoWrapper(@NotNull Processor<? super JSModuleNameInfo> processor,
                                                                @NotNull JSImportExportType importType) {
    // This cast cannot fail, because only offers whose module descriptor is a JSModuleNameInfo get
    // this far.
    return createModuleInfoProcessor(descriptor -> processor.process((JSModuleNameInfo)descriptor.getModuleDescriptor()), importType);
  }
}
