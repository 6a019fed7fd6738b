/*
 * Exercises a graph library's GML label parsing, GraphML reading and writing, option editors with
 * constraints, two layout stage modules and group node painting, printing what each step yields to
 * standard output. run creates a fresh temporary directory in the static field dir before any
 * step, because gml writes its icon file there and options builds a file path from it. The steps
 * then run in a fixed order, and run disposes the frames collected by show at the end. Windows
 * open only when the environment has a display: show returns null when headless and capture then
 * does nothing, so the same run works either way.
 */
package examples;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.io.gml.LabelGraphicsParser;
import y.io.graphml.input.AbstractInputHandler;
import y.io.graphml.input.GraphMLParseContext;
import y.io.graphml.input.GraphMLParseException;
import y.io.graphml.input.GraphMLParser;
import y.io.graphml.input.ParseEvent;
import y.io.graphml.input.ParseEventListener;
import y.io.graphml.layout.AbstractEdgeLayoutSerializer;
import y.io.graphml.layout.AbstractNodeLayoutSerializer;
import y.io.graphml.layout.EdgeLayoutInputHandler;
import y.io.graphml.output.GraphMLWriter;
import y.layout.NodeLayout;
import y.module.CurveRoutingStageModule;
import y.module.EdgeBundlingStageModule;
import y.module.LayoutModule;
import y.option.ConstraintManager;
import y.option.EditorPane;
import y.option.ItemEditor;
import y.option.OptionHandler;
import y.option.RouteRequestGroup;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.hierarchy.GenericGroupNodeRealizer;
import y.view.hierarchy.GroupNodePainter;
import y.view.hierarchy.HierarchyManager;

/**
 * The reading, option-editor, layout-module and group-painting parts of 001_y, as an application
 * would use them; windows are shown (and captured to PNG) when a display is there.
 */
public class Part001Views {
  /**
   * Namespace URI shared by the markup that doc and node emit and by every layout serializer
   * registered for reading and writing, so the y: elements in the documents match those handlers.
   */
  static final String YNS = "http://www.yworks.com/xml/graphml";
  /**
   * Evaluated once when the class loads; show and capture test it to decide whether any window is
   * created.
   */
  static final boolean WINDOWS = !GraphicsEnvironment.isHeadless();
  /**
   * Assigned by run before any step; gml and options read it, so calling either before run would
   * hit a null directory.
   */
  static File dir;
  /**
   * Every frame opened by show is kept here so that run can dispose all of them together at the
   * end.
   */
  static final java.util.List<JFrame> frames = new java.util.ArrayList<>();

  public static void main(String[] args) throws Exception {
    run();
    // System.exit ends the JVM even if frames or AWT threads started by the steps would otherwise
    // keep it alive.
    System.exit(0);
  }

  public static void run() throws Exception {
    dir = Files.createTempDirectory("part001views").toFile();
    gml();
    graphml();
    options();
    modules();
    groups();
    for (JFrame frame : frames) frame.dispose();
  }

  static void gml() throws Exception {
    System.out.println("== GML label graphics");
    // A blank 10x8 ARGB image is written as icon.png into dir, so the label attribute "icon" below
    // names a file that exists.
    BufferedImage png = new BufferedImage(10, 8, BufferedImage.TYPE_INT_ARGB);
    ImageIO.write(png, "png", new File(dir, "icon.png"));
    Graph2D g = new Graph2D();
    // The graph URL is the temporary directory, the base against which a relative name such as
    // "icon.png" can be resolved.
    g.setURL(dir.toURI().toURL());
    Node v = g.createNode(), w = g.createNode();
    g.getRealizer(v).setSize(80, 40);
    g.getRealizer(w).setLocation(200, 0);
    Edge e = g.createEdge(v, w);
    LabelGraphicsParser parser = new LabelGraphicsParser();
    // Each row alternates attribute names and values, which map turns into a map. The fourth row
    // pairs user data "abc" with class Integer, text that is not a number, so its printed user
    // data shows how the parser handles that mismatch.
    Object[][] labels = {
        {"text", "north", "anchor", "n", "fill", "#FF0000", "fontSize", 14, "fontStyle", "bold"},
        {"text", "corner", "anchor", "tl", "icon", "icon.png", "alignment", "left"},
        {"text", "free", "x", 100.0, "y", 50.0, "model", "free"},
        {"text", "bad data", "userdata", "abc", "userdataclass", "Integer"}};
    for (Object[] attributes : labels) {
      NodeLabel label = new NodeLabel();
      // The label is attached to node v before its values are committed, so the parser writes into
      // a label that already belongs to a realizer.
      g.getRealizer(v).addLabel(label);
      // resetItem runs before each row, so attributes set for one label do not carry over to the
      // next label handled by the same parser.
      parser.resetItem();
      parser.setAttributes(map(attributes));
      parser.commitValues(label);
      System.out.println("node label '" + label.getText() + "': model " + label.getModel() + ", position " + label.getPosition()
          + ", box " + label.getBox() + ", background " + label.getBackgroundColor() + ", icon " + (label.getIcon() == null ? "none" : label.getIcon().getIconWidth() + "x" + label.getIcon().getIconHeight()) + ", user data " + label.getUserData());
    }
    // Edge label rows: the first names a model and a position, and the second gives only x and y
    // coordinates.
    Object[][] edgeLabels = {{"text", "head", "model", "six_pos", "position", "head"}, {"text", "near", "x", 20.0, "y", 10.0}};
    for (Object[] attributes : edgeLabels) {
      EdgeLabel label = new EdgeLabel();
      g.getRealizer(e).addLabel(label);
      parser.resetItem();
      parser.setAttributes(map(attributes));
      parser.commitValues(label);
      System.out.println("edge label '" + label.getText() + "': model " + label.getModel() + ", position " + label.getPosition() + ", box " + label.getBox());
    }
  }

  /**
   * Builds a raw map from alternating key and value entries. For example,
   * {"text","north","anchor","n"} gives text→north and anchor→n. An odd-length array throws
   * ArrayIndexOutOfBoundsException when it reads the value for the last key, and a repeated key
   * keeps its later value.
   */
  static Map map(Object[] pairs) {
    Map m = new HashMap();
    for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
    return m;
  }

  /**
   * Builds a GraphML parser with node and edge layout handlers. events is a two-slot array that
   * the listener increments, index 0 per parsed node and index 1 per parsed edge, so the caller
   * can read the counts after parse returns.
   */
  static GraphMLParser parser(int[] events) {
    GraphMLParser parser = new GraphMLParser();
    // Accepts only keys whose yfiles.type attribute is nodegraphics. Its data is parsed by
    // deserializing the first element child as a NodeLayout, and a data element with no element
    // child yields null.
    parser.addInputHandler(new AbstractInputHandler(y.io.graphml.input.ParsePrecedence.AFTER_OWNER) {
      public boolean acceptKey(org.w3c.dom.Element key) { return "nodegraphics".equals(key.getAttribute("yfiles.type")); }
      protected Object parseDataCore(GraphMLParseContext context, org.w3c.dom.Node data) throws GraphMLParseException {
        for (org.w3c.dom.Node c = data.getFirstChild(); c != null; c = c.getNextSibling())
          if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) return context.deserialize(context, c, NodeLayout.class);
        return null;
      }
      // setValue and applyDefault are empty, so this handler stores no value of its own and sets
      // nothing for nodes that lack the data.
      protected void setValue(GraphMLParseContext context, Object item, Object value) { }
      public void applyDefault(GraphMLParseContext context) { }
    });
    parser.addInputHandler(new EdgeLayoutInputHandler());
    // The deserializers match y:ShapeNode and y:PolyLineEdge elements in the YNS namespace, the
    // element names that node and graphml emit.
    parser.addDeserializationHandler(new AbstractNodeLayoutSerializer() {
      public String getName() { return "ShapeNode"; }
      public String getNamespaceURI() { return YNS; }
      public String getNamespacePrefix() { return "y"; }
    });
    parser.addDeserializationHandler(new AbstractEdgeLayoutSerializer() {
      public String getName() { return "PolyLineEdge"; }
      public String getNamespaceURI() { return YNS; }
      public String getNamespacePrefix() { return "y"; }
    });
    // The listener is a dynamic proxy, so every ParseEventListener method reaches this one
    // handler. It counts only the calls named onNodeParsed and onEdgeParsed and returns null for
    // all calls.
    parser.getParseEventHandler().addParseEventListener((ParseEventListener) java.lang.reflect.Proxy.newProxyInstance(
        Part001Views.class.getClassLoader(), new Class[]{ParseEventListener.class}, (proxy, m, a) -> {
          if (m.getName().equals("onNodeParsed")) events[0]++;
          if (m.getName().equals("onEdgeParsed")) events[1]++;
          return null;
        }));
    return parser;
  }

  /**
   * Wraps node and edge markup in a GraphML document that declares key d0 for node graphics and d1
   * for edge graphics, with a single graph of id G.
   */
  static String doc(String nodes, String edges) {
    return "<graphml xmlns='http://graphml.graphdrawing.org/xmlns' xmlns:y='" + YNS + "'>"
        + "<key id='d0' for='node' yfiles.type='nodegraphics'/><key id='d1' for='edge' yfiles.type='edgegraphics'/>"
        + "<graph id='G'>" + nodes + edges + "</graph></graphml>";
  }

  /**
   * A node whose d0 data is a ShapeNode geometry of fixed size 40x30 at the given x and y.
   */
  static String node(String id, int x, int y) {
    return "<node id='" + id + "'><data key='d0'><y:ShapeNode><y:Geometry x='" + x + "' y='" + y + "' width='40' height='30'/></y:ShapeNode></data></node>";
  }

  static void graphml() throws Exception {
    System.out.println("== GraphML node and edge layouts");
    // Three cases. The first has two nodes and an edge path with one point. The second has three
    // nodes, where e1 has no layout data and e2 has a path with no points. The third has an edge
    // whose target id, missing, is declared by no node.
    String[] docs = {
        doc(node("n0", 0, 0) + node("n1", 150, 100),
            "<edge id='e0' source='n0' target='n1'><data key='d1'><y:PolyLineEdge><y:Path sx='0' sy='15' tx='0' ty='-15'><y:Point x='20' y='115'/></y:Path></y:PolyLineEdge></data></edge>"),
        doc(node("a", 0, 0) + node("b", 100, 0) + node("c", 50, 80),
            "<edge id='e1' source='a' target='b'/><edge id='e2' source='b' target='c'><data key='d1'><y:PolyLineEdge><y:Path sx='0' sy='0' tx='0' ty='0'/></y:PolyLineEdge></data></edge>"),
        doc(node("x", 0, 0), "<edge id='e3' source='x' target='missing'/>")};
    for (String d : docs) {
      // A new counter array and a new parser are made for each document, so counts do not
      // accumulate from one document to the next.
      int[] events = new int[2];
      Graph2D g = new Graph2D();
      try {
        parser(events).parse(new ByteArrayInputStream(d.getBytes("UTF-8")), g);
      } catch (GraphMLParseException ex) {
        System.out.println("rejected: " + ex.getMessage());
        continue;
      }
      System.out.println("read " + events[0] + " nodes, " + events[1] + " edges");
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) System.out.println("  edge path " + g.getPath(ec.edge()).toList());
      // The writer gets serializers with the same names and namespace as the parser's
      // deserializers, so the layouts it writes use the elements that were read.
      GraphMLWriter writer = new GraphMLWriter();
      writer.addSerializationHandler(new AbstractNodeLayoutSerializer() {
        public String getName() { return "ShapeNode"; }
        public String getNamespaceURI() { return YNS; }
        public String getNamespacePrefix() { return "y"; }
      });
      writer.addSerializationHandler(new AbstractEdgeLayoutSerializer() {
        public String getName() { return "PolyLineEdge"; }
        public String getNamespaceURI() { return YNS; }
        public String getNamespacePrefix() { return "y"; }
      });
      String out = writer.write(g);
      // Removes whitespace around line breaks and drops everything before "<graph ", so the print
      // starts at the graph element. substring(0, 260) throws StringIndexOutOfBoundsException if
      // less than 260 characters remain.
      System.out.println("  written: " + out.replaceAll("\\s*\n\\s*", "").replaceAll(".*<graph ", "<graph ").substring(0, 260) + "...");
    }
  }

  static void options() throws Exception {
    System.out.println("== option editors and constraints");
    // Four items are added in the order compress, level, copies, target file, and the getEditor
    // indexes 0, 1 and 2 below depend on that order.
    OptionHandler oh = new OptionHandler("export");
    oh.addBool("compress", false);
    oh.addString("level", "9");
    oh.addInt("copies", 1);
    oh.addFile("target file", new File(dir, "out.graphml").getPath());
    ConstraintManager cm = new ConstraintManager(oh);
    // level is enabled only while compress equals Boolean.TRUE. The prints before and after typing
    // "true" into the compress field show whether the constraint follows the editor's value.
    cm.setEnabledOnValueEquals("compress", Boolean.TRUE, "level");
    EditorPane pane = new EditorPane(oh);
    ItemEditor compress = (ItemEditor) pane.getEditor(0), level = (ItemEditor) pane.getEditor(1), copies = (ItemEditor) pane.getEditor(2);
    System.out.println("compress=" + compress.getValue() + " -> level enabled " + level.isEnabled());
    field(compress).setText("true");
    System.out.println("compress=" + compress.getValue() + " -> level enabled " + level.isEnabled());
    // "3" is typed and then "three", so the next print shows which value the copies editor holds
    // after a non-numeric entry.
    field(copies).setText("3");
    field(copies).setText("three");
    System.out.println("copies typed 'three' (not a number): editor keeps " + copies.getValue());
    JFrame frame = show("Options", pane.getComponent());
    // The item values are read before the key press, to compare with the values printed after
    // Ctrl+Enter.
    System.out.println("before submit: item compress=" + oh.get("compress") + ", copies=" + oh.get("copies"));
    JTextField f = field(compress);
    // A synthesized Ctrl+Enter press is handed straight to each key listener of the compress field
    // rather than posted to the event queue, so it is handled at once on this thread.
    KeyEvent ctrlEnter = new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_MASK, KeyEvent.VK_ENTER, '\n');
    for (java.awt.event.KeyListener l : f.getKeyListeners()) l.keyPressed(ctrlEnter);
    System.out.println("after Ctrl+Enter: item compress=" + oh.get("compress") + ", copies=" + oh.get("copies"));
    field(compress).setText("false");
    System.out.println("compress=" + compress.getValue() + " -> level enabled " + level.isEnabled());
    capture(frame, "options");
    // Each button that the group creates reports to this listener when clicked, and the print
    // shows the event's new value for the level and copies items.
    RouteRequestGroup group = new RouteRequestGroup("actions", (PropertyChangeEvent ev) -> System.out.println("request routed for " + ev.getNewValue()));
    JButton b1 = group.createButton(oh.getItem("level")), b2 = group.createButton(oh.getItem("copies"));
    b1.doClick();
    b2.doClick();
  }

  /**
   * Expects an item editor's component to be a JPanel whose first child is a JTextField; any other
   * layout throws ClassCastException.
   */
  static JTextField field(Object editor) {
    return (JTextField) ((JPanel) ((ItemEditor) editor).getComponent()).getComponent(0);
  }

  /**
   * Builds n nodes in two columns: even i at x 0, odd i at x 300, row y 60*(i/2), labelled a, b, c
   * and so on. Edges join the pairs (0,1), (2,3) and so on, plus one from the first node to the
   * last. For n=6 that is a-b, c-d, e-f and a-f. Each edge gets one bend at x 150, 50 below its
   * source centre, so a-f bends at (150, 50).
   */
  static Graph2D sample(int n) {
    Graph2D g = new Graph2D();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.getRealizer(v[i]).setCenter(i % 2 == 0 ? 0 : 300, 60 * (i / 2));
      g.getRealizer(v[i]).setLabelText("" + (char) ('a' + i));
    }
    for (int i = 0; i + 1 < n; i += 2) g.createEdge(v[i], v[i + 1]);
    g.createEdge(v[0], v[n - 1]);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) g.getLayout(ec.edge()).addPoint(150, g.getCenterY(ec.edge().source()) + 50);
    return g;
  }

  static void modules() throws Exception {
    System.out.println("== layout modules");
    // Each module runs once per scope value, and the third value, NO_SUCH_SCOPE, matches neither
    // of the other two. A RuntimeException from start is printed and the loop moves to the next
    // scope.
    LayoutModule[] modules = {new CurveRoutingStageModule(), new EdgeBundlingStageModule()};
    for (LayoutModule module : modules) {
      String[] scopes = {"SCOPE_ALL_EDGES", "SCOPE_SELECTED_EDGES", "NO_SUCH_SCOPE"};
      for (String scope : scopes) {
        // A fresh sample is built for each run, so bends added by one module or scope do not feed
        // the next. The first two edges are selected so that SCOPE_SELECTED_EDGES has edges to act
        // on.
        Graph2D g = sample(6);
        g.setSelected(g.getEdgeArray()[0], true);
        g.setSelected(g.getEdgeArray()[1], true);
        module.getOptionHandler().set("SCOPE", scope);
        try {
          module.start(g);
        } catch (RuntimeException ex) {
          System.out.println(module.getModuleName() + " " + scope + ": failed " + ex);
          continue;
        }
        StringBuilder sb = new StringBuilder();
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) sb.append(g.getLayout(ec.edge()).pointCount()).append(' ');
        // Prints the bend count of each edge in edge order, and whether a data provider is still
        // registered on the graph under the edge-bundling key after the module finished.
        System.out.println(module.getModuleName() + " " + scope + ": bends per edge " + sb + "; data providers left " + (g.getDataProvider("y.layout.EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY") != null));
        // Only the all-edges result is shown and captured, once per module.
        if (scope.equals("SCOPE_ALL_EDGES")) capture(show(module.getModuleName(), new Graph2DView(g)), module.getModuleName());
      }
    }
  }

  static void groups() throws Exception {
    System.out.println("== group node painting");
    Graph2D g = new Graph2D();
    // The HierarchyManager is created on g before any node exists and is then used to make each
    // child a member of its group.
    HierarchyManager hm = new HierarchyManager(g);
    Node[] groups = new Node[2];
    for (int k = 0; k < 2; k++) {
      groups[k] = g.createNode();
      GroupNodePainter painter = new GroupNodePainter();
      // Only the second group's painter has inner graph display enabled, so the two groups differ
      // in that setting alone.
      painter.setInnerGraphDisplayEnabled(k == 1);
      GenericGroupNodeRealizer r = new GenericGroupNodeRealizer(painter);
      r.setFillColor(new Color(230, 230, 250));
      r.setLocation(200 * k, 0);
      r.setSize(160, 120);
      r.setLabelText("group " + k);
      g.setRealizer(groups[k], r);
      // Two children per group are centred at x 200k+50 and 200k+110 and y 70, inside the group
      // bounds x 200k..200k+160 and y 0..120.
      for (int i = 0; i < 2; i++) {
        Node c = g.createNode();
        g.getRealizer(c).setCenter(200 * k + 50 + 60 * i, 70);
        hm.setParentNode(c, groups[k]);
      }
      // The last two entries of the node array are taken to be the two children just created, and
      // an edge joins them.
      Node[] all = g.getNodeArray();
      g.createEdge(all[all.length - 1], all[all.length - 2]);
    }
    Graph2DView view = new Graph2DView(g);
    JFrame frame = show("Groups", view);
    capture(frame, "groups-open");
    // Points passed to view.click in order: near group 0's top-left corner, between group 0's
    // children, near group 1's corner at x 208, and group 0's corner again. After each click the
    // print shows whether it was taken, the node count and both group states.
    double[][] clicks = {{8, 8}, {80, 90}, {208, 8}, {8, 8}};
    for (double[] c : clicks) {
      boolean taken = view.click(c[0], c[1]);
      System.out.println("click at (" + c[0] + "," + c[1] + "): " + (taken ? "toggled" : "no change") + "; nodes " + g.nodeCount()
          + ", group 0 " + state(hm, groups[0]) + ", group 1 " + state(hm, groups[1]));
    }
    capture(frame, "groups-toggled");
  }

  /**
   * The folder test comes first, so a closed group reports "closed" and not "open"; a node that is
   * neither a folder nor a group reports "plain".
   */
  static String state(HierarchyManager hm, Node v) {
    return hm.isFolderNode(v) ? "closed" : hm.isGroupNode(v) ? "open" : "plain";
  }

  /**
   * Returns null when headless; otherwise it opens a visible 480x320 frame and records it in
   * frames for run to dispose.
   */
  static JFrame show(String title, JComponent content) {
    if (!WINDOWS) return null;
    JFrame frame = new JFrame(title);
    frame.setContentPane(content);
    frame.setSize(480, 320);
    frame.setVisible(true);
    frames.add(frame);
    return frame;
  }

  static void capture(JFrame frame, String name) throws Exception {
    if (frame == null) return;
    // Waits until the event queue has processed everything posted before it, so the frame has been
    // laid out before its content is painted into the image.
    javax.swing.SwingUtilities.invokeAndWait(() -> { });
    // The image has the size of the whole frame, but only the content pane paints into it, so any
    // area outside the content pane stays unpainted.
    BufferedImage img = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
    frame.getContentPane().paint(img.getGraphics());
    // The file goes to java.io.tmpdir, not dir, under the fixed name part001views-<name>.png, so a
    // later run overwrites the same files.
    File f = new File(System.getProperty("java.io.tmpdir"), "part001views-" + name + ".png");
    ImageIO.write(img, "png", f);
    System.out.println("window '" + frame.getTitle() + "' captured to " + f);
  }
}
