package y.layout;

/**
 * The keys under which a graph carries port constraints and edge groups.
 */
public interface PortConstraintKeys {
  /** Edge to the {@link PortConstraint} of its source end. */
  Object SOURCE_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY";
  /** Edge to the {@link PortConstraint} of its target end. */
  Object TARGET_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY";
  /** Edge to the id of the group its source end is bundled in. */
  Object SOURCE_GROUPID_KEY = "y.layout.PortConstraintKeys.SOURCE_GROUPID_KEY";
  /** Edge to the id of the group its target end is bundled in. */
  Object TARGET_GROUPID_KEY = "y.layout.PortConstraintKeys.TARGET_GROUPID_KEY";
  /** Edge to the id of the port group of its source end. */
  Object SOURCE_PORT_GROUP_ID_DPKEY = "y.layout.PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY";
  /** Edge to the id of the port group of its target end. */
  Object TARGET_PORT_GROUP_ID_DPKEY = "y.layout.PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY";
}
