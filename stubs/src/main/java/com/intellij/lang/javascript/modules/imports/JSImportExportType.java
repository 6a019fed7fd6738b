// Stand-in for the JavaScript plugin's kind of an import or export of a name (default, named, namespace, bare).
package com.intellij.lang.javascript.modules.imports;

public interface JSImportExportType {
}
