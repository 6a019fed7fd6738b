package y.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.geom.OrientedRectangle;

/**
 * Turns edge labels to the flow of their edge while a layout places them: a label whose preferred
 * angle is relative to the edge flow lies along a vertical edge (its width and height swapped)
 * until it is turned back; labels that found no place beside their port are marked for a fallback
 * placement.
 */
public class EdgeLabelOrientationSupport {
  private final Map originalBounds = new HashMap();
  private final Set fallbackLabels = new HashSet();

  /** Turns the label for an edge flowing in the given direction; the former bounds are kept. */
  public void preProcessLabel(LayoutGraph graph, LabelLayoutData label, Direction direction) {
    if (!originalBounds.containsKey(label)) {
      originalBounds.put(label, new OrientedRectangle(label.getBounds()));
    }
    OrientedRectangle original = (OrientedRectangle) originalBounds.get(label);
    OrientedRectangle bounds = new OrientedRectangle(label.getBounds());
    if (label.getPreferredPlacementDescriptor().isAngleRelativeToEdgeFlow() && direction.isVertical()) {
      bounds.setSize(original.getHeight(), original.getWidth());
    } else {
      bounds.setSize(original.getWidth(), original.getHeight());
    }
    label.setBounds(bounds);
  }

  /** Gives the label back the size it had before it was turned, where it stands now. */
  public void postProcessLabel(LayoutGraph graph, LabelLayoutData label) {
    OrientedRectangle original = (OrientedRectangle) originalBounds.remove(label);
    if (original != null) {
      OrientedRectangle bounds = new OrientedRectangle(label.getBounds());
      bounds.setSize(original.getWidth(), original.getHeight());
      label.setBounds(bounds);
    }
  }

  public void markPortLabelForFallbackPlacement(LabelLayoutData label) {
    fallbackLabels.add(label);
  }

  /** Whether the mirror mask mirrors the orientation (bit i mirrors orientation i). */
  public static boolean isOrientationMirrored(byte orientation, int mirrorMask) {
    return (mirrorMask & (1 << orientation)) != 0;
  }

  public boolean isMarkedForFallbackPlacement(LabelLayoutData label) {
    return fallbackLabels.contains(label);
  }
}
