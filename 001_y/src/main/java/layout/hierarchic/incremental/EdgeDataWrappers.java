/*
 * Provides the EdgeData objects that layout code reads for each edge. They come in three kinds:
 * decorators that forward to another EdgeData and override one value; views that expose only one
 * end of an edge, or one end flipped; and stored records built on BaseEdgeData that keep port
 * groups, constraints and candidates. The stored records keep values in the order given to their
 * constructor, and a reversed flag set by setPortAware swaps source and target on every read;
 * group-bearing types also rewrite their group objects when that flag changes. withPortConstraint
 * either builds a new PortedEdgeData or GroupSwappingEdgeData that keeps the caller's
 * source/target view, or updates the instance in place, depending on the type, and several
 * branches read the static HierarchicLayouter.alternateFlow at call time. The forwarding types
 * write the fallback same-layer flag through to the data they wrap, so wrappers over one EdgeData
 * share that flag.
 */
package layout.hierarchic.incremental;

import java.util.Collection;

import y.base.Edge;
import y.base.Node;
import y.layout.PortConstraint;
import y.util.Tuple;

/**
 * Only holds the nested types; the private constructor keeps the class itself from being
 * instantiated.
 */
class EdgeDataWrappers {
    private EdgeDataWrappers() {
    }

    /**
     * Forwards every query and the fallback setter to data, except that getType reports a fixed
     * value and getAssociatedEdge reports the edge given here. It implements only EdgeData, so the
     * instanceof PortAwareEdgeData checks in DelegatingEdgeData and UpperSameLayerEdgeData treat
     * it as not port aware.
     */
    static class AssociatedEdgeOverrideData implements EdgeData {
        Edge edge;
        EdgeData data;

        AssociatedEdgeOverrideData(Edge edge, EdgeData data) {
            this.edge = edge;
            this.data = data;
        }

        public double getThickness() {
            return data.getThickness();
        }

        public int getCriticalEdgePriority() {
            return data.getCriticalEdgePriority();
        }

        public double getCrossingCost() {
            return data.getCrossingCost();
        }

        public byte getType() {
            return 7;
        }

        /**
         * Only the edge is replaced; the associated node still comes from data unchanged.
         */
        public Node getAssociatedNode() {
            return data.getAssociatedNode();
        }

        public Edge getAssociatedEdge() {
            return edge;
        }

        public PortConstraint getSPC() {
            return data.getSPC();
        }

        public Object getSourcePortGroup() {
            return data.getSourcePortGroup();
        }

        public Object getTargetPortGroup() {
            return data.getTargetPortGroup();
        }

        public Collection getSourceCandidates() {
            return data.getSourceCandidates();
        }

        public PortConstraint getTPC() {
            return data.getTPC();
        }

        public Collection getTargetCandidates() {
            return data.getTargetCandidates();
        }

        public Object getSourceGroup() {
            return data.getSourceGroup();
        }

        public Object getTargetGroup() {
            return data.getTargetGroup();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public boolean isReversed() {
            return data.isReversed();
        }

        public boolean isUpperSameLayerEdge() {
            return data.isUpperSameLayerEdge();
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return data.getEdgeLayoutDescriptor();
        }

        /**
         * Writes into data, so every other view built over the same data sees the new fallback
         * value.
         */
        public void setFallbackUpperSameLayerEdge(boolean fallback) {
            data.setFallbackUpperSameLayerEdge(fallback);
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return data.isFallbackUpperSameLayerEdge();
        }
    }

    /**
     * Takes a one-time snapshot of data's descriptor, thickness, port groups, crossing cost,
     * priority and reversed flag, so later changes to data are not seen. Constraints, candidates,
     * groups and the fallback flag are not copied and read as null or false through BaseEdgeData.
     */
    static class EdgeCopyData extends BaseEdgeData {
        private final Edge edge;

        EdgeCopyData(Edge edge, EdgeData data) {
            // Example: data is reversed and reports source port group P and target port group Q.
            // The copy stores Q as its source slot and P as its target slot, and once reversed it
            // reports P and Q, as data does.
            super(data.getEdgeLayoutDescriptor(), data.getThickness(),
                    data.isReversed() ? data.getTargetPortGroup() : data.getSourcePortGroup(),
                    data.isReversed() ? data.getSourcePortGroup() : data.getTargetPortGroup(),
                    data.getCrossingCost(), data.getCriticalEdgePriority());
            // setPortAware copies the reversed flag of the given data. The port groups of reversed
            // data go in swapped, so the copy's getters swap them back to the same view.
            this.edge = edge;
            setPortAware(data.isReversed());
        }

        /**
         * Overrides BaseEdgeData, which reports no edge, so withPortConstraint on a copy carries
         * this edge into the new data.
         */
        public Edge getAssociatedEdge() {
            return edge;
        }
    }

    /**
     * Base for decorators that override one value and forward everything else to edgeData.
     * withPortConstraint can replace the delegate, so later queries read the replacement while the
     * subclass override stays in effect.
     */
    static abstract class DelegatingEdgeData implements PortAwareEdgeData {
        /**
         * Not final, because withPortConstraint swaps in the port-constrained data it gets back.
         */
        private EdgeData edgeData;

        DelegatingEdgeData(EdgeData edgeData) {
            this.edgeData = edgeData;
        }

        public double getThickness() {
            return edgeData.getThickness();
        }

        public int getCriticalEdgePriority() {
            return edgeData.getCriticalEdgePriority();
        }

        public double getCrossingCost() {
            return edgeData.getCrossingCost();
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return edgeData.getEdgeLayoutDescriptor();
        }

        public byte getType() {
            return edgeData.getType();
        }

        public Node getAssociatedNode() {
            return edgeData.getAssociatedNode();
        }

        public Edge getAssociatedEdge() {
            return edgeData.getAssociatedEdge();
        }

        public PortConstraint getSPC() {
            return edgeData.getSPC();
        }

        public Collection getSourceCandidates() {
            return edgeData.getSourceCandidates();
        }

        public PortConstraint getTPC() {
            return edgeData.getTPC();
        }

        public Collection getTargetCandidates() {
            return edgeData.getTargetCandidates();
        }

        public Object getSourceGroup() {
            return edgeData.getSourceGroup();
        }

        public Object getTargetGroup() {
            return edgeData.getTargetGroup();
        }

        public Object getSourcePortGroup() {
            return edgeData.getSourcePortGroup();
        }

        public Object getTargetPortGroup() {
            return edgeData.getTargetPortGroup();
        }

        public Object getGroup() {
            return edgeData.getGroup();
        }

        public boolean isReversed() {
            return edgeData.isReversed();
        }

        public boolean isUpperSameLayerEdge() {
            return edgeData.isUpperSameLayerEdge();
        }

        public void setFallbackUpperSameLayerEdge(boolean fallback) {
            edgeData.setFallbackUpperSameLayerEdge(fallback);
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return edgeData.isFallbackUpperSameLayerEdge();
        }

        /**
         * Ignored when the delegate is not port aware: no exception is thrown and nothing changes.
         */
        public void setPortAware(boolean portAware) {
            if (edgeData instanceof PortAwareEdgeData) {
                ((PortAwareEdgeData) edgeData).setPortAware(portAware);
            }
        }

        /**
         * Returns this decorator instead of the delegate's result, so an overridden type,
         * priority, cost or thickness survives while the new constraint lives in the replaced
         * delegate. With a delegate that is not port aware, pc is dropped and this is returned
         * unchanged. If the delegate builds a new object, as BaseEdgeData and WrappedEdgeData do,
         * other holders of the old delegate do not see pc.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            if (edgeData instanceof PortAwareEdgeData) {
                this.edgeData = ((PortAwareEdgeData) edgeData).withPortConstraint(source, pc);
            }
            return this;
        }
    }

    /**
     * Fixed record of an edge's two groups and port groups plus its descriptor, thickness, cost
     * and priority, with no constraints, candidates, node or group. It is never reversed and
     * cannot be changed: setPortAware and withPortConstraint both throw
     * UnsupportedOperationException, and the fallback setter does nothing.
     */
    static class GroupNodeConnectorEdgeData implements PortAwareEdgeData {
        private Object sourceGroup;
        private Object targetGroup;
        private Edge edge;

        private EdgeLayoutDescriptor layoutDescriptor;
        private double thickness;
        private double crossingCost;
        private int criticalEdgePriority;

        private Object sourcePortGroup;
        private Object targetPortGroup;

        GroupNodeConnectorEdgeData(Object sourceGroup, Object targetGroup, Object sourcePortGroup, Object targetPortGroup, Edge edge, EdgeLayoutDescriptor layoutDescriptor, double thickness, double crossingCost, int criticalEdgePriority) {
            this.layoutDescriptor = layoutDescriptor;
            this.sourceGroup = sourceGroup;
            this.targetGroup = targetGroup;
            this.sourcePortGroup = sourcePortGroup;
            this.targetPortGroup = targetPortGroup;
            this.edge = edge;
            this.thickness = thickness;
            this.crossingCost = crossingCost;
            this.criticalEdgePriority = criticalEdgePriority;
        }

        public double getThickness() {
            return thickness;
        }

        public int getCriticalEdgePriority() {
            return criticalEdgePriority;
        }

        public double getCrossingCost() {
            return crossingCost;
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return layoutDescriptor;
        }

        public Edge getAssociatedEdge() {
            return edge;
        }

        public Node getAssociatedNode() {
            return null;
        }

        public Object getGroup() {
            return null;
        }

        public PortConstraint getSPC() {
            return null;
        }

        public Collection getSourceCandidates() {
            return null;
        }

        public Object getSourceGroup() {
            return sourceGroup;
        }

        public Object getSourcePortGroup() {
            return sourcePortGroup;
        }

        public Object getTargetPortGroup() {
            return targetPortGroup;
        }

        public PortConstraint getTPC() {
            return null;
        }

        public Collection getTargetCandidates() {
            return null;
        }

        public Object getTargetGroup() {
            return targetGroup;
        }

        public byte getType() {
            return 3;
        }

        public boolean isReversed() {
            return false;
        }

        /**
         * Throws even for false, so neither flipping nor resetting the orientation is possible on
         * this type.
         */
        public void setPortAware(boolean orientation) {
            throw new UnsupportedOperationException();
        }

        /**
         * The fallback flag is always false here, so this always reports false.
         */
        public boolean isUpperSameLayerEdge() {
            return isFallbackUpperSameLayerEdge();
        }

        /**
         * Discards the value; isFallbackUpperSameLayerEdge keeps returning false.
         */
        public void setFallbackUpperSameLayerEdge(boolean fallback) {
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return false;
        }

        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            throw new UnsupportedOperationException("group node connector may not have portconstraints");
        }
    }

    /**
     * View of an edge that takes only size, cost, priority, descriptor, reversed flag and fallback
     * flag from data. It reports null for every end-specific value and 0 as its type; the Source
     * and Target subclasses add one end back. All end values are read through overridable getters,
     * so withPortConstraint picks up whatever a subclass exposes.
     */
    static class WrappedEdgeData implements PortAwareEdgeData {
        /**
         * Package-visible so the subclasses read data's end-specific values directly.
         */
        final Edge edge;
        final EdgeData data;

        WrappedEdgeData(Edge edge, EdgeData data) {
            this.edge = edge;
            this.data = data;
        }

        public double getThickness() {
            return data.getThickness();
        }

        public int getCriticalEdgePriority() {
            return data.getCriticalEdgePriority();
        }

        public double getCrossingCost() {
            return data.getCrossingCost();
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return data.getEdgeLayoutDescriptor();
        }

        public Edge getAssociatedEdge() {
            return edge;
        }

        public Node getAssociatedNode() {
            return null;
        }

        public Object getGroup() {
            return null;
        }

        public PortConstraint getSPC() {
            return null;
        }

        public Collection getSourceCandidates() {
            return null;
        }

        public Object getSourcePortGroup() {
            return null;
        }

        public Object getTargetPortGroup() {
            return null;
        }

        public Object getSourceGroup() {
            return null;
        }

        public PortConstraint getTPC() {
            return null;
        }

        public Collection getTargetCandidates() {
            return null;
        }

        public Object getTargetGroup() {
            return null;
        }

        public byte getType() {
            return 0;
        }

        /**
         * Follows data here; the ReversedView subclasses negate it and the Reversible subclasses
         * keep their own flag.
         */
        public boolean isReversed() {
            return data.isReversed();
        }

        /**
         * Only data's fallback flag decides here; the one-end subclasses first look at the
         * constraint of their end.
         */
        public boolean isUpperSameLayerEdge() {
            return isFallbackUpperSameLayerEdge();
        }

        /**
         * Throws for this base view and for the Source, Target and ReversedView subclasses; only
         * the Reversible subclasses override it.
         */
        public void setPortAware(boolean orientation) {
            throw new UnsupportedOperationException();
        }

        /**
         * Builds a new PortedEdgeData instead of changing this view. Only pc becomes a constraint:
         * the end not named by source gets null even if this view reports a constraint there. The
         * result does not wrap data, so its fallback flag is a copy and is no longer shared.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            PortedEdgeData result;
            // For a reversed view the two ends go in swapped and the result is marked reversed, so
            // its getters flip them back. Example: source is true on a reversed view; pc goes into
            // the target slot, and after setPortAware(true) result.getSPC() reads that slot and
            // returns pc.
            if (isReversed()) {
                result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                        source ? null : pc, getTargetCandidates(),
                        source ? pc : null, getSourceCandidates(),
                        getTargetPortGroup(), getSourcePortGroup(),
                        getThickness(), getCrossingCost(), getCriticalEdgePriority());
                result.setPortAware(true);
                // When alternateFlow is set, this reversed result is not returned, and the
                // forward-built result below takes its place.
                if (!HierarchicLayouter.alternateFlow) {
                    result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
                    return result;
                }
            }
            // Forward build: pc sits on the end named by source, the opposite end has no
            // constraint, and the result keeps reversed false.
            result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                    source ? pc : null, getSourceCandidates(),
                    source ? null : pc, getTargetCandidates(),
                    getSourcePortGroup(), getTargetPortGroup(),
                    getThickness(), getCrossingCost(), getCriticalEdgePriority());
            result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
            return result;
        }

        /**
         * Written into data and shared with any other wrapper of it.
         */
        public void setFallbackUpperSameLayerEdge(boolean fallback) {
            data.setFallbackUpperSameLayerEdge(fallback);
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return data.isFallbackUpperSameLayerEdge();
        }
    }

    /**
     * Adds data's source end back to the wrapped view: its constraint, candidates, group, port
     * group and the edge's group. The target end stays null.
     */
    static class SourceEdgeData extends WrappedEdgeData {
        SourceEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
        }

        public PortConstraint getSPC() {
            return data.getSPC();
        }

        public Collection getSourceCandidates() {
            return data.getSourceCandidates();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public Object getSourceGroup() {
            return data.getSourceGroup();
        }

        public Object getSourcePortGroup() {
            return data.getSourcePortGroup();
        }

        /**
         * Decided by data's source constraint alone: at north gives true, at south gives false,
         * and any other constraint, or none, falls back to the shared fallback flag.
         */
        public boolean isUpperSameLayerEdge() {
            PortConstraint pc = data.getSPC();
            if (pc != null) {
                if (pc.isAtNorth())
                    return true;
                if (pc.isAtSouth())
                    return false;
            }
            return isFallbackUpperSameLayerEdge();
        }
    }

    /**
     * Mirror of SourceEdgeData for the target end; the source end stays null.
     */
    static class TargetEdgeData extends WrappedEdgeData {
        TargetEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
        }

        public PortConstraint getTPC() {
            return data.getTPC();
        }

        public Collection getTargetCandidates() {
            return data.getTargetCandidates();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public Object getTargetGroup() {
            return data.getTargetGroup();
        }

        public Object getTargetPortGroup() {
            return data.getTargetPortGroup();
        }

        /**
         * Reads data.getTPC() directly rather than this.getTPC(), so a subclass that hides or
         * moves the target constraint, such as ReversibleTargetEdgeData, still decides from data's
         * target constraint.
         */
        public boolean isUpperSameLayerEdge() {
            PortConstraint pc = data.getTPC();
            if (pc != null) {
                if (pc.isAtNorth())
                    return true;
                if (pc.isAtSouth())
                    return false;
            }
            return isFallbackUpperSameLayerEdge();
        }
    }

    /**
     * Shows data's source end as this view's target end and negates data's reversed flag. Example:
     * data not reversed with source constraint pc1 gives getTPC() pc1, getSPC() null and
     * isReversed() true.
     */
    static class ReversedViewTargetEdgeData extends WrappedEdgeData {
        ReversedViewTargetEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
        }

        public PortConstraint getTPC() {
            return data.getSPC();
        }

        public Collection getTargetCandidates() {
            return data.getSourceCandidates();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public Object getTargetGroup() {
            return data.getSourceGroup();
        }

        public Object getTargetPortGroup() {
            return data.getSourcePortGroup();
        }

        public boolean isReversed() {
            return !data.isReversed();
        }

        /**
         * Uses data's source constraint, which is the target constraint of this view, to pick the
         * side.
         */
        public boolean isUpperSameLayerEdge() {
            PortConstraint pc = data.getSPC();
            if (pc != null) {
                if (pc.isAtNorth())
                    return true;
                if (pc.isAtSouth())
                    return false;
            }
            return isFallbackUpperSameLayerEdge();
        }
    }

    /**
     * Counterpart of ReversedViewTargetEdgeData: data's target end is shown as the source end, and
     * the reversed flag is negated.
     */
    static class ReversedViewSourceEdgeData extends WrappedEdgeData {
        ReversedViewSourceEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
        }

        public PortConstraint getSPC() {
            return data.getTPC();
        }

        public Collection getSourceCandidates() {
            return data.getTargetCandidates();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public Object getSourceGroup() {
            return data.getTargetGroup();
        }

        public Object getSourcePortGroup() {
            return data.getTargetPortGroup();
        }

        public boolean isUpperSameLayerEdge() {
            PortConstraint pc = data.getTPC();
            if (pc != null) {
                if (pc.isAtNorth())
                    return true;
                if (pc.isAtSouth())
                    return false;
            }
            return isFallbackUpperSameLayerEdge();
        }

        /**
         * Negated, so data that is reversed reads as forward through this view, and the other way
         * round.
         */
        public boolean isReversed() {
            return !data.isReversed();
        }
    }

    /**
     * Forwards everything to data except isUpperSameLayerEdge, which reports the flag fixed at
     * construction without looking at constraints or the fallback flag.
     */
    static class UpperSameLayerEdgeData implements PortAwareEdgeData {
        private final EdgeData data;
        private final boolean upperSameLayer;

        UpperSameLayerEdgeData(EdgeData data, boolean upper) {
            this.data = data;
            this.upperSameLayer = upper;
        }


        public double getThickness() {
            return data.getThickness();
        }

        public int getCriticalEdgePriority() {
            return data.getCriticalEdgePriority();
        }

        public double getCrossingCost() {
            return data.getCrossingCost();
        }

        public byte getType() {
            return data.getType();
        }

        public Node getAssociatedNode() {
            return data.getAssociatedNode();
        }

        public Edge getAssociatedEdge() {
            return data.getAssociatedEdge();
        }

        public PortConstraint getSPC() {
            return data.getSPC();
        }

        public Collection getSourceCandidates() {
            return data.getSourceCandidates();
        }

        public PortConstraint getTPC() {
            return data.getTPC();
        }

        public Collection getTargetCandidates() {
            return data.getTargetCandidates();
        }

        public Object getSourcePortGroup() {
            return data.getSourcePortGroup();
        }

        public Object getTargetPortGroup() {
            return data.getTargetPortGroup();
        }

        public Object getSourceGroup() {
            return data.getSourceGroup();
        }

        public Object getTargetGroup() {
            return data.getTargetGroup();
        }

        public Object getGroup() {
            return data.getGroup();
        }

        public boolean isReversed() {
            return data.isReversed();
        }

        public boolean isUpperSameLayerEdge() {
            return upperSameLayer;
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return data.getEdgeLayoutDescriptor();
        }

        /**
         * The fallback flag still goes to data, although isUpperSameLayerEdge here never reads it.
         */
        public void setFallbackUpperSameLayerEdge(boolean fallback) {
            data.setFallbackUpperSameLayerEdge(fallback);
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return data.isFallbackUpperSameLayerEdge();
        }

        /**
         * Ignored when data is not port aware.
         */
        public void setPortAware(boolean portAware) {
            if (data instanceof PortAwareEdgeData) {
                ((PortAwareEdgeData) data).setPortAware(portAware);
            }
        }

        /**
         * Returns the delegate's result without wrapping it, so the fixed upper flag does not
         * carry over to that result. Returns null when data is not port aware, which the caller
         * has to handle.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            if (data instanceof PortAwareEdgeData) {
                return ((PortAwareEdgeData) data).withPortConstraint(source, pc);
            }
            return null;
        }
    }

    /**
     * Stored edge data with no edge, node, group, constraints or candidates of its own; subclasses
     * add those. Port groups are kept in constructor order and swapped on each read while
     * reversed, so flipping the orientation never moves stored values.
     */
    static class BaseEdgeData implements PortAwareEdgeData {
        /**
         * Stored in constructor order; read them through the getters, which apply reversed.
         */
        Object sourcePortGroup;
        Object targetPortGroup;
        /**
         * Starts false, and only setFallbackUpperSameLayerEdge changes it.
         */
        boolean fallbackUpperSameLayer;
        /**
         * Set by setPortAware, and directly by one GroupSwappingEdgeData constructor. The end
         * getters of this type and its subclasses consult it.
         */
        boolean reversed;

        final EdgeLayoutDescriptor layoutDescriptor;
        final double thickness;
        final int criticalEdgePriority;
        final double crossingCost;

        public void setFallbackUpperSameLayerEdge(boolean fallback) {
            fallbackUpperSameLayer = fallback;
        }

        public boolean isFallbackUpperSameLayerEdge() {
            return fallbackUpperSameLayer;
        }

        /**
         * Port groups are stored exactly as passed, and reversed starts false, so a caller that
         * wants a reversed view calls setPortAware(true) afterwards, as EdgeCopyData does.
         */
        BaseEdgeData(EdgeLayoutDescriptor layoutDescriptor,
                     double thickness,
                     Object sourcePortGroup, Object targetPortGroup,
                     double crossingCost, int criticalEdgePriority) {
            this.layoutDescriptor = layoutDescriptor;
            this.sourcePortGroup = sourcePortGroup;
            this.targetPortGroup = targetPortGroup;
            this.thickness = thickness;
            this.crossingCost = crossingCost;
            this.criticalEdgePriority = criticalEdgePriority;
        }

        public double getThickness() {
            return thickness;
        }

        public int getCriticalEdgePriority() {
            return criticalEdgePriority;
        }

        public double getCrossingCost() {
            return crossingCost;
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return layoutDescriptor;
        }

        public Edge getAssociatedEdge() {
            return null;
        }

        public Node getAssociatedNode() {
            return null;
        }

        public Object getGroup() {
            return null;
        }

        /**
         * Example: built with P and Q, then setPortAware(true): this returns Q and
         * getTargetPortGroup returns P.
         */
        public Object getSourcePortGroup() {
            return reversed ? targetPortGroup : sourcePortGroup;
        }

        public Object getTargetPortGroup() {
            return reversed ? sourcePortGroup : targetPortGroup;
        }

        public Object getSourceGroup() {
            return null;
        }

        public Object getTargetGroup() {
            return null;
        }

        public byte getType() {
            return 0;
        }

        public boolean isReversed() {
            return reversed;
        }

        /**
         * Only flips the read-time swap; stored values and the fallback flag stay as they are, and
         * repeating the same value leaves the state unchanged.
         */
        public void setPortAware(boolean orientation) {
            this.reversed = orientation;
        }

        public PortConstraint getSPC() {
            return null;
        }

        public Collection getSourceCandidates() {
            return null;
        }

        public PortConstraint getTPC() {
            return null;
        }

        public Collection getTargetCandidates() {
            return null;
        }

        /**
         * No constraints are stored here, so only the fallback flag decides; PortedEdgeData
         * overrides this to check its constraints first.
         */
        public boolean isUpperSameLayerEdge() {
            return isFallbackUpperSameLayerEdge();
        }

        /**
         * Leaves this instance unchanged and returns a new PortedEdgeData. pc sits on the end
         * named by forward, the other end is unconstrained, and port groups, size, cost, priority
         * and fallback flag are carried over. Its edge is whatever getAssociatedEdge returns,
         * which is null on this class and the stored edge on EdgeCopyData.
         */
        public EdgeData withPortConstraint(boolean forward, PortConstraint pc) {
            PortedEdgeData result;
            // Reversed: ends and port groups go in swapped and the result is marked reversed.
            // Example: stored port groups P, Q on reversed data give getTargetPortGroup P as the
            // new source slot; after result.setPortAware(true) its getSourcePortGroup returns Q,
            // as this one does.
            if (isReversed()) {
                result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                        forward ? null : pc, getTargetCandidates(),
                        forward ? pc : null, getSourceCandidates(),
                        getTargetPortGroup(), getSourcePortGroup(),
                        getThickness(), getCrossingCost(), getCriticalEdgePriority());
                result.setPortAware(true);
                // When alternateFlow is set, this reversed result is replaced by the forward-built
                // one below.
                if (!HierarchicLayouter.alternateFlow) {
                    result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
                    return result;
                }
            }
            // Forward build: values go in as read, and the result stays unreversed.
            result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                    forward ? pc : null, getSourceCandidates(),
                    forward ? null : pc, getTargetCandidates(),
                    getSourcePortGroup(), getTargetPortGroup(),
                    getThickness(), getCrossingCost(), getCriticalEdgePriority());
            result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
            return result;
        }
    }

    /**
     * Group edge with no port groups and fixed values: thickness 0, crossing cost 1 and critical
     * priority 100.
     */
    static class DefaultGroupEdgeData extends GroupEdgeData {
        DefaultGroupEdgeData(EdgeLayoutDescriptor layoutDescriptor, Object sourceGroup, Object targetGroup) {
            super(layoutDescriptor, sourceGroup, targetGroup, null, null, 0, 1, 100);
        }
    }

    /**
     * BaseEdgeData that also holds a source and a target group. The group fields themselves are
     * rewritten by setPortAware, unlike the port groups, so their getters return them as stored.
     */
    static class GroupEdgeData extends BaseEdgeData {
        /**
         * While reversed, a non-null value here is a Tuple whose o2 is the other end's original
         * group, and setPortAware relies on that cast when restoring.
         */
        Object sourceGroup;
        Object targetGroup;

        GroupEdgeData(EdgeLayoutDescriptor layoutDescriptor, Object sourceGroup, Object targetGroup, Object sourcePortGroup, Object targetPortGroup, double thickness, double crossingCost, int criticalEdgePriority) {
            super(layoutDescriptor, thickness, sourcePortGroup, targetPortGroup, crossingCost, criticalEdgePriority);
            this.sourceGroup = sourceGroup;
            this.targetGroup = targetGroup;
        }

        public Object getSourceGroup() {
            return sourceGroup;
        }

        public Object getTargetGroup() {
            return targetGroup;
        }

        // reversing swaps the groups and wraps them in prefixed tuples; restoring unwraps them again
        public void setPortAware(boolean orientation) {
            // Only a real change of orientation rewrites the groups. Repeating the current value
            // changes nothing, so the wrapping is never applied twice in a row.
            if (this.reversed != orientation) {
                Object t;
                // Restoring from reversed: each tuple is unwrapped to its o2 and the ends are
                // swapped back. Example: after reversing groups A and B the fields hold (prefix,
                // B) and (prefix, A), and this yields A and B again. A non-Tuple value here throws
                // ClassCastException.
                if (this.reversed) {
                    t = this.sourceGroup;
                    this.sourceGroup = this.targetGroup != null ? ((Tuple) this.targetGroup).o2 : null;
                    this.targetGroup = t != null ? ((Tuple) t).o2 : null;
                    // With alternateFlow set, the unwrapped groups are swapped and wrapped once
                    // more.
                    if (HierarchicLayouter.alternateFlow) {
                        t = this.sourceGroup;
                        this.sourceGroup = this.targetGroup != null ?
                                Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.targetGroup) : null;
                        this.targetGroup = t != null ?
                                Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", t) : null;
                    }
                } else {
                    // Reversing: each end takes the other end's group wrapped in a Tuple with the
                    // prefix string, so reversed groups differ from the forward ones; a null group
                    // stays null.
                    t = this.sourceGroup;
                    this.sourceGroup = this.targetGroup != null ?
                            Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.targetGroup) : null;
                    this.targetGroup = t != null ?
                            Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", t) : null;
                }
            }
            // Flips the read-time swap of the port groups after the groups have been rewritten.
            super.setPortAware(orientation);
        }


        /**
         * This returns a new object and leaves this instance unchanged. When reversed, constraints
         * and port groups go in swapped, the groups (already swapped and wrapped) go in as they
         * are, and the copy is built reversed, so its getters report the same view as this one.
         */
        public EdgeData withPortConstraint(boolean forward, PortConstraint pc) {
            // Port groups are read through the getters, which already apply reversed, and are
            // swapped once more for the reversed build. Candidates go in unswapped, but
            // BaseEdgeData reports null for both, so they are null either way.
            GroupSwappingEdgeData result;
            if (isReversed()) {
                // Uses the constructor that sets reversed directly and skips setPortAware, so the
                // already wrapped groups are not wrapped again. Example: forward true with pc puts
                // null in the source slot and pc in the target slot, and reversed reads give
                // getSPC() pc.
                result = new GroupSwappingEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                        getSourceGroup(), getTargetGroup(),
                        forward ? null : pc, getSourceCandidates(),
                        forward ? pc : null, getTargetCandidates(),
                        getTargetPortGroup(), getSourcePortGroup(),
                        getThickness(), getCrossingCost(), getCriticalEdgePriority(), true, true);
                // When alternateFlow is set, this result is dropped and the forward build below is
                // returned.
                if (!HierarchicLayouter.alternateFlow) {
                    result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
                    return result;
                }
            }
            // The forward build uses the constructor that leaves reversed false and swapGroups
            // true.
            result = new GroupSwappingEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                    getSourceGroup(), getTargetGroup(),
                    forward ? pc : null, getSourceCandidates(),
                    forward ? null : pc, getTargetCandidates(),
                    getSourcePortGroup(), getTargetPortGroup(),
                    getThickness(), getCrossingCost(), getCriticalEdgePriority());
            result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
            return result;
        }
    }

    /**
     * BaseEdgeData with an edge and per-end constraints and candidates, stored in constructor
     * order and swapped on read while reversed, like the port groups. withPortConstraint changes
     * this instance in place instead of returning a copy.
     */
    static class PortedEdgeData extends BaseEdgeData {
        PortConstraint sourceConstraint;
        PortConstraint targetConstraint;

        Collection sourceCandidates;
        Collection targetCandidates;

        Edge edge;

        /**
         * The candidate collections are kept by reference, so later changes to them show through
         * the getters.
         */
        PortedEdgeData(Edge edge,
                       EdgeLayoutDescriptor layoutDescriptor,
                       PortConstraint sourceConstraint, Collection sourceCandidates,
                       PortConstraint targetConstraint, Collection targetCandidates,
                       Object sourcePortGroup, Object targetPortGroup,
                       double thickness, double crossingCost, int criticalEdgePriority) {
            super(layoutDescriptor, thickness, sourcePortGroup, targetPortGroup, crossingCost, criticalEdgePriority);
            this.edge = edge;
            this.targetCandidates = targetCandidates;
            this.sourceCandidates = sourceCandidates;
            this.sourceConstraint = sourceConstraint;
            this.targetConstraint = targetConstraint;
        }

        public Edge getAssociatedEdge() {
            return edge;
        }

        /**
         * Example: built with source constraint A and target constraint B, then
         * setPortAware(true): getSPC() returns B and getTPC() returns A.
         */
        public PortConstraint getSPC() {
            return reversed ? targetConstraint : sourceConstraint;
        }

        public Collection getSourceCandidates() {
            return reversed ? targetCandidates : sourceCandidates;
        }

        public PortConstraint getTPC() {
            return reversed ? sourceConstraint : targetConstraint;
        }

        public Collection getTargetCandidates() {
            return reversed ? sourceCandidates : targetCandidates;
        }

        /**
         * The source constraint wins: at north or south it decides alone. Only a missing source
         * constraint, or one at neither north nor south, lets the target constraint decide, and
         * only after that the fallback flag. Example: source at south and target at north gives
         * false.
         */
        public boolean isUpperSameLayerEdge() {
            PortConstraint spc = getSPC();
            PortConstraint tpc = getTPC();
            if (spc != null) {
                if (spc.isAtNorth())
                    return true;
                if (spc.isAtSouth())
                    return false;
            }
            if (tpc != null) {
                if (tpc.isAtNorth())
                    return true;
                if (tpc.isAtSouth())
                    return false;
            }
            return isFallbackUpperSameLayerEdge();
        }

        /**
         * Without alternateFlow exactly one stored slot changes: the one the getters map to the
         * requested end. Example: reversed with source true stores pc as targetConstraint, which
         * getSPC reads while reversed. With alternateFlow set the early returns are skipped, so
         * the later assignments in this method also run.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            if (source) {
                if (this.reversed) {
                    this.targetConstraint = pc;
                    if (!HierarchicLayouter.alternateFlow) return this;
                }
                this.sourceConstraint = pc;
                if (!HierarchicLayouter.alternateFlow) return this;
            }
            if (this.reversed) {
                this.sourceConstraint = pc;
                if (!HierarchicLayouter.alternateFlow) return this;
            }
            this.targetConstraint = pc;
            return this;
        }

        /**
         * Stores straight into the source slot without looking at reversed, so on reversed data
         * the value shows through getTargetCandidates.
         */
        void setSourceCandidates(Collection hustleCandidates) {
            this.sourceCandidates = hustleCandidates;
        }

        /**
         * Stores straight into the target slot; on reversed data it shows through
         * getSourceCandidates.
         */
        void setTargetCandidates(Collection hustleCandidates) {
            this.targetCandidates = hustleCandidates;
        }
    }

    /**
     * PortedEdgeData that also carries group objects and rewrites them when the orientation flips;
     * swapGroups chooses between wrapping them in prefixed tuples and a plain exchange.
     * GroupEdgeData.withPortConstraint builds it, and when that data was reversed the groups
     * arrive already wrapped.
     */
    static class GroupSwappingEdgeData extends PortedEdgeData {
        Object sourceGroup;
        Object targetGroup;
        /**
         * Stays true unless the second constructor passes false.
         */
        boolean swapGroups = true;

        GroupSwappingEdgeData(Edge edge, EdgeLayoutDescriptor layoutDescriptor,
                              Object sourceGroup, Object targetGroup,
                              PortConstraint sourceConstraint, Collection sourceCandidates,
                              PortConstraint targetConstraint, Collection targetCandidates,
                              Object sourcePortGroup, Object targetPortGroup,
                              double thickness, double crossingCost, int criticalEdgePriority) {
            super(edge, layoutDescriptor,
                    sourceConstraint, sourceCandidates,
                    targetConstraint, targetCandidates,
                    sourcePortGroup, targetPortGroup,
                    thickness, crossingCost, criticalEdgePriority);
            this.sourceGroup = sourceGroup;
            this.targetGroup = targetGroup;
        }

        /**
         * Sets reversed straight into the field instead of calling setPortAware, so groups,
         * constraints and port groups are taken as already laid out for that orientation, and
         * nothing is swapped or wrapped here.
         */
        GroupSwappingEdgeData(Edge edge, EdgeLayoutDescriptor layoutDescriptor,
                              Object sourceGroup, Object targetGroup,
                              PortConstraint sourceConstraint, Collection sourceCandidates,
                              PortConstraint targetConstraint, Collection targetCandidates,
                              Object sourcePortGroup, Object targetPortGroup,
                              double thickness, double crossingCost, int criticalEdgePriority,
                              boolean swapGroups, boolean reversed) {
            super(edge, layoutDescriptor,
                    sourceConstraint, sourceCandidates,
                    targetConstraint, targetCandidates,
                    sourcePortGroup, targetPortGroup,
                    thickness, crossingCost, criticalEdgePriority);
            this.sourceGroup = sourceGroup;
            this.targetGroup = targetGroup;
            this.swapGroups = swapGroups;
            this.reversed = reversed;
        }

        public Object getSourceGroup() {
            return sourceGroup;
        }

        public Object getTargetGroup() {
            return targetGroup;
        }

        // with swapGroups the groups are wrapped in (or unwrapped from) prefixed tuples, otherwise only swapped
        public void setPortAware(boolean orientation) {
            // When the orientation already matches, the groups are left alone and only
            // super.setPortAware runs.
            if (this.reversed != orientation) {
                // Leaving reversed: with swapGroups each tuple is unwrapped to its o2 and the ends
                // are swapped back; without it the ends are only swapped. Without alternateFlow
                // the method returns right after that.
                if (this.reversed) {
                    Object t = this.sourceGroup;
                    if (swapGroups) {
                        this.sourceGroup = this.targetGroup != null ? ((Tuple) this.targetGroup).o2 : null;
                        this.targetGroup = t != null ? ((Tuple) t).o2 : null;
                        if (!HierarchicLayouter.alternateFlow) {
                            super.setPortAware(orientation);
                            return;
                        }
                    }
                    this.sourceGroup = this.targetGroup;
                    this.targetGroup = t;
                    if (!HierarchicLayouter.alternateFlow) {
                        super.setPortAware(orientation);
                        return;
                    }
                }
                // Entering reversed: with swapGroups each end takes the other end's group wrapped
                // with the prefix string, null staying null; without it the two are just
                // exchanged. Example: groups A, B become (prefix, B), (prefix, A).
                Object t = this.sourceGroup;
                if (swapGroups) {
                    this.sourceGroup = this.targetGroup != null ?
                            Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.targetGroup) : null;
                    this.targetGroup = t != null ?
                            Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", t) : null;
                    if (HierarchicLayouter.alternateFlow) {
                        this.sourceGroup = this.targetGroup;
                        this.targetGroup = t;
                    }
                } else {
                    this.sourceGroup = this.targetGroup;
                    this.targetGroup = t;
                }
            }
            // The parent flips the read-time swap of constraints, candidates and port groups.
            super.setPortAware(orientation);
        }


        /**
         * Same in-place rule as PortedEdgeData.withPortConstraint; the groups are not touched.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            if (source) {
                if (this.reversed) {
                    this.targetConstraint = pc;
                    if (!HierarchicLayouter.alternateFlow) return this;
                }
                this.sourceConstraint = pc;
                if (!HierarchicLayouter.alternateFlow) return this;
            }

            if (this.reversed) {
                this.sourceConstraint = pc;
                if (!HierarchicLayouter.alternateFlow) return this;
            }
            this.targetConstraint = pc;
            return this;
        }
    }

    /**
     * Reports a fixed type and forwards everything else; the constructor accepts only port-aware
     * data, so the delegate starts out port aware.
     */
    static class FixedTypeEdgeData extends DelegatingEdgeData {
        FixedTypeEdgeData(PortAwareEdgeData data) {
            super(data);
        }

        public byte getType() {
            return 4;
        }
    }

    /**
     * Edge data with no edge, node, groups, descriptor or size, holding only a crossing cost and
     * two fixed constraints. Nothing about it changes: setPortAware and the fallback setter do
     * nothing, and withPortConstraint returns this with pc dropped.
     */
    static class FixedConstraintEdgeData implements PortAwareEdgeData {
        /**
         * Created once when the class is loaded and returned by every instance, so each instance
         * reports the same two constraint objects.
         */
        private static final PortConstraint sourceConstraint = PortConstraint.create((byte) 2);
        private static final PortConstraint targetConstraint = PortConstraint.create((byte) 1);

        private final double crossingCost;

        FixedConstraintEdgeData(double crossingCost) {
            this.crossingCost = crossingCost;
        }

        public byte getType() {
            return 6;
        }

        public double getThickness() {
            return 0;
        }

        public int getCriticalEdgePriority() {
            return 0;
        }

        public double getCrossingCost() {
            return crossingCost;
        }

        public Node getAssociatedNode() {
            return null;
        }

        public Edge getAssociatedEdge() {
            return null;
        }

        public PortConstraint getSPC() {
            return sourceConstraint;
        }

        public Collection getSourceCandidates() {
            return null;
        }

        public PortConstraint getTPC() {
            return targetConstraint;
        }

        public Collection getTargetCandidates() {
            return null;
        }

        public Object getSourceGroup() {
            return null;
        }

        public Object getTargetGroup() {
            return null;
        }

        public Object getSourcePortGroup() {
            return null;
        }

        public Object getTargetPortGroup() {
            return null;
        }

        public Object getGroup() {
            return null;
        }

        public boolean isReversed() {
            return false;
        }

        /**
         * Fixed false; the two constraints above are not consulted here.
         */
        public boolean isUpperSameLayerEdge() {
            return false;
        }

        public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
            return null;
        }

        public void setFallbackUpperSameLayerEdge(boolean fallback) {

        }

        public boolean isFallbackUpperSameLayerEdge() {
            return false;
        }

        /**
         * No orientation is kept, and isReversed stays false.
         */
        public void setPortAware(boolean orientation) {
        }

        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            return this;
        }
    }

    /**
     * Overrides only the critical priority; the override stays in effect after withPortConstraint,
     * because DelegatingEdgeData returns this decorator.
     */
    static class CriticalPriorityEdgeData extends DelegatingEdgeData {
        private final int criticalEdgePriority;

        /**
         * data need not be port aware; if it is not, withPortConstraint leaves it unchanged and
         * drops pc.
         */
        CriticalPriorityEdgeData(EdgeData data, int criticalEdgePriority) {
            super(data);
            this.criticalEdgePriority = criticalEdgePriority;
        }

        public int getCriticalEdgePriority() {
            return criticalEdgePriority;
        }
    }

    /**
     * Overrides only the crossing cost and forwards the rest, including port changes, to the
     * delegate.
     */
    static class CrossingCostEdgeData extends DelegatingEdgeData {
        private final double crossingCost;

        CrossingCostEdgeData(EdgeData data, double crossingCost) {
            super(data);
            this.crossingCost = crossingCost;
        }

        public double getCrossingCost() {
            return crossingCost;
        }
    }

    /**
     * Overrides only the thickness and forwards the rest to the delegate.
     */
    static class ThicknessEdgeData extends DelegatingEdgeData {
        private final double thickness;

        ThicknessEdgeData(EdgeData data, double thickness) {
            super(data);
            this.thickness = thickness;
        }

        public double getThickness() {
            return thickness;
        }
    }

    /**
     * Target-end view with its own orientation flag, which setPortAware sets instead of throwing.
     * When this view is reversed but data is not, data's target constraint, port group and
     * candidates are reported on the source side and the target side is empty. In every other case
     * the target side shows data's values and the source side is empty.
     */
    static class ReversibleTargetEdgeData extends TargetEdgeData {
        private final Edge edge2;
        /**
         * Its own flag: it starts as data.isReversed() and changes only through setPortAware.
         */
        private boolean reversed;

        ReversibleTargetEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
            this.edge2 = edge;
            // Calls the override below, so the inherited setPortAware that throws is not reached.
            setPortAware(data.isReversed());
        }

        public Edge getAssociatedEdge() {
            return edge2;
        }

        public boolean isReversed() {
            return reversed;
        }

        /**
         * Only this view's own flag changes; data's reversed flag is left alone, and the getters
         * compare the two.
         */
        public void setPortAware(boolean orientation) {
            this.reversed = orientation;
        }

        /**
         * Example: data not reversed with target constraint pc1; after setPortAware(true) this
         * returns null and getSPC() returns pc1. If data is itself reversed, the target side keeps
         * pc1 even with this view reversed.
         */
        public PortConstraint getTPC() {
            if (reversed && !data.isReversed())
                return null;
            return data.getTPC();
        }

        public PortConstraint getSPC() {
            if (reversed && !data.isReversed())
                return data.getTPC();
            return null;
        }

        /**
         * The port group follows the same rule as the constraint: it moves to the source side only
         * when this view is reversed and data is not.
         */
        public Object getSourcePortGroup() {
            if (reversed && !data.isReversed())
                return data.getTargetPortGroup();
            return null;
        }

        public Object getTargetPortGroup() {
            if (reversed && !data.isReversed())
                return null;
            return data.getTargetPortGroup();
        }

        public Collection getTargetCandidates() {
            if (reversed && !data.isReversed())
                return null;
            return data.getTargetCandidates();
        }

        public Collection getSourceCandidates() {
            if (reversed && !data.isReversed())
                return data.getTargetCandidates();
            return null;
        }

        /**
         * Keeps the constraint this view already reports on the end not named by source, unlike
         * WrappedEdgeData, and builds a new PortedEdgeData. Example: reversed over unreversed data
         * with target constraint pc1, called with source false and pc2: spc is pc1 and tpc is pc2;
         * the reversed build stores pc2 then pc1 and, after setPortAware(true), reads getSPC() pc1
         * and getTPC() pc2.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            PortConstraint spc = source ? pc : getSPC();
            PortConstraint tpc = source ? getTPC() : pc;

            PortedEdgeData result;
            if (isReversed()) {
                result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                        tpc, getTargetCandidates(),
                        spc, getSourceCandidates(),
                        getTargetPortGroup(), getSourcePortGroup(),
                        getThickness(), getCrossingCost(), getCriticalEdgePriority());
                result.setPortAware(true);
                // When alternateFlow is set, the forward build below replaces this result.
                if (!HierarchicLayouter.alternateFlow) {
                    result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
                    return result;
                }
            }
            // Forward build, unreversed; it is also reached for reversed views when alternateFlow
            // is set.
            result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                    spc, getSourceCandidates(),
                    tpc, getTargetCandidates(),
                    getSourcePortGroup(), getTargetPortGroup(),
                    getThickness(), getCrossingCost(), getCriticalEdgePriority());
            // Copies data's current fallback value; the result no longer shares the flag with
            // data.
            result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
            return result;
        }
    }

    /**
     * Source-end counterpart of ReversibleTargetEdgeData: when this view is reversed but data is
     * not, data's source values move to the target side and the source side is empty.
     */
    static class ReversibleSourceEdgeData extends SourceEdgeData {
        private final Edge edge3;
        private boolean reversed;

        ReversibleSourceEdgeData(Edge edge, EdgeData data) {
            super(edge, data);
            this.edge3 = edge;
            setPortAware(data.isReversed());
        }

        public Edge getAssociatedEdge() {
            return edge3;
        }

        public boolean isReversed() {
            return reversed;
        }

        public void setPortAware(boolean orientation) {
            this.reversed = orientation;
        }

        /**
         * Example: data unreversed with source constraint pc1 and this view reversed: this returns
         * null and getTPC() returns pc1. isUpperSameLayerEdge, inherited from SourceEdgeData,
         * still reads data.getSPC() whatever this view's orientation.
         */
        public PortConstraint getSPC() {
            if (reversed && !data.isReversed())
                return null;
            return data.getSPC();
        }

        public PortConstraint getTPC() {
            if (reversed && !data.isReversed())
                return data.getSPC();
            return null;
        }

        public Object getSourcePortGroup() {
            if (reversed && !data.isReversed())
                return null;
            return data.getSourcePortGroup();
        }

        public Object getTargetPortGroup() {
            if (reversed && !data.isReversed())
                return data.getSourcePortGroup();
            return null;
        }

        public Collection getSourceCandidates() {
            if (reversed && !data.isReversed())
                return null;
            return data.getSourceCandidates();
        }

        public Collection getTargetCandidates() {
            if (reversed && !data.isReversed())
                return data.getSourceCandidates();
            return null;
        }

        /**
         * Same build as ReversibleTargetEdgeData.withPortConstraint: the end not named by source
         * keeps what this view reports, and a reversed view gets a reversed result.
         */
        public EdgeData withPortConstraint(boolean source, PortConstraint pc) {
            PortConstraint spc = source ? pc : getSPC();
            PortConstraint tpc = source ? getTPC() : pc;

            PortedEdgeData result;
            if (isReversed()) {
                result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                        tpc, getTargetCandidates(),
                        spc, getSourceCandidates(),
                        getTargetPortGroup(), getSourcePortGroup(),
                        getThickness(), getCrossingCost(), getCriticalEdgePriority());
                result.setPortAware(true);
                if (!HierarchicLayouter.alternateFlow) {
                    result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
                    return result;
                }
            }
            result = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(),
                    spc, getSourceCandidates(),
                    tpc, getTargetCandidates(),
                    getSourcePortGroup(), getTargetPortGroup(),
                    getThickness(), getCrossingCost(), getCriticalEdgePriority());
            result.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
            return result;
        }
    }

}
