/*
 * Applies the parsed GML graphics attributes of one label to a YLabel. Static maps turn keyword
 * strings for node label models, node anchors, edge label models and positions into byte codes.
 * Static decoders do the same for font style, alignment, text positions and auto-size policy. A
 * caller fills the inherited attributes map with setAttributes, or starts a fresh one with
 * resetItem, and then calls commitValues. That method reads each key through the inherited getters
 * and then takes a separate branch for node labels and edge labels to set the model and position.
 */
package y.io.gml;

import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import y.io.GMLIOHandler;
import y.util.D;
import y.util.ObjectStringConversion;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.YLabel;

/**
 * The only state kept between calls is the inherited attributes map, so each label needs its own
 * map or a resetItem before it is filled.
 */
public class LabelGraphicsParser extends ItemParser {

  //Helper variables for parsing label attributes
  public static final Map nodeLabelModelMap = new HashMap(11);
  /**
   * Anchor keywords for places outside the node; consulted only when the anchor is not found in
   * internalNodeLabelPosMap.
   */
  public final static Map externalNodeLabelPosMap;
  /**
   * Anchor keywords for places inside the node; checked first, and a match always forces model
   * code 1, the same code nodeLabelModelMap gives for "internal".
   */
  public final static Map internalNodeLabelPosMap;

  /**
   * Keywords of the edge "model" attribute mapped to the byte model codes passed to setModel.
   */
  public static final Map edgeLabelModelMap;
  /**
   * Keywords of the edge "position" attribute mapped to the byte codes passed to setPosition.
   */
  public static final Map edgeLabelPosMap;
  /**
   * Side variants combine a base value with a side value, for example "target_left" 66 = 2 + 64
   * and "target_right" -126 = 2 + (-128).
   */
  public static final Map edgeLabelPrefMap;

  static  {
    nodeLabelModelMap.put("free",          new Byte((byte) 4));
    nodeLabelModelMap.put("sides",         new Byte((byte) 3));
    nodeLabelModelMap.put("corners",       new Byte((byte) 0));
    nodeLabelModelMap.put("eight_pos",     new Byte((byte) 5));
    nodeLabelModelMap.put("sandwich",      new Byte((byte) 2));
    nodeLabelModelMap.put("internal",      new Byte((byte) 1));
    nodeLabelModelMap.put("edge_opposite", new Byte((byte) 6));

    externalNodeLabelPosMap = new HashMap(11);
    externalNodeLabelPosMap.put("n",  new Byte((byte) 108));
    externalNodeLabelPosMap.put("nw", new Byte((byte) 104));
    externalNodeLabelPosMap.put("ne", new Byte((byte) 105));
    externalNodeLabelPosMap.put("w",  new Byte((byte) 111));
    externalNodeLabelPosMap.put("e",  new Byte((byte) 110));
    externalNodeLabelPosMap.put("sw", new Byte((byte) 107));
    externalNodeLabelPosMap.put("s",  new Byte((byte) 109));
    externalNodeLabelPosMap.put("se", new Byte((byte) 106));

    internalNodeLabelPosMap = new HashMap(11);
    internalNodeLabelPosMap.put("c",  new Byte((byte) 100));
    internalNodeLabelPosMap.put("t",  new Byte((byte) 102));
    internalNodeLabelPosMap.put("tl", new Byte((byte) 117));
    internalNodeLabelPosMap.put("tr", new Byte((byte) 118));
    internalNodeLabelPosMap.put("r",  new Byte((byte) 116));
    internalNodeLabelPosMap.put("l",  new Byte((byte) 115));
    internalNodeLabelPosMap.put("bl", new Byte((byte) 119));
    internalNodeLabelPosMap.put("b",  new Byte((byte) 101));
    internalNodeLabelPosMap.put("br", new Byte((byte) 120));

    edgeLabelModelMap = new HashMap(23);
    edgeLabelModelMap.put("centered",        new Byte((byte) 1));
    edgeLabelModelMap.put("center_slider",   new Byte((byte) 5));
    edgeLabelModelMap.put("side_slider",     new Byte((byte) 6));
    edgeLabelModelMap.put("free",            new Byte((byte) 4));
    edgeLabelModelMap.put("two_pos",         new Byte((byte) 0));
    edgeLabelModelMap.put("three_center",    new Byte((byte) 3));
    edgeLabelModelMap.put("six_pos",         new Byte((byte) 2));

    edgeLabelPosMap = new HashMap(23);
    edgeLabelPosMap.put("center",        new Byte((byte) 12));
    edgeLabelPosMap.put("tcentr",        new Byte((byte) 18));
    edgeLabelPosMap.put("scentr",        new Byte((byte) 17));
    edgeLabelPosMap.put("anywhere",      new Byte((byte) 99));
    edgeLabelPosMap.put("stail",         new Byte((byte) 15));
    edgeLabelPosMap.put("ttail",         new Byte((byte) 16));
    edgeLabelPosMap.put("tail",          new Byte((byte) 11));
    edgeLabelPosMap.put("shead",         new Byte((byte) 13));
    edgeLabelPosMap.put("thead",         new Byte((byte) 14));
    edgeLabelPosMap.put("head",          new Byte((byte) 10));

    edgeLabelPrefMap = new HashMap(20);

    edgeLabelPrefMap.put("target",           new Byte((byte) 2));
    edgeLabelPrefMap.put("target_right",     new Byte((byte) -126));
    edgeLabelPrefMap.put("target_left",      new Byte((byte) 66));
    edgeLabelPrefMap.put("target_on_edge",   new Byte((byte) 34));

    edgeLabelPrefMap.put("source",           new Byte((byte) 1));
    edgeLabelPrefMap.put("source_right",     new Byte((byte) -127));
    edgeLabelPrefMap.put("source_left",      new Byte((byte) 65));
    edgeLabelPrefMap.put("source_on_edge",   new Byte((byte) 33));

    edgeLabelPrefMap.put("center",           new Byte((byte) 4));
    edgeLabelPrefMap.put("center_right",     new Byte((byte) -124));
    edgeLabelPrefMap.put("center_left",      new Byte((byte) 68));
    edgeLabelPrefMap.put("center_on_edge",   new Byte((byte) 36));

    edgeLabelPrefMap.put("anywhere",         new Byte((byte) 0));
    edgeLabelPrefMap.put("left",             new Byte((byte) 64));
    edgeLabelPrefMap.put("right",            new Byte((byte) -128));
    edgeLabelPrefMap.put("on_edge",          new Byte((byte) 32));
  }

  /**
   * Keeps the caller's map by reference without copying it, so later changes to that map are seen
   * by commitValues.
   */
  public void setAttributes(Map attributes) {
    this.attributes = attributes;
  }

  /**
   * A fresh map keeps keys from the previous label from leaking into the next commitValues call.
   */
  public void resetItem() {
    attributes = new HashMap(23);
  }

  public void commitValues(YLabel label)
  {
    //basic label parameters
    String text = getString("text");
    // An empty string counts as an absent attribute, so the label keeps its current value for that
    // property.
    if (!"".equals(text))
      label.setText(text);

    String config = getString("configuration");
    if (!"".equals(config))
      label.setConfiguration(config);

    String fill = getString("fill");
    if (!"".equals(fill))
      label.setBackgroundColor(GMLIOHandler.decodeColor(fill));

    String color = getString("color");
    if (!"".equals(color))
      label.setTextColor(GMLIOHandler.decodeColor(color));

    String outline = getString("outline");
    if (!"".equals(outline))
      label.setLineColor(GMLIOHandler.decodeColor(outline));

    String fontSize = getString("fontSize");
    // The string is read only to test for presence; the numeric value comes from getInt.
    if (!"".equals(fontSize))
      label.setFontSize(getInt("fontSize"));

    String fontStyle = getString("fontStyle");
    if (!"".equals(fontStyle))
      label.setFontStyle(decodeFontStyle(fontStyle));

    String fontName = getString("fontName");
    if (!"".equals(fontName))
      label.setFontName(fontName);

    String align = getString("alignment");
    if (!"".equals(align))
      label.setAlignment(decodeAlignment(align));


    String rotationAngle = getString("rotationAngle");
    if (!"".equals(rotationAngle))
      label.setRotationAngle(getDouble("rotationAngle"));

    String visible = getString("visible");
    if (!"".equals(visible))
      label.setVisible(getBoolean("visible"));

    // parse the icon string
    String icon = getString("icon");
    if (!"".equals(icon)) {
      Graph2D graph = null;
      if (label instanceof NodeLabel) {
        graph = (Graph2D) ((NodeLabel)label).getNode().getGraph();
      } else if (label instanceof EdgeLabel) {
        graph = (Graph2D) ((EdgeLabel)label).getEdge().getGraph();
      }
      // The graph's URL is the base against which a relative icon name is resolved.
      URL url = graph.getURL();
      URL iconUrl = resolveUrl(icon, url);
      // If the string resolves neither as an absolute URL nor against the base, no icon is set.
      if (iconUrl != null) {
        Icon iconToSet = new ImageIcon(iconUrl);
        label.setIcon(iconToSet);
      }
    }

    String horizontalTextPosition = getString("horizontalTextPosition");
    if (!"".equals(horizontalTextPosition))
      label.setHorizontalTextPosition(decodeHorizontalTextPosition(horizontalTextPosition));

    String verticalTextPosition = getString("verticalTextPosition");
    if (!"".equals(verticalTextPosition))
      label.setVerticalTextPosition(decodeVerticalTextPosition(verticalTextPosition));

    String iconTextGap = getString("iconTextGap");
    // The cast keeps only the low 8 bits, so a gap of 300 becomes 44.
    if ( !"".equals(iconTextGap) )
      label.setIconTextGap((byte) getInt("iconTextGap"));

    // Set on every call, not only when the key is present, unlike the other properties above.
    label.setUnderlinedTextEnabled(getBoolean("underlineText"));

    //userdata?
    if (attributes.containsKey("userdata") && attributes.containsKey("userdataclass")) {
      String userData = getString("userdata");
      String userDataClass = getString("userdataclass");
      try {
        // decodeType turns the stored type name into a class name, and ObjectStringConversion
        // builds the value from its string form.
        label.setUserData(ObjectStringConversion.getInstance().convertToObject(userData, Class.forName(decodeType(userDataClass))));
      } catch (Exception e) {
        // Conversion failures are only logged, and the label keeps its previous user data.
        D.bug("Could not parse userdata "+userData+" ["+userDataClass+"] "+e);
      } catch (LinkageError le) {
        // LinkageError is an Error, not an Exception, so a class that fails to load or initialise
        // needs this separate catch.
        D.bug("Could not parse userdata "+userData+" ["+userDataClass+"] "+le);
      }
    }

    if (attributes.containsKey("autoSizePolicy")) {
      String s = getString("autoSizePolicy");
      // Unknown policy strings decode to 0.
      byte b = decodeAutoSizePolicy(s);
      label.setAutoSizePolicy(b);
    }

    // set geometric size of content
    if (attributes.containsKey("contentWidth") && attributes.containsKey("contentHeight")) {
      // Both dimensions must be present; a single one is ignored.
      label.setContentSize(getDouble("contentWidth"), getDouble("contentHeight"));
    }


    //anchor, model etc
    String anchor = getString("anchor");
    //set model, anchor etc
    if (label instanceof NodeLabel) {
      NodeLabel nl = (NodeLabel) label;
      NodeRealizer nr = null;
      // HashMap.get returns null for an unknown or null anchor, which fails the instanceof test
      // and falls through to the next lookup.
      Object position = internalNodeLabelPosMap.get(anchor);
      if (position instanceof Byte) {
        label.setModel((byte) 1);
        label.setPosition(((Byte) position).byteValue());
      } else {
        //anchor is an external pos
        position = externalNodeLabelPosMap.get(anchor);
        if (position instanceof Byte) {
          //is the label model set?
          if (attributes.containsKey("model")) {
            // An unknown model keyword leaves the model unchanged, while the external position
            // below is still applied.
            String model = getString("model");
            Object labelModel = nodeLabelModelMap.get(model);
            if (labelModel instanceof Byte) {
              label.setModel(((Byte) labelModel).byteValue());
            }
          } else {
            //no model given, use the eight position model
            label.setModel((byte) 5);
          }
          // The position is set after the model, so it is interpreted under the model just chosen.
          label.setPosition(((Byte) position).byteValue());
        } else {
          // With no recognised anchor, the model comes only from the "model" keyword, and x/y may
          // override it below.
          if (attributes.containsKey("model")) {
            String model = getString("model");
            position = nodeLabelModelMap.get(model);
            if (position instanceof Byte) {
              label.setModel(((Byte) position).byteValue());
            }
          }

          // handle explicit offsets
          if (attributes.containsKey("x") && attributes.containsKey("y")) {
            // absolute offsets are possible only in FREE model
            label.setModel((byte) 4);
            // x and y are absolute, so the offset is measured from the realizer's corner: x=120
            // with a realizer x of 100 gives an offset of 20.
            nr = nl.getRealizer();
            if (nr != null) {
              double x = getDouble("x");
              double y = getDouble("y");
              nl.setOffset(x - nr.getX(), y - nr.getY());
            }
          }
        }
      }
      // Applied in every anchor branch, whenever the key is present.
      if (attributes.containsKey("borderDistance")) {
        double distance = getDouble("borderDistance");
        nl.setDistance(distance);
      }
    } else if (label instanceof EdgeLabel) {
      EdgeLabel el = (EdgeLabel) label;
      // Unknown model keywords leave the edge label's model unchanged.
      if (attributes.containsKey("model")) {
        String model = getString("model");
        Object position = edgeLabelModelMap.get(model);
        if (position instanceof Byte) {
          label.setModel(((Byte) position).byteValue());
        }
      }

      // A named position takes precedence: x and y are only used when no "position" key exists.
      if (attributes.containsKey("position")) {
        String position = getString("position");
        Object offset = edgeLabelPosMap.get(position);
        if (offset instanceof Byte) {
          label.setPosition(((Byte) offset).byteValue());
        }
      } else if (attributes.containsKey("x") && attributes.containsKey("y")) {
        // use the model parameter closest to the explicit coordinates
        double x = getDouble("x");
        double y = getDouble("y");
        // The label's current model picks the parameter nearest to the point, so the model set
        // above affects the result.
        Object param = el.getBestModelParameterForLocation(x,y);
        if (param != null) {
          el.setModelParameter(param);
        }
      }


    }
  }

  /**
   * returns the class name encoded by the given type string
   */
  protected String decodeType(String data) {
    // Protected so that a subclass can change how type names map to class names.
    return TypeNames.decode(data);
  }

  /**
   * Compared exactly and case-sensitively, so "Node_Size" falls through to 0 like any unknown
   * value.
   */
  public static byte decodeAutoSizePolicy(String s) {
    if (s.equals("node_size")) {
      return 3;
    } else if (s.equals("none")) {
      return 4;
    } else if (s.equals("node_width")) {
      return 1;
    } else if (s.equals("node_height")) {
      return 2;
    } else {
      return 0;
    }
  }

  /**
   * Provides a decoding for values of the 'fontStyle' graphics attribute. Does
   * not throw exceptions on wrong Strings, but decodes them as Font.PLAIN.
   */
  public static int decodeFontStyle(String s) {
    // "bolditalic" yields the bitwise OR of BOLD (1) and ITALIC (2), which is 3.
    if (s.equals("bolditalic")) {
      return Font.BOLD | Font.ITALIC;
    } else if (s.equals("bold")) {
      return Font.BOLD;
    } else if (s.equals("italic")) {
      return Font.ITALIC;
    } else {
      return Font.PLAIN;
    }
  }

  /**
   * Any other string, such as "center", decodes to 2.
   */
  public static byte decodeHorizontalTextPosition(String s) {
    if (s.equals("left")) {
      return 8;
    } else if (s.equals("right")) {
      return 16;
    } else if (s.equals("left_aligned")) {
      return 32;
    } else if (s.equals("right_aligned")) {
      return 64;
    }
    return 2;
  }

  /**
   * Every string other than "top" and "center", "bottom" included, decodes to 4.
   */
  public static byte decodeVerticalTextPosition(String s) {
    if (s.equals("top")) {
      return 1;
    } else if (s.equals("center")) {
      return 2;
    }
    return 4;
  }

  /**
   * Every string other than "left" and "right" decodes to 1.
   */
  public static byte decodeAlignment(String s) {
    if (s.equals("left")) {
      return 0;
    } else if (s.equals("right")) {
      return 2;
    }
    return 1;
  }

  /**
   * Tries the string as an absolute URL first; a string without a protocol throws, and it is then
   * resolved relative to documentBase. If documentBase is null, that second attempt also throws
   * for such a string, and null is returned.
   */
  URL resolveUrl(String url, URL documentBase) {
      try {
          return new URL(url);
      }
      catch (MalformedURLException mue) {
          try {
              return new URL(documentBase, url);
          }
          catch (MalformedURLException mue2) { }
      }
      return null;
  }

}
