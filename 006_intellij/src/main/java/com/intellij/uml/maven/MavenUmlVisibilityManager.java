/*
 * Defines dependency-scope visibility levels for the Maven diagram and answers the framework's
 * visibility queries with fixed values. Every element reports the ALL level, and the levels are
 * compared with the framework's dummy comparator rather than a ranking.
 */
package com.intellij.uml.maven;

import com.intellij.diagram.AbstractUmlVisibilityManager;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MavenUmlVisibilityManager extends AbstractUmlVisibilityManager {
  public static final VisibilityLevel PROVIDED = new VisibilityLevel("Provided",
                                            UmlMavenBundle.messagePointer("visibility.level.provided"));
  public static final VisibilityLevel COMPILE = new VisibilityLevel("Compile",
                                            UmlMavenBundle.messagePointer("visibility.level.compile"));
  public static final VisibilityLevel RUNTIME = new VisibilityLevel("Runtime",
                                            UmlMavenBundle.messagePointer("visibility.level.runtime"));
  public static final VisibilityLevel TEST = new VisibilityLevel("Test",
                                            UmlMavenBundle.messagePointer("visibility.level.test"));
  public static final VisibilityLevel ALL = new VisibilityLevel("All",
                                            DiagramBundle.messagePointer("visibility.level.all"));

  /**
   * getVisibilityLevels returns this public static array itself and not a copy, so changing it
   * changes the levels offered everywhere.
   */
  public static final VisibilityLevel[] LEVELS = new VisibilityLevel[] {COMPILE, RUNTIME, TEST, ALL };

  @Override
  public VisibilityLevel @NotNull [] getVisibilityLevels() {
    return LEVELS;
  }

  @Override
  public VisibilityLevel getVisibilityLevel(@Nullable Object element) {
    // Ignores its argument and returns ALL for any element, null included.
    return ALL;
  }

  @Override
  public @NotNull Comparator<VisibilityLevel> getComparator () {
    // Uses the framework's DUMMY_COMPARATOR instead of ordering the scope levels against each
    // other.
    return VisibilityLevel.DUMMY_COMPARATOR;
  }

  @Override
  public boolean isRelayoutNeeded() {
    // Returns true on every call, whatever the current state.
    return true;
  }

}
