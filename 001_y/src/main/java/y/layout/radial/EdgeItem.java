package y.layout.radial;

import y.base.Edge;

/**
 *    Placeholder for edges between layers.
 *
 */
class EdgeItem extends RadialItem{
   
   private final Edge edge;
   private double position;
   
   /**
    * The constructor takes layer then position, but the super call gets them in the opposite
    * order.
    */
   EdgeItem(int cl, int pos, Edge e){
      super(pos, cl);
      this.edge = e;
   }
   
   Edge getEdge(){
      return edge;
   }
   
   double getPosition(){
      return this.position;
   }
   
   /**
    * Expects parent to be set and its angle computed first. The chain below must end at an item
    * with non-zero weight, or first() runs past the end.
    */
   public void computePosition(RadialLayer[] cells){
      double d1 = cells[layerIndex].getRadius();
      double d2 = parent.getAngle();
      double w1 = cells[parent.layerIndex].getRadius();
      RadialItem item = this;
      // follow the chain of items until one with a non-zero weight is reached
      do{
         if(item.children != null)
            item = (RadialItem)item.children.first();
         else
            item = (RadialItem)item.successors.first();
      }while (item.weight == 0);
      // interpolate the angle between the parent and the reached item by the layer radii
      double b2 = item.getAngle();
      double w2 = cells[item.layerIndex].getRadius();
      // Linear interpolation by radius: with parent radius 100, target radius 300 and this layer
      // at 200, the angle moves halfway from the parent's angle toward the target's angle, in the
      // direction chosen by Angles.direction.
      double dd = d2 + (d1 - w1) / (w2 - w1) * RadialLayouter.Angles.distance(d2, b2, RadialLayouter.Angles.direction(d2, b2));
      position = RadialLayouter.Angles.normalize(dd);
   }
}
