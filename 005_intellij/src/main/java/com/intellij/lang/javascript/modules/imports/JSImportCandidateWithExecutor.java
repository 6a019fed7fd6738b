package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/** An import candidate with what adds its import: the module name the import path builder gives, in an import declaration. */
public final class JSImportCandidateWithExecutor {
  private final JSImportCandidate myCandidate;
  private final PsiElement myPlace;

  public JSImportCandidateWithExecutor(@NotNull JSImportCandidate candidate, @NotNull PsiElement place) {
    myCandidate = candidate;
    myPlace = place;
  }

  /** The candidate given with its executor; none for none. */
  public static @NotNull List<JSImportCandidateWithExecutor> sortWithExecutors(@Nullable JSImportCandidate candidate, @NotNull PsiElement place) {
    // A candidate without an element gets no executor, so it can never be executed.
    return candidate == null || candidate.getElement() == null ? Collections.emptyList()
                                                               : List.of(new JSImportCandidateWithExecutor(candidate, place));
  }

  public @Nullable PsiElement getElement() { return myCandidate.getElement(); }

  /** The import the builder offers first, the excluded module names of the code style left out; null if it offers none. */
  public @Nullable JSImportDescriptor getDescriptor() {
    PsiElement element = myCandidate.getElement();
    if (element == null) return null;
    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfiguration(myPlace, element, myCandidate.getName(), null));
    Ref<JSImportDescriptor> found = new Ref<>();
    // [found] stays null when the builder offers no descriptor.
    builder.processDescriptorsWithModuleName(JSImportPathBuilder.createDefaultSearchProcessor(found, builder));
    return found.get();
  }

  /** Adds the import declaration after the document's last import (at its start if it has none); false if no import is found. */
  public boolean execute(@NotNull Document document) {
    JSImportDescriptor descriptor = getDescriptor();
    if (descriptor == null) return false;
    String name = myCandidate.getName();
    // DEFAULT imports `name`; BARE imports nothing but the module; the others use braces, with
    // `as` where the exported name differs: exported `foo` with name `bar` gives `{foo as bar}`.
    String imported = descriptor.getImportType() == ES6ImportPsiUtil.ImportExportType.DEFAULT ? name
                      : descriptor.getImportType() == ES6ImportPsiUtil.ImportExportType.BARE ? null
                      : "{" + (descriptor.getExportedName() == null || descriptor.getExportedName().equals(name) ? name
                                                                                                                 : descriptor.getExportedName() + " as " + name) + "}";
    // E.g. `import {foo as bar} from "./m";` with a newline; a bare import gives `import "./m";`.
    String text = "import " + (imported == null ? "" : imported + " from ") + "\"" + descriptor.getModuleName() + "\";\n";
    String content = document.getText();
    int offset = 0;
    // Offset ends after the last line starting with `import `, or stays 0 when there is none;
    // indented imports do not count.
    for (int start = 0; start < content.length(); ) {
      int end = content.indexOf('\n', start);
      // The final line, lacking a newline, is not checked.
      if (end < 0) break;
      if (content.startsWith("import ", start)) {
        int brace = content.indexOf('{', start);
        // A `{` on this line that closes past its end makes a multi-line list; the import then
        // ends at the line of the `}`.
        int close = brace < 0 || brace > end ? -1 : content.indexOf('}', brace);
        if (close > end) end = content.indexOf('\n', close);
        if (end < 0) break;
        offset = end + 1;
      }
      start = end + 1;
    }
    document.insertString(offset, text);
    return true;
  }
}
