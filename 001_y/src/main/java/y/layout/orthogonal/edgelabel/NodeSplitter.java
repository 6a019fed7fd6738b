/*
 * Contract for a component that is given planar information, an edge-direction map and an integer
 * mode, then run and reset; NODE_FACES is a lookup key string.
 */
package y.layout.orthogonal.edgelabel;

import y.layout.planar.PlanarInformation;

public interface NodeSplitter {

    void run();

    void setPlanarInformation(PlanarInformation p);
    void setRouter(EdgeDirectionMap router);    
    
    void setMode(int mode);
    
    void reset();
    
    PlanarInformation getPlanarInformation();
    
    String NODE_FACES = "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";
}
