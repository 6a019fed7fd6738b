/*
 * Shared codes for ports and sides, counted clockwise from north at 0 with center at 4, plus route
 * kinds, alignment ends and quarter-turn rotation steps.
 */
package y.layout.orthogonal.bend;

public interface LayoutConfigurable {

  short PORT_NORTH = 0, PORT_EAST = 1, PORT_SOUTH = 2, PORT_WEST = 3,
  PORT_CENTER = 4;

  short SIDE_NORTH = 0, SIDE_EAST = 1, SIDE_SOUTH = 2, SIDE_WEST = 3,
  SIDE_CENTER = 4;
  
  short ROUTE_STRAIGHT = 0, ROUTE_BEND = 1, ROUTE_DETOUR = 2;
  
  short ALIGN_START = 0, ALIGN_END = 1;
  
  int ROTATION_0 = 0, 
      ROTATION_90 = 1,
      ROTATION_180 = 2,
      ROTATION_270 = 3;
}
