package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The imports of an ES module: how a name is imported, and the import declarations of a module. */
public final class ES6ImportPsiUtil {
  private ES6ImportPsiUtil() {
  }

  /** How an import brings a name in: `import x from`, `import {x} from`, or only `import "m"`. */
  public enum ImportExportType implements JSImportExportType {
    /**
     * BARE imports a module for its effects only, naming nothing.
     */
    DEFAULT, SPECIFIER, BARE
  }

  /** A side-effect import: a module and no names. */
  public static final JSImportedElementDescriptor BARE_INFO =
    new CreateImportExportInfo(null, null, ImportExportType.BARE, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT);

  /** A name to import: as it is exported, the local name it gets (null: the same), and how. */
  public static class CreateImportExportInfo implements JSImportedElementDescriptor {
    private final String myExportedName;
    /**
     * Null means the local name is the exported one.
     */
    private final String myImportedName;
    private final JSImportExportType myImportType;
    private final ES6ImportExportDeclaration.ImportExportPrefixKind myPrefixKind;

    public CreateImportExportInfo(@Nullable String exportedName, @Nullable String importedName, @NotNull JSImportExportType importType,
                                  @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind prefixKind) {
      myExportedName = exportedName;
      myImportedName = importedName;
      myImportType = importType;
      myPrefixKind = prefixKind;
    }

    /**
     * Makes a plain `import`, not `import type`.
     */
    public CreateImportExportInfo(@Nullable String exportedName, @Nullable String importedName, @NotNull JSImportExportType importType) {
      this(exportedName, importedName, importType, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT);
    }

    @Override public @Nullable String getExportedName() { return myExportedName; }
    @Override public @Nullable String getImportedName() { return myImportedName; }
    @Override public @NotNull JSImportExportType getImportType() { return myImportType; }
    @Override public @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() { return myPrefixKind; }
  }

  /** The name [element] is exported under: its own. */
  public static @Nullable String getExportedElementName(@NotNull PsiElement element) {
    // A named PSI element is asked first; another JS element gives its own name, anything else
    // null.
    if (element instanceof PsiNamedElement named) return named.getName();
    return element instanceof JSElement jsElement ? jsElement.getName() : null;
  }

  /** The import declarations of [module], in order. */
  public static @NotNull List<ES6ImportDeclaration> getImportDeclarations(@NotNull PsiElement module) {
    // Traverses the whole tree, so nested declarations are included, in document order.
    return ContainerUtil.newArrayList(SyntaxTraverser.psiTraverser(module).filter(ES6ImportDeclaration.class));
  }

  /**
   * Adds the specifier [info] tells to the braces of [declaration], making them after its default name where it has
   * none; returns the braces, null for an import that names nothing (`import "x"`).
   */
  public static @Nullable PsiElement insertImportSpecifier(@NotNull ES6ImportDeclaration declaration, @NotNull CreateImportExportInfo info) {
    // The exported name must be set: it is compared below, so BARE_INFO can't be passed here.
    String exported = info.getExportedName();
    String imported = info.getImportedName() == null ? exported : info.getImportedName();
    List<String> names = new ArrayList<>();
    // Existing specifiers are kept as written, `a as b` included; the new one goes last.
    for (ES6ImportSpecifier existing : declaration.getImportSpecifiers()) names.add(existing.getText());
    // Example: exported "a" imported as "b" gives "a as b"; the same name or none gives "a".
    names.add(exported.equals(imported) ? exported : exported + " as " + imported);
    ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    ES6ImportedBinding binding = bindings.length == 0 ? null : bindings[bindings.length - 1];
    // Example: with {a} and a default name, adding b parses "import x, {a, b} from ''"; x and the
    // empty module only make it parse, and only the braces and what follows x are copied.
    String text = "import " + (binding != null ? "x, " : "") + "{" + String.join(", ", names) + "} from ''";
    PsiElement template = JSPsiElementFactory.createJSSourceElement(text, declaration);
    // The braces are the child whose text starts with "{".
    PsiElement braces = ContainerUtil.find(Arrays.asList(template.getChildren()), it -> it.getText().startsWith("{"));
    PsiElement existingBraces = ContainerUtil.find(Arrays.asList(declaration.getChildren()), it -> it.getText().startsWith("{"));
    // Existing braces are replaced whole by the new list, and the copy put in is returned.
    if (existingBraces != null) return existingBraces.replace(braces);
    // No braces and no default name, as in `import "x"`: nothing to attach them to.
    if (binding == null) return null;
    // `import a from` becomes `import a, {b} from`: the comma and space come with the braces
    PsiElement anchor = binding;
    boolean afterBinding = false;
    // Copies the template's children after x up to the braces, the comma and space included, each
    // after the previous, in order.
    for (PsiElement part : template.getChildren()) {
      // addAfter returns the added copy, which becomes the next anchor.
      if (afterBinding) anchor = declaration.addAfter(part, anchor);
      if (part == braces) break;
      if (part instanceof ES6ImportedBinding) afterBinding = true;
    }
    // The last copy added: the new braces.
    return anchor;
  }
}
