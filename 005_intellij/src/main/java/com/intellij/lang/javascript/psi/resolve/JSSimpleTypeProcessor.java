package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The types of the results as one type: null for none, the type of one, the union of several. */
public final class JSSimpleTypeProcessor extends JSTypeEvaluationResultProcessor {
  private final List<JSType> myTypes = new ArrayList<>();

  /**
   * Replaces the collecting of the base class: elements go only into this list, never into its
   * result.
   */
  @Override
  public void process(JSEvaluationResultElement element) {
    myTypes.add(element.getType());
  }

  public @Nullable JSType getType() {
    return JSCompositeTypeFactory.createContextualUnionType(myTypes, JSTypeSource.EMPTY);
  }
}
