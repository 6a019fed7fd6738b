// Stand-in for the host's diagram relationship: how an edge is drawn (arrows, line) and its six labels.
package com.intellij.diagram;

import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.LineType;

public interface DiagramRelationshipInfo {
  Arrow getStartArrow();

  Arrow getEndArrow();

  LineType getLineType();

  default Label getUpperSourceLabel() { return null; }

  default Label getBottomSourceLabel() { return null; }

  default Label getUpperCenterLabel() { return null; }

  default Label getBottomCenterLabel() { return null; }

  default Label getUpperTargetLabel() { return null; }

  default Label getBottomTargetLabel() { return null; }

  final class Label {
    private final String myText;

    public Label(String text) {
      myText = text;
    }

    public String getText() {
      return myText;
    }
  }
}
