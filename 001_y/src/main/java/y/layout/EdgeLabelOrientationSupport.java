package y.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.geom.OrientedRectangle;

/**
 * Turns edge labels to the flow of their edge while a layout places them: a label whose preferred
 * angle is relative to the edge flow lies along a vertical edge (its width and height swapped)
 * until it is turned back; labels that found no place beside their port are marked for a fallback
 * placement.
 */
public class EdgeLabelOrientationSupport {
  /**
   * Label to its bounds as first seen; these are the sizes both the turn and the restore start
   * from.
   */
  private final Map originalBounds = new HashMap();
  private final Set fallbackLabels = new HashSet();
  private final Map originalDescriptors = new HashMap();

  /** Turns the label for an edge flowing in the given direction; the former bounds are kept. */
  public void preProcessLabel(LayoutGraph graph, LabelLayoutData label, Direction direction) {
    // Only the first call records the bounds; because the swap starts from this recorded size, a
    // second call does not turn the label back.
    if (!originalBounds.containsKey(label)) {
      originalBounds.put(label, new OrientedRectangle(label.getBounds()));
    }
    OrientedRectangle original = (OrientedRectangle) originalBounds.get(label);
    OrientedRectangle bounds = new OrientedRectangle(label.getBounds());
    if (label.getPreferredPlacementDescriptor().isAngleRelativeToEdgeFlow() && direction != null && direction.isVertical()) {
      // For example, an 80 by 20 label on a downward edge gets size 20 by 80.
      bounds.setSize(original.getHeight(), original.getWidth());
    } else {
      bounds.setSize(original.getWidth(), original.getHeight());
    }
    label.setBounds(bounds);
  }

  /** Gives the label back the size it had before it was turned, where it stands now. */
  public void postProcessLabel(LayoutGraph graph, LabelLayoutData label) {
    // Taken out with remove, so a second call, or one for a label never turned, changes nothing.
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
    // For example, mask 5 sets bits 0 and 2, so orientation 2 is mirrored and orientation 1 is
    // not.
    return (mirrorMask & (1 << orientation)) != 0;
  }

  /**
   * Gives every edge label of the graph a preferred placement with a single choice, see
   * {@link #createNonAmbiguous}; the former placements are kept for the reset.
   */
  public void replaceAmbiguousLabelDescriptors(LayoutGraph graph) {
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    for (EdgeCursor ec = graph.edges(); labels != null && ec.ok(); ec.next()) {
      LabelLayoutData[] data = (LabelLayoutData[]) labels.get(ec.edge());
      for (int i = 0; data != null && i < data.length; i++) {
        PreferredPlacementDescriptor ppd = data[i].getPreferredPlacementDescriptor();
        // Only the first original is kept, so calling this twice still resets to the descriptors
        // from before the first call.
        if (!originalDescriptors.containsKey(ppd)) {
          originalDescriptors.put(ppd, new PreferredPlacementDescriptor(ppd));
        }
        // Narrowed on a copy and written back into the label's own object, since the label holds
        // its descriptor by reference.
        assign(ppd, createNonAmbiguous(new PreferredPlacementDescriptor(ppd)));
      }
    }
  }

  /** Gives the labels back the placements replaced before. */
  public void resetAmbiguousLabelDescriptors(LayoutGraph graph) {
    for (Iterator it = originalDescriptors.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      // The keys are the labels' own descriptor objects, so writing into them reaches the labels.
      assign((PreferredPlacementDescriptor) entry.getKey(), (PreferredPlacementDescriptor) entry.getValue());
    }
    originalDescriptors.clear();
  }

  /**
   * The descriptor with one place along the edge (centre before source before target before the
   * ports) and one side (on the edge before left before right).
   */
  protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor descriptor) {
    byte along = descriptor.getPlaceAlongEdge();
    // The first bit set in this order wins; a value with none of these bits is left unchanged.
    byte[] alongOrder = {4, 1, 2, 8, 16};
    for (int i = 0; i < alongOrder.length; i++) {
      if ((along & alongOrder[i]) != 0) {
        descriptor.setPlaceAlongEdge(alongOrder[i]);
        break;
      }
    }
    byte side = descriptor.getSideOfEdge();
    // 128 does not fit a byte, so it becomes -128, whose only bit in the byte is the top one; side
    // & -128 still tests just that bit.
    byte[] sideOrder = {1, 2, 64, 4, (byte) 128};
    for (int i = 0; i < sideOrder.length; i++) {
      if ((side & sideOrder[i]) != 0) {
        descriptor.setSideOfEdge(sideOrder[i]);
        break;
      }
    }
    return descriptor;
  }

  /**
   * Copies field by field into the existing object instead of replacing it, since labels keep the
   * object itself.
   */
  private static void assign(PreferredPlacementDescriptor to, PreferredPlacementDescriptor from) {
    to.setPlaceAlongEdge(from.getPlaceAlongEdge());
    to.setSideOfEdge(from.getSideOfEdge());
    to.setDistanceToEdge(from.getDistanceToEdge());
    to.setAngle(from.getAngle());
    to.setAngleRelativeToEdgeFlow(from.isAngleRelativeToEdgeFlow());
  }
}
