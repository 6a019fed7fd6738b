/*
 * Converts a rectangle to be placed, an optional bounding region and a list of obstacle rectangles
 * into grid-cell coordinates. It then answers whether a grid point may hold the rectangle's
 * center, and how far a search needs to go. computeFreeSpace must run first because it fills
 * blocked, freeRect and count. accepts, getCost and isFull only read those fields. Each obstacle
 * is grown by half the rectangle's size on every side, so a center point outside the grown area
 * keeps the rectangle off that obstacle.
 */
package app.layout.partial;

import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;

class ObstacleGrid {
    /**
     * Area in which the placed rectangle must fit; null means no bounding region, and then isFull
     * is false and freeRect stays unset.
     */
    YRectangle region;
    YList rectangles = new YList();
    /**
     * When set, a rectangle that does not fit inside the region may still be centered on the
     * region's bottom edge or on its vertical center line.
     */
    boolean openBottom = false;
    /**
     * Search distance in world units; the default Double.MAX_VALUE means unlimited and yields an
     * unlimited cell count.
     */
    double distance = Double.MAX_VALUE;
    boolean useDiagonal = true;

    /**
     * Obstacles in grid cells, each already grown by the placed rectangle's half size.
     */
    private YList blocked = new YList();
    private YRectangle freeRect;
    private int count;
    boolean found;


    /**
     * Chooses the free area for centers by trying three cases in turn: the whole interior, then a
     * horizontal line on the bottom edge, then a vertical line through the region's center. If
     * none applies, freeRect is null. Example with region (0,0,100,60), rect 40x20 and cell size
     * 10: the interior case gives world (20,10,60,40), which scales to cells (2,1,5,3).
     */
    void computeFreeSpace(YRectangle rect, double bufferedGridCellSize) {
        boolean cancelled = PartialLayouter.exitEarly;
        // Half sizes are the offsets between a rectangle's corner and its center.
        double stepSizeX = rect.getWidth() / 2.0D;
        double stepSizeY = rect.getHeight() / 2.0D;
        freeSpace:
        if (this.region != null) {
            if (rect.getWidth() <= this.region.getWidth() && rect.getHeight() <= this.region.getHeight()) {
                this.freeRect = scaleRect(new YRectangle(this.region.getX() + stepSizeX, this.region.getY() + stepSizeY, this.region.getWidth() - rect
                        .getWidth(), this.region.getHeight() - rect.getHeight()), bufferedGridCellSize, false);
                if (!cancelled) {
                    break freeSpace;
                }
            }

            if (this.openBottom && rect.getWidth() <= this.region.getWidth()) {
                // A zero-height range lying on the region's bottom edge, allowed only when the
                // width fits.
                this.freeRect = scaleRect(new YRectangle(this.region.getX() + stepSizeX, this.region.getY() + this.region.getHeight(), this.region.getWidth() -
                        rect.getWidth(), 0.0D), bufferedGridCellSize, false);
                if (!cancelled) {
                    break freeSpace;
                }
            }

            if (this.openBottom && rect.getHeight() <= this.region.getHeight()) {
                // A zero-width range on the region's vertical center line, allowed only when the
                // height fits.
                this.freeRect = scaleRect(new YRectangle(this.region.getX() + this.region.getWidth() / 2.0D, this.region
                        .getY() + stepSizeY, 0.0D, this.region
                        .getHeight() - rect.getHeight()), bufferedGridCellSize, false);
                if (cancelled) {
                    this.freeRect = null;
                }
            } else {
                this.freeRect = null;
            }
        }

        if (this.rectangles != null) {
            YCursor cursor = this.rectangles.cursor();

            while (cursor.ok()) {
                YRectangle actual = (YRectangle) cursor.current();
                // Example: obstacle (50,50,10,10) with rect 40x20 grows to (30,40,50,30), which
                // becomes cells (3,4,6,4) with cell size 10.
                YRectangle r = new YRectangle(actual.getX() - stepSizeX, actual.getY() - stepSizeY, actual
                        .getWidth() + rect.getWidth(), actual
                        .getHeight() + rect.getHeight());
                this.blocked.add(scaleRect(r, bufferedGridCellSize, true));
                cursor.next();
                if (cancelled) {
                    return;
                }
            }
        }

        // Example: distance 95 with cell size 10 gives 10 cells.
        this.count = this.distance == Double.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.ceil(this.distance / bufferedGridCellSize);
    }

    // Converts a rectangle to grid cells; blocked areas are enlarged, free areas shrunk.
    private static YRectangle scaleRect(YRectangle rect, double bufferedGridCellSize, boolean roundDown) {
        // Blocked areas floor the origin and add one cell to the ceiled size; free areas ceil the
        // origin and take one cell from the floored size, with at least 1. Example: width 60 at
        // cell 10 gives 7 cells when enlarged and 5 cells when shrunk.
        return rect == null ? null : (roundDown ? new YRectangle((int) Math.floor(rect.x / bufferedGridCellSize), (int) Math
                .floor(rect.y / bufferedGridCellSize), (int) Math
                .ceil(rect.width / bufferedGridCellSize) + 1, (int) Math
                .ceil(rect.height / bufferedGridCellSize) + 1) : new YRectangle((int) Math
                .ceil(rect.x / bufferedGridCellSize), (int) Math
                .ceil(rect.y / bufferedGridCellSize), Math
                .max(1, (int) Math
                        .floor(rect.width / bufferedGridCellSize) - 1), Math
                .max(1, (int) Math
                        .floor(rect.height / bufferedGridCellSize) - 1)));
    }

    /**
     * True when a region exists but none of the three placement cases fit.
     */
    boolean isFull() {
        return this.region != null && this.freeRect == null;
    }

    /**
     * Example: freeRect of 5x3 cells gives ceil(sqrt(34)) = 6, and with count 10 the cost is 6.
     */
    int getCost() {
        if (this.useDiagonal && this.freeRect != null) {
            int diagonalDistance = (int) Math.ceil(Math.sqrt(this.freeRect.getWidth() * this.freeRect.getWidth() + this.freeRect.getHeight() * this.freeRect
                    .getHeight()));
            return Math.min(this.count, diagonalDistance);
        } else {
            return this.count;
        }
    }

    /**
     * Takes a point in grid cells. The point is rejected if it lies inside any blocked area.
     * Otherwise, when useDiagonal is set and freeRect exists, it must also lie inside freeRect.
     * Without useDiagonal the region is not checked here.
     */
    boolean accepts(YPoint p) {
        boolean cancelled = PartialLayouter.exitEarly;
        if (this.blocked != null) {
            YCursor cursor = this.blocked.cursor();

            do {
                if (!cursor.ok()) {
                    return this.useDiagonal && this.freeRect != null ? contains(this.freeRect, p) : true;
                }

                boolean inside = contains((YRectangle) cursor.current(), p);
                if (cancelled) {
                    return inside && this.freeRect != null ? contains(this.freeRect, p) : true;
                }

                if (inside) {
                    return false;
                }

                cursor.next();
            } while (!cancelled);
        }

        return this.useDiagonal && this.freeRect != null ? contains(this.freeRect, p) : true;
    }

    /**
     * Inclusive on all four edges, so a point on a border counts as inside.
     */
    private static boolean contains(YRectangle rect, YPoint p) {
        return p.x >= rect.x && p.x - rect.x <= rect.width && p.y >= rect.y && p.y - rect.y <= rect.height;
    }
}
