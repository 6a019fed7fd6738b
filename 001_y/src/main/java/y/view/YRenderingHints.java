package y.view;

import java.awt.RenderingHints;

/**
 * Rendering hints of the graph views.
 */
public class YRenderingHints {
  /** Whether the open/closed state of group nodes is painted. */
  public static final RenderingHints.Key KEY_GROUP_STATE_PAINTING = new Key(1, Object.class);
  /**
   * The group-state key takes any object, because its type is Object.
   */
  public static final Object VALUE_GROUP_STATE_PAINTING_OFF = "GROUP_STATE_PAINTING_OFF";
  /** A Double: below this zoom, details are painted sloppily. */
  public static final RenderingHints.Key PAINT_DETAIL_THRESHOLD_KEY = new Key(2, Double.class);

  private YRenderingHints() {
  }

  private static final class Key extends RenderingHints.Key {
    private final Class type;

    /**
     * RenderingHints.Key throws if a second key of this class is made with the same int, so each
     * int here must be unique.
     */
    Key(int key, Class type) {
      super(key);
      this.type = type;
    }

    public boolean isCompatibleValue(Object value) {
      // Accepts null or an instance of the key's type, so the detail threshold takes only a
      // Double.
      return value == null || type.isInstance(value);
    }
  }
}
