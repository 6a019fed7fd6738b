// Stand-in for the host's common diagram relationships.
package com.intellij.diagram;

import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.LineType;

public final class DiagramRelationships {
  /** A dashed line with an open arrow at the target. */
  public static final DiagramRelationshipInfo DEPENDENCY = new DiagramRelationshipInfo() {
    @Override public Arrow getStartArrow() { return Arrow.NONE; }
    @Override public Arrow getEndArrow() { return Arrow.STANDARD; }
    @Override public LineType getLineType() { return LineType.DASHED_1; }
  };

  private DiagramRelationships() {
  }
}
