/*
 * Paints group and folder nodes for a GenericNodeRealizer. A delegate painter draws the node body
 * first, then an optional scaled-down preview of a closed folder's inner graph, then a state icon
 * label blended with an opacity read from a style property. The same state label drives
 * interaction: findMouseInputEditor hands out a GroupStateEditor only while the point lies on it,
 * and that editor opens folders or closes groups by running the view's actions. A single NodeLabel
 * instance is shared by every realizer this painter handles and is rebound to each one before use.
 * On initialization, a group label that still matches a fresh default is restyled, and containment
 * also counts hits on the node's first label.
 */
package y.view.hierarchy;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;

import y.base.Graph;
import y.base.Node;
import y.geom.YInsets;
import y.geom.YRectangle;
import y.view.AbstractMouseInputEditor;
import y.view.DefaultGraph2DRenderer;
import y.view.GenericNodeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.Graph2DViewActions;
import y.view.HitInfo;
import y.view.Mouse2DEvent;
import y.view.MouseInputEditor;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.ShapeNodePainter;
import y.view.YRenderingHints;

public class GroupNodePainter implements GenericNodeRealizer.Painter, GenericNodeRealizer.GenericMouseInputEditorProvider, GenericNodeRealizer.Initializer, GenericNodeRealizer.ContainsTest {
   /**
    * Draws the node body and decides containment when it implements ContainsTest.
    */
   private final GenericNodeRealizer.Painter delegate;
   private Icon closedGroupIcon;
   private Icon openGroupIcon;
   /**
    * Created lazily and reused for every realizer, so its icon and bound realizer change from call
    * to call.
    */
   private NodeLabel stateLabel;
   private boolean groupDepthFillColorEnabled;
   /**
    * Label of a freshly built GenericGroupNodeRealizer, used as the reference for detecting
    * untouched labels in shouldConfigureDefaultLabel.
    */
   private static final NodeLabel DEFAULT_LABEL = new GenericGroupNodeRealizer().getLabel();
   /**
    * False by default, so closed groups show no inner graph until enabled.
    */
   private boolean innerGraphDisplayEnabled;
   /**
    * getGroupStateOpacity looks up the style property under this same string.
    */
   public static final String GROUP_STATE_STYLE_ID = "y.view.hierarchy.GroupNodePainter.GROUP_STATE_STYLE";

   public GroupNodePainter() {
      this(new ShapeNodePainter());
   }

   public GroupNodePainter(GenericNodeRealizer.Painter delegate) {
      super();
      this.closedGroupIcon = GroupNodeRealizer.defaultClosedGroupIcon;
      this.openGroupIcon = GroupNodeRealizer.defaultOpenGroupIcon;
      this.groupDepthFillColorEnabled = true;
      this.delegate = delegate;
   }

   public GenericNodeRealizer.Painter getPainterDelegate() {
      return this.delegate;
   }

   /**
    * Layer order matters: the body is drawn first, the inner graph over it, and the state icon
    * last so it stays on top.
    */
   public void paint(NodeRealizer realizer, Graphics2D graphics) {
      this.delegate.paint(realizer, graphics);
      if(realizer instanceof GroupFeature && ((GroupFeature)realizer).isGroupClosed() && this.innerGraphDisplayEnabled) {
         this.paintInnerGraph(realizer, graphics);
      }

      this.paintGroupState(realizer, graphics, false);
   }

   /**
    * The sloppy path never draws the inner graph, only the body and the state icon.
    */
   public void paintSloppy(NodeRealizer realizer, Graphics2D graphics) {
      this.delegate.paintSloppy(realizer, graphics);
      this.paintGroupState(realizer, graphics, true);
   }

   protected void paintGroupState(NodeRealizer realizer, Graphics2D graphics, boolean sloppy) {
      // Locks on the painter because the shared state label is rebound and repainted here.
      synchronized(this) {
         NodeLabel label = this.getStateLabel(realizer);
         if(label != null) {
            if(YRenderingHints.VALUE_GROUP_STATE_PAINTING_OFF.equals(graphics.getRenderingHint(YRenderingHints.KEY_GROUP_STATE_PAINTING))) {
               return;
            }

            // An opacity of 1 paints directly, a value between 0 and 1 is blended through an
            // offscreen image, and 0 paints nothing.
            float opacity = this.getGroupStateOpacity(realizer);
            if(opacity >= 1.0F) {
               label.paint(graphics);
               if(!HierarchyManager.alternateFlow) {
                  return;
               }
            }

            if(opacity > 0.0F) {
               // render the label into an offscreen image and blend it with the given opacity
               YRectangle box = label.getBox();
               // The image spans the label box snapped outward to whole pixels, for example x 10.3
               // and width 20.5 give ceil(30.8) minus floor(10.3), that is 31 minus 10, or 21
               // pixels.
               int imageWidth = (int)Math.ceil(box.x + box.width) - (int)Math.floor(box.x);
               int imageHeight = (int)Math.ceil(box.y + box.height) - (int)Math.floor(box.y);
               // Type 2 is BufferedImage.TYPE_INT_ARGB, so pixels the label leaves untouched stay
               // transparent.
               BufferedImage image = new BufferedImage(imageWidth, imageHeight, 2);
               Graphics2D imageGraphics = image.createGraphics();
               imageGraphics.translate(-box.x, -box.y);
               label.paint(imageGraphics);
               imageGraphics.dispose();
               Composite oldComposite = graphics.getComposite();
               AffineTransform oldTransform = graphics.getTransform();
               graphics.translate(box.x, box.y);
               // Rule 3 is AlphaComposite.SRC_OVER, scaled by the opacity; the old transform and
               // composite are restored right after drawing.
               graphics.setComposite(AlphaComposite.getInstance(3, opacity));
               graphics.drawImage(image, 0, 0, null);
               graphics.setTransform(oldTransform);
               graphics.setComposite(oldComposite);
            }
         }

         return;
      }
   }

   /**
    * Returns 1 unless the realizer carries a GroupStateStyle under GROUP_STATE_STYLE_ID, in which
    * case that style's clamped opacity is used.
    */
   protected float getGroupStateOpacity(NodeRealizer realizer) {
      if(realizer instanceof GenericNodeRealizer) {
         GenericNodeRealizer genericRealizer = (GenericNodeRealizer)realizer;
         Object style = genericRealizer.getStyleProperty("y.view.hierarchy.GroupNodePainter.GROUP_STATE_STYLE");
         if(style instanceof GroupNodePainter.GroupStateStyle) {
            return ((GroupNodePainter.GroupStateStyle)style).getOpacity();
         }
      }

      return 1.0F;
   }

   /**
    * Fits the folder's inner graph into the node, centred inside its insets and scaled uniformly.
    * Example: a 200 by 150 node with insets of 15 leaves 170 by 120; an inner graph bounded by 340
    * by 120 gets scale min(0.5, 1.0) = 0.5.
    */
   protected void paintInnerGraph(NodeRealizer realizer, Graphics2D graphics) {
      boolean alternateFlow = HierarchyManager.alternateFlow;
      Node node = realizer.getNode();
      HierarchyManager manager = this.getHierarchyManager(node.getGraph());
      // Nodes outside a hierarchy, and nodes that are not folders, get no preview.
      if(manager == null) {
         return;
      } else {
         if(!manager.isFolderNode(node)) {
            return;
         }

         Graph2D innerGraph = (Graph2D)manager.getInnerGraph(node);
         YInsets insets = this.getInnerGraphInsets(realizer);
         double innerHeight = realizer.getHeight() - insets.top - insets.bottom;
         double innerWidth = realizer.getWidth() - insets.left - insets.right;
         double centerX = realizer.getX() + insets.left + innerWidth * 0.5D;
         double centerY = realizer.getY() + insets.top + innerHeight * 0.5D;
         // leave room for the node label
         if(realizer.labelCount() > 0) {
            NodeLabel label = realizer.getLabel();
            if(label.isVisible()) {
               label: switch(label.getModel()) {
               case 1:
                  switch(label.getPosition()) {
                  case 102:
                  case 117:
                  case 118:
                     innerHeight -= label.getHeight();
                     centerY += label.getHeight() / 2.0D;
                     if(!alternateFlow) {
                        break label;
                     }
                  case 101:
                  case 119:
                  case 120:
                     innerHeight -= label.getHeight();
                     centerY -= label.getHeight() / 2.0D;
                     if(!alternateFlow) {
                        break label;
                     }
                  case 115:
                     innerWidth -= label.getWidth();
                     centerX += label.getWidth() / 2.0D;
                     if(!alternateFlow) {
                        break label;
                     }
                  case 116:
                     innerWidth -= label.getWidth();
                     centerX -= label.getWidth() / 2.0D;
                  }
               }
            }
         }

         // A preview area of 5 units or less on either side is skipped.
         if(innerWidth <= 5.0D || innerHeight <= 5.0D) {
            return;
         }

         AffineTransform oldTransform = graphics.getTransform();
         graphics.translate(centerX, centerY);
         Rectangle bounds = innerGraph.getBoundingBox();
         double scale = Math.min(innerWidth / bounds.getWidth(), innerHeight / bounds.getHeight());
         graphics.scale(scale, scale);
         graphics.translate(-bounds.getCenterX(), -bounds.getCenterY());
         // Effective on-screen scale of the inner graph, used against the detail threshold hint.
         double zoom = scale * oldTransform.getScaleX();
         Double threshold = (Double)graphics.getRenderingHint(YRenderingHints.PAINT_DETAIL_THRESHOLD_KEY);
         DefaultGraph2DRenderer renderer = new DefaultGraph2DRenderer();
         // With no threshold hint, or a zoom above it, the inner graph is painted in full.
         if(threshold == null || zoom > threshold.doubleValue()) {
            renderer.paint(graphics, innerGraph);
            if(!alternateFlow) {
               graphics.setTransform(oldTransform);
               if(!alternateFlow) {
                  return;
               }
            }
         }

         // Below the threshold a sloppy preview is still drawn while four times the zoom exceeds
         // it. With a threshold of 0.5, zoom 0.2 gives 0.8 and is drawn sloppily, while zoom 0.1
         // gives 0.4 and is not drawn.
         if(4.0D * zoom > threshold.doubleValue()) {
            renderer.paintSloppy(graphics, innerGraph);
         }

         graphics.setTransform(oldTransform);
      }
   }

   protected YInsets getInnerGraphInsets(NodeRealizer realizer) {
      // Group realizers supply their minimal insets; any other realizer gets a margin of 15 on
      // each side.
      return realizer instanceof GroupFeature?((GroupFeature)realizer).getMinimalInsets():new YInsets(15.0D, 15.0D, 15.0D, 15.0D);
   }

   public Icon getClosedGroupIcon() {
      return this.closedGroupIcon;
   }

   public void setClosedGroupIcon(Icon closedGroupIcon) {
      this.closedGroupIcon = closedGroupIcon;
   }

   public Icon getOpenGroupIcon() {
      return this.openGroupIcon;
   }

   public void setOpenGroupIcon(Icon openGroupIcon) {
      this.openGroupIcon = openGroupIcon;
   }

   public void setGroupDepthFillColorEnabled(boolean groupDepthFillColorEnabled) {
      this.groupDepthFillColorEnabled = groupDepthFillColorEnabled;
   }

   public boolean isGroupDepthFillColorEnabled() {
      return this.groupDepthFillColorEnabled;
   }

   /**
    * Returns the shared label bound to the given realizer, showing the closed icon for closed
    * groups and the open icon for open ones. Non-group realizers get a label without an icon. The
    * icon is only replaced when it differs from the one needed.
    */
   protected NodeLabel getStateLabel(NodeRealizer realizer) {
      boolean alternateFlow = HierarchyManager.alternateFlow;
      if(this.stateLabel == null) {
         this.stateLabel = new NodeLabel();
         // The position code is kept as it stands; the label sits at distance 1 from the node.
         this.stateLabel.setPosition((byte)117);
         this.stateLabel.setDistance(1.0D);
      }

      this.stateLabel.bindRealizer(null);
      if(realizer instanceof GroupFeature) {
         if(((GroupFeature)realizer).isGroupClosed()) {
            if(this.stateLabel.getIcon() == this.closedGroupIcon) {
               this.stateLabel.bindRealizer(realizer);
               return this.stateLabel;
            }

            this.stateLabel.setIcon(this.closedGroupIcon);
            if(!alternateFlow) {
               this.stateLabel.bindRealizer(realizer);
               if(!alternateFlow) {
                  return this.stateLabel;
               }
            }
         }

         if(this.stateLabel.getIcon() == this.openGroupIcon) {
            this.stateLabel.bindRealizer(realizer);
            return this.stateLabel;
         }

         this.stateLabel.setIcon(this.openGroupIcon);
         if(!alternateFlow) {
            this.stateLabel.bindRealizer(realizer);
            return this.stateLabel;
         }
      }

      if(this.stateLabel.getIcon() != null) {
         this.stateLabel.setIcon(null);
      }

      this.stateLabel.bindRealizer(realizer);
      return this.stateLabel;
   }

   protected HierarchyManager getHierarchyManager(Graph graph) {
      return HierarchyManager.getInstance(graph);
   }

   public boolean isInnerGraphDisplayEnabled() {
      return this.innerGraphDisplayEnabled;
   }

   public void setInnerGraphDisplayEnabled(boolean innerGraphDisplayEnabled) {
      this.innerGraphDisplayEnabled = innerGraphDisplayEnabled;
   }

   public MouseInputEditor findMouseInputEditor(NodeRealizer realizer, Graph2DView view, double x, double y, HitInfo hitInfo) {
      // Only GenericGroupNodeRealizer nodes get an editor, and only when the point is on the state
      // label. The anonymous subclass sends its hit test back to this painter, so painting and
      // clicking use the same label geometry.
      return realizer instanceof GenericGroupNodeRealizer?(this.shouldChangeState(realizer, x, y)?new GroupNodePainter.GroupStateEditor(realizer, view) {
         protected boolean shouldChangeState(NodeRealizer realizer, double x, double y) {
            return GroupNodePainter.this.shouldChangeState(realizer, x, y);
         }
      }:null):null;
   }

   /**
    * Hit test on the state label as currently bound, so it follows the icon and position that
    * would be painted.
    */
   protected boolean shouldChangeState(NodeRealizer realizer, double x, double y) {
      NodeLabel label = this.getStateLabel(realizer);
      return label != null && label.contains(x, y);
   }

   /**
    * Restyles the label only when it equals the default label, so labels configured before the
    * painter is attached stay as they are.
    */
   public void initialize(NodeRealizer realizer) {
      if(realizer instanceof GenericGroupNodeRealizer) {
         GenericGroupNodeRealizer groupRealizer = (GenericGroupNodeRealizer)realizer;
         NodeLabel label = groupRealizer.getLabel();
         if(label != null && this.shouldConfigureDefaultLabel(realizer, label)) {
            this.configureDefaultLabel(realizer, label);
         }
      }

   }

   protected boolean shouldConfigureDefaultLabel(NodeRealizer realizer, NodeLabel label) {
      boolean alternateFlow = HierarchyManager.alternateFlow;
      // Uses non-short-circuit & so every property is read and compared. Label model, model
      // parameter and user data are compared by class only; the other properties are compared by
      // value or identity.
      boolean unchanged = DEFAULT_LABEL.getAlignment() == label.getAlignment() & DEFAULT_LABEL.getAutoSizePolicy() == label.getAutoSizePolicy() & sameValue(DEFAULT_LABEL.getBackgroundColor(), label.getBackgroundColor(), false) & sameValue(DEFAULT_LABEL.getBox(), label.getBox(), false) & sameValue(DEFAULT_LABEL.getConfiguration(), label.getConfiguration(), false) & DEFAULT_LABEL.getContentHeight() == label.getContentHeight() & DEFAULT_LABEL.getContentWidth() == label.getContentWidth() & DEFAULT_LABEL.getDistance() == label.getDistance() & sameValue(DEFAULT_LABEL.getFont(), label.getFont(), false) & DEFAULT_LABEL.getHeight() == label.getHeight() & DEFAULT_LABEL.getHorizontalTextPosition() == label.getHorizontalTextPosition() & sameValue(DEFAULT_LABEL.getIcon(), label.getIcon(), false) & sameValue(DEFAULT_LABEL.getIconBox(), label.getIconBox(), false) & DEFAULT_LABEL.getIconTextGap() == label.getIconTextGap() & sameValue(DEFAULT_LABEL.getInsets(), label.getInsets(), false) & sameValue(DEFAULT_LABEL.getLabelModel(), label.getLabelModel(), true) & sameValue(DEFAULT_LABEL.getLineColor(), label.getLineColor(), false) & DEFAULT_LABEL.getModel() == label.getModel() & sameValue(DEFAULT_LABEL.getModelParameter(), label.getModelParameter(), true) & sameValue(DEFAULT_LABEL.getOffset(), label.getOffset(), false) & DEFAULT_LABEL.getPosition() == label.getPosition() & DEFAULT_LABEL.getRotationAngle() == label.getRotationAngle() & sameValue(DEFAULT_LABEL.getText(), label.getText(), false) & sameValue(DEFAULT_LABEL.getTextColor(), label.getTextColor(), false) & sameValue(DEFAULT_LABEL.getTextBox(), label.getTextBox(), false) & sameValue(DEFAULT_LABEL.getUserData(), label.getUserData(), true) & DEFAULT_LABEL.getVerticalTextPosition() == label.getVerticalTextPosition() & DEFAULT_LABEL.getWidth() == label.getWidth();
      if(alternateFlow) {
         Graph.alternateFlow = !Graph.alternateFlow;
      }

      return unchanged;
   }

   /**
    * Gives untouched group labels a white on dark grey heading look with a 16 point font, zero
    * distance and the listed position, alignment and auto-size codes.
    */
   protected void configureDefaultLabel(NodeRealizer realizer, NodeLabel label) {
      label.setPosition((byte)102);
      label.setFontSize(16);
      label.setBackgroundColor(Color.darkGray);
      label.setTextColor(Color.white);
      label.setAlignment((byte)2);
      label.setAutoSizePolicy((byte)1);
      label.setDistance(0.0D);
   }

   // compares the classes of both values instead of the values themselves if byClass is set
   private static boolean sameValue(Object first, Object second, boolean byClass) {
      if(byClass) {
         first = first != null?first.getClass():null;
         second = second != null?second.getClass():null;
      }

      // Two nulls count as equal. Otherwise equals decides, so with byClass set two different
      // label models of the same class still match.
      return first == second || first != null && first.equals(second);
   }

   /**
    * A node counts as hit when its body contains the point, as decided by the delegate's own test
    * or else by the realizer's bounding rectangle, edges included. A hit on its first label also
    * counts, even where that label lies outside the body.
    */
   public boolean contains(NodeRealizer realizer, double x, double y) {
      if(this.delegate instanceof GenericNodeRealizer.ContainsTest) {
         if(((GenericNodeRealizer.ContainsTest)this.delegate).contains(realizer, x, y)) {
            return true;
         }
      } else if(x >= realizer.getX() && x <= realizer.getX() + realizer.getWidth() && y >= realizer.getY() && y <= realizer.getY() + realizer.getHeight()) {
         return true;
      }

      return realizer.labelCount() > 0 && realizer.getLabel().contains(x, y);
   }

   public static final class GroupStateStyle {
      /**
       * Defaults to 0, so a style whose opacity is never set hides the state icon.
       */
      private float opacity;

      public float getOpacity() {
         return this.opacity;
      }

      /**
       * Clamps to the range 0 to 1, for example -0.5 becomes 0 and 1.7 becomes 1.
       */
      public void setOpacity(float opacity) {
         boolean alternateFlow = HierarchyManager.alternateFlow;
         if(opacity < 0.0F) {
            this.opacity = 0.0F;
            if(!alternateFlow) {
               return;
            }
         }

         if(opacity > 1.0F) {
            this.opacity = 1.0F;
            if(!alternateFlow) {
               return;
            }
         }

         this.opacity = opacity;
      }
   }

   /**
    * Mouse editor for one realizer in one view. It stays active only while the pointer remains
    * over the state label, and a matching click toggles the node between folder and group.
    */
   public abstract static class GroupStateEditor extends AbstractMouseInputEditor {
      private final NodeRealizer realizer;
      private final Graph2DView view;

      protected GroupStateEditor(NodeRealizer realizer, Graph2DView view) {
         super();
         this.realizer = realizer;
         this.view = view;
      }

      public boolean startsEditing(Mouse2DEvent event) {
         return this.shouldChangeState(this.realizer, event.getX(), event.getY());
      }

      public void mouse2DEventHappened(Mouse2DEvent event) {
         // Leaving the state label ends editing at once.
         if(!this.shouldChangeState(this.realizer, event.getX(), event.getY())) {
            this.stopEditing();
         } else {
            if(event.getId() == 500) {
               Node node = this.realizer.getNode();
               // A node without a graph is ignored.
               if(node == null || node.getGraph() == null) {
                  return;
               }

               HierarchyManager manager = HierarchyManager.getInstance(this.view.getGraph2D());
               // Acts only when the node's graph belongs to the hierarchy of the view's graph.
               if(manager != null && manager.contains(node.getGraph())) {
                  boolean changed = false;
                  change: {
                     // A folder is opened, otherwise a group node is closed; editing ends only
                     // after one of them ran.
                     if(manager.isFolderNode(node)) {
                        this.openFolder(node, manager);
                        changed = true;
                        if(!HierarchyManager.alternateFlow) {
                           break change;
                        }
                     }

                     if(manager.isGroupNode(node)) {
                        this.closeGroup(node, manager);
                        changed = true;
                     }
                  }

                  if(changed) {
                     this.stopEditing();
                  }
               }
            }

         }
      }

      protected abstract boolean shouldChangeState(NodeRealizer realizer, double x, double y);

      protected void openFolder(Node node, HierarchyManager manager) {
         invokeAction(node, Graph2DViewActions.OPEN_FOLDERS, this.view);
      }

      protected void closeGroup(Node node, HierarchyManager manager) {
         invokeAction(node, Graph2DViewActions.CLOSE_GROUPS, this.view);
      }

      /**
       * Does nothing when no action is found for the key. Otherwise the selection is replaced by
       * just this node, unless the node is null, and the action is fired with the view as source.
       */
      private static void invokeAction(Node node, Object actionKey, Graph2DView view) {
         Action action = findAction(actionKey, view);
         if(action != null) {
            if(node != null) {
               Graph2D graph = view.getGraph2D();
               graph.unselectAll();
               graph.setSelected(node, true);
            }

            // Id 1001 is ActionEvent.ACTION_PERFORMED; the command string is empty.
            action.actionPerformed(new ActionEvent(view, 1001, ""));
         }

      }

      // prefers the action registered at the canvas, falls back to a default action
      private static Action findAction(Object actionKey, Graph2DView view) {
         Action action = null;
         ActionMap actionMap = view.getCanvasComponent().getActionMap();
         if(actionMap != null) {
            action = actionMap.get(actionKey);
            if(action != null) {
               return action;
            }
         }

         // The fallback builds a new action map on each call and can still return null for an
         // unknown key.
         action = (new Graph2DViewActions(view)).createActionMap().get(actionKey);
         return action;
      }
   }
}
