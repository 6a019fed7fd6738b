package com.intellij.react;

import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * The component a JSX tag stands for: the elements that define it, the namespace its props are indexed under
 * ("Button.props"), and whether it was found only weakly (through a factory call or a require) or not at all.
 */
public final class ReactComponent implements JSXComponent {
  private final @NotNull XmlTag myTag;
  private final @NotNull Collection<JSElement> myElements;
  private final @NotNull String myNamespace;
  private final boolean myWeakResolve;
  private final boolean myResolved;

  /**
   * The elements may be empty, as for a tag whose name resolves to nothing.
   */
  public ReactComponent(@NotNull XmlTag tag, @NotNull Collection<JSElement> elements, @NotNull String namespace,
                        boolean isWeakResolve, boolean isResolvedComponent) {
    myTag = tag;
    myElements = elements;
    myNamespace = namespace;
    myWeakResolve = isWeakResolve;
    myResolved = isResolvedComponent;
  }

  /**
   * This class keeps and returns the collection exactly as it was passed in.
   */
  public @NotNull Collection<JSElement> getElements() {
    return myElements;
  }

  public @NotNull String getNamespace() {
    return myNamespace;
  }

  @Override
  public String toString() {
    // Tests compare this text directly, for example "<Panel>: 1 element(s), props in Panel.props,
    // weak, unresolved".
    return "<" + myTag.getName() + ">: " + myElements.size() + " element(s), props in " + myNamespace +
           (myWeakResolve ? ", weak" : "") + (myResolved ? "" : ", unresolved");
  }
}
