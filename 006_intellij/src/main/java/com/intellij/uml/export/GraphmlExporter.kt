/*
 * Turns the builder's laid-out diagram into GraphML text with yFiles-style markup, so it can be
 * written out or opened in a web editor. The header declares data keys d0 to d19 and shared label
 * models under the resource keys 1, 2 and 3, which the node and edge writers refer to later. Each
 * node gets its geometry, its labels and style from a container-specific writer, and then its
 * ports. Each edge points to those ports by index. Ports are the absolute endpoints of a node's
 * edges, listed in the order the node's edge cursor returns them. Edge port ids are valid only
 * while that order and those coordinates stay the same. The header must come first and the footer
 * last, because the header opens the graph element and only the footer closes it.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import com.intellij.util.MathUtil
import java.awt.Dimension
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import kotlin.math.roundToInt

/**
 * This renderer is based on the yEd GraphML format.
 */
internal object GraphmlExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.GRAPHML) {

  /**
   * Writes the XML prolog, the key declarations and the shared label models, and leaves the graph
   * element open for nodes and edges. The ids matter: d0 is z-order, d4 labels, d5 geometry, d7
   * style, d11 to d13 edge labels, bends and style, and d16 the port location. Shared key 2 is the
   * composite label parameter used by icon labels, and key 3 is the smart edge label model used by
   * edge labels.
   */
  override fun Appendable.appendGraphHeader() = apply {
    appendLine("""<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<graphml xsi:schemaLocation="http://graphml.graphdrawing.org/xmlns http://www.yworks.com/xml/schema/graphml.html/2.0/ygraphml.xsd " 
         xmlns="http://graphml.graphdrawing.org/xmlns" 
         xmlns:demostyle2="http://www.yworks.com/yFilesHTML/demos/FlatDemoStyle/2.0" 
         xmlns:demostyle="http://www.yworks.com/yFilesHTML/demos/FlatDemoStyle/1.0" 
         xmlns:icon-style="http://www.yworks.com/yed-live/icon-style/1.0" 
         xmlns:bpmn="http://www.yworks.com/xml/yfiles-bpmn/2.0" 
         xmlns:demotablestyle="http://www.yworks.com/yFilesHTML/demos/FlatDemoTableStyle/1.0" 
         xmlns:uml="http://www.yworks.com/yFilesHTML/demos/UMLDemoStyle/1.0" 
         xmlns:GraphvizNodeStyle="http://www.yworks.com/yFilesHTML/graphviz-node-style/1.0" 
         xmlns:VuejsNodeStyle="http://www.yworks.com/demos/yfiles-vuejs-node-style/1.0" 
         xmlns:explorer-style="http://www.yworks.com/data-explorer/1.0" 
         xmlns:y="http://www.yworks.com/xml/yfiles-common/3.0" 
         xmlns:x="http://www.yworks.com/xml/yfiles-common/markup/3.0" 
         xmlns:sys="http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0" 
         xmlns:yjs="http://www.yworks.com/xml/yfiles-for-html/2.0/xaml" 
         xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  >
  <key id="d0"  for="node" attr.type="int"     attr.name="zOrder"                y:attr.uri="http://www.yworks.com/xml/yfiles-z-order/1.0/zOrder"/>
  <key id="d1"  for="node" attr.type="boolean" attr.name="Expanded"              y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/Expanded">
    <default>true</default>
  </key>
  <key id="d2"  for="node" attr.type="string"  attr.name="url"/>
  <key id="d3"  for="node" attr.type="string"  attr.name="description"/>
  <key id="d4"  for="node"                     attr.name="NodeLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeLabels"/>
  <key id="d5"  for="node"                     attr.name="NodeGeometry"          y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeGeometry"/>
  <key id="d6"  for="all"                      attr.name="UserTags"              y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/UserTags"/>
  <key id="d7"  for="node"                     attr.name="NodeStyle"             y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeStyle"/>
  <key id="d8"  for="node"                     attr.name="NodeViewState"         y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/NodeViewState"/>
  <key id="d9"  for="edge" attr.type="string"  attr.name="url"/>
  <key id="d10" for="edge" attr.type="string"  attr.name="description"/>
  <key id="d11" for="edge"                     attr.name="EdgeLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeLabels"/>
  <key id="d12" for="edge"                     attr.name="EdgeGeometry"          y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeGeometry"/>
  <key id="d13" for="edge"                     attr.name="EdgeStyle"             y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeStyle"/>
  <key id="d14" for="edge"                     attr.name="EdgeViewState"         y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/EdgeViewState"/>
  <key id="d15" for="port"                     attr.name="PortLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortLabels"/>
  <key id="d16" for="port"                     attr.name="PortLocationParameter" y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortLocationParameter">
    <default>
      <x:Static Member="y:FreeNodePortLocationModel.NodeCenterAnchored"/>
    </default>
  </key>
  <key id="d17" for="port" attr.name="PortStyle"     y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortStyle">
    <default>
      <x:Static Member="y:VoidPortStyle.Instance"/>
    </default>
  </key>
  <key id="d18" for="port" attr.name="PortViewState" y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/PortViewState"/>
  <key id="d19"            attr.name="SharedData"    y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/SharedData"/>
  
  <data key="d19">
    <y:SharedData>
      <y:InteriorLabelModel x:Key="1"/>
      <y:CompositeLabelModelParameter x:Key="2">
        <y:CompositeLabelModelParameter.Parameter>
          <y:InteriorLabelModelParameter Position="Center" Model="{y:GraphMLReference 1}"/>
        </y:CompositeLabelModelParameter.Parameter>
        <y:CompositeLabelModelParameter.Model>
          <y:CompositeLabelModel>
            <y:CompositeLabelModel.LabelModels>
              <y:ExteriorLabelModel Insets="5"/>
              <y:GraphMLReference ResourceKey="1"/>
              <y:FreeNodeLabelModel/>
            </y:CompositeLabelModel.LabelModels>
          </y:CompositeLabelModel>
        </y:CompositeLabelModelParameter.Model>
      </y:CompositeLabelModelParameter>
      <y:SmartEdgeLabelModel x:Key="3"/>
    </y:SharedData>
  </data>
  
  <graph id="G" edgedefault="directed">
    <data key="d6">
      <y:Json>{"version":"2.0.0","theme":{"name":"light","version":"1.0.0"},"bridge-style":"ARC_SCALED"}</y:Json>
    </data>""")
  }

  /**
   * Closes the graph and graphml elements that appendGraphHeader opened, so it must be the last
   * thing written.
   */
  override fun Appendable.appendGraphFooter() = apply {
    appendLine("""  </graph>
</graphml>""")
  }

  /**
   * X and Y are the realizer's top-left corner rounded to whole numbers. Width and height come
   * from adjustNodeDimension, so a tall node keeps its position and loses only height.
   */
  override fun Appendable.appendNodeLayout(node: DiagramNode<*>) = apply {
    val graph = builder.graph
    // The node must already have a graph node in the builder, or the !! throws
    // NullPointerException.
    val graphNode = builder.getNode(node)!!

    val nodeRealizer = graph.getRealizer(graphNode)

    val x = nodeRealizer.x
    val y = nodeRealizer.y
    val dimension = adjustNodeDimension(node)
    append("<y:RectD X=\"${x.roundToInt()}\" Y=\"${y.roundToInt()}\" Width=\"${dimension.width}\" Height=\"${dimension.height}\"/>")
  }

  /**
   * Keeps the width and scales only the height. Notes always keep factor 1.0. A height of 300
   * gives 0.75 × 300 = 225. A height of 200 gives 0.85 × 200 = 170. A height of exactly 140 fails
   * both tests and stays 140.
   */
  private fun adjustNodeDimension(node: DiagramNode<*>): Dimension {
    val graph = builder.graph
    val graphNode = builder.getNode(node)!!

    val nodeRealizer = graph.getRealizer(graphNode)

    // estimation formula when dealing with oversize nodes
    val factor =
      if (node is DiagramNoteNode) 1.0
      else if (nodeRealizer.height > 250) 0.75
      else if (nodeRealizer.height > 140) 0.85
      else 1.0

    return Dimension(nodeRealizer.width.roundToInt(), (nodeRealizer.height * factor).roundToInt())
  }

  /**
   * Emits one node element in fixed order: id, z-order 0, geometry (d5), then the caller's
   * container data (labels and style), then the ports. Ports come after all data entries.
   */
  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable) = apply {
    // appendNodeId writes into an Appendable, so buildString is used to capture the id as a String
    // for the template.
    val nodeId = buildString { appendNodeId(node) }
    append("""
      <node id="${nodeId}">
			  <data key="d0">0</data>
      """.trimIndent())
    append("<data key=\"d5\">").appendNodeLayout(node).append("</data>").appendLine()

    appendContainer()
    appendNodePorts(node)

    appendLine("""
</node>""")
  }

  /**
   * The note text has its HTML tags removed and goes inside CDATA, so it is not XML-escaped. It is
   * shown as one centred, word-wrapped label that stretches over the node, in the UML note style.
   */
  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer) = apply {
    val nodeText = noteContainer.noteNode.noteText
    val removedHtmlTags = nodeText.removeHtmlTags()
    append("""
			<data key="d4">
				<x:List>
					<y:Label LayoutParameter="{x:Static y:InteriorStretchLabelModel.Center}">
            <y:Label.Text><![CDATA[${removedHtmlTags}]]></y:Label.Text>
						<y:Label.Style>
							<yjs:DefaultLabelStyle verticalTextAlignment="CENTER" wrapping="WORD" textFill="BLACK">
								<yjs:DefaultLabelStyle.font>
									<yjs:Font fontSize="12" fontFamily="'Arial'"/>
								</yjs:DefaultLabelStyle.font>
							</yjs:DefaultLabelStyle>
						</y:Label.Style>
					</y:Label>
				</x:List>
			</data>
			<data key="d7">
				<uml:UMLNoteStyle fill="WHITE" stroke="BLACK"/>
			</data>
    """.trimIndent())
  }

  /**
   * The label text is whatever the component's string form is, put inside CDATA. Its placement
   * uses shared parameter key 2 from the header.
   */
  override fun Appendable.appendLabelWithIconLikeContainer(
    node: DiagramNode<*>,
    labelWithIconContainer: SimpleColoredComponent
  ) = apply {
    append("""
			<data key="d4">
				<x:List>
					<y:Label LayoutParameter="{y:GraphMLReference 2}">
						<y:Label.Text><![CDATA[$labelWithIconContainer]]></y:Label.Text>
						<y:Label.Style>
							<yjs:DefaultLabelStyle 
                 backgroundFill="White" 
                 horizontalTextAlignment="CENTER" 
                 backgroundStroke="White" 
                 font="'Arial'" 
                 autoFlip="false" 
                 textFill="Black" 
                 textSize="13"/>
						</y:Label.Style>
					</y:Label>
				</x:List>
			</data>
			<data key="d7">
				<yjs:ShapeNodeStyle stroke="Black" fill="White"/>
			</data>
    """.trimIndent())
  }

  /**
   * Builds a UML class model. Each node item is rendered with appendUmlNodeItem and XML-escaped.
   * An item containing "(" becomes an operation, and every other item becomes an attribute. For
   * example, "getName(): String" is an operation and "name: String" is an attribute. The
   * stereotype and fill colour come from the node's icon text.
   */
  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer) = apply {
    // The unchecked cast lets an element of any type be passed to appendUmlNodeItem.
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    val element = node.identifyingElement

    // filterNotNull drops null items, so they never produce an empty sys:String.
    val itemsList = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder).filterNotNull()

    val items = itemsList
      .map {
        buildString { appendUmlNodeItem(elementManager, element, it) }.escapeXmlEntities()
      }

    // Escaping runs before the split, but escaping does not change "(", so the method/field test
    // still works.
    val (methods, fields) = items.partition { it.contains("(") }
    val fieldItems = fields.joinToString("\n") { """<sys:String>$it</sys:String>""" }
    val methodItems = methods.joinToString("\n") { """<sys:String>$it</sys:String>""" }

    val attributes = """
        <uml:UMLClassModel.attributes>
          <x:Array Type="sys:Object">
            $fieldItems
          </x:Array>
        </uml:UMLClassModel.attributes>
      """.trimIndent()
    val operations = """
        <uml:UMLClassModel.operations>
          <x:Array Type="sys:Object">
            $methodItems
          </x:Array>
        </uml:UMLClassModel.operations>
      """.trimIndent()

    // A null title gives an empty className attribute.
    val name = node.presentableTitle?.toString().orEmpty().escapeXmlEntities()
    // Any "<<" and ">>" in the icon text are removed and the rest is wrapped again. For example,
    // "<<interface>>" becomes "<< interface >>", and a null icon text gives "". This value is used
    // only to choose the stereotype and is not written itself.
    val superName =
      node.iconAsText?.toString()?.let { "<< ${it.replace("<<", "").replace(">>", "")} >>" }
        .orEmpty()

    // The test ignores case, and "abstract" is checked first, so text that contains both words
    // counts as abstract.
    val type = when {
      superName.contains("abstract", true) -> "abstract"
      superName.contains("interface", true) -> "interface"
      else -> ""
    }
    val color = when {
      type == "abstract" -> {
        """#FF5722"""
      }

      type == "interface" -> {
        """#4CAF50"""
      }

      else -> {
        """#FF607D8B"""
      }
    }

    // The stereotype attribute gets the detected type, or an empty string. Both compartments are
    // written open, and the constraint is always empty.
    append(
      """
      <data key="d7">
        <uml:UMLNodeStyle fill="${color}" highlightFill="#FFA3F1BB">
          <uml:UMLNodeStyle.model>
            <uml:UMLClassModel stereotype="$type" constraint="" className="$name" attributesOpen="true" operationsOpen="true">
              $attributes
              $operations
            </uml:UMLClassModel>
          </uml:UMLNodeStyle.model>
        </uml:UMLNodeStyle>
      </data>
    """.trimIndent()
    )
  }

  /**
   * Each realizer point becomes one Bend, in x:List, with raw unrounded doubles as "x,y". For
   * example, point (12.5, 40.0) gives Location="12.5,40.0". With no points the result is
   * "<x:List></x:List>".
   */
  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>) = apply {
    val graph = builder.graph
    val graphEdge = builder.getEdge(edge)!!

    val edgeRealizer = graph.getRealizer(graphEdge)
    val list = (0..<edgeRealizer.pointCount()).joinToString("\n", "<x:List>", "</x:List>") {
      edgeRealizer.getPoint(it).let { "<y:Bend Location=\"${it.x},${it.y}\"/>" }
    }
    append(list)
  }

  /**
   * Collects every piece of the edge as a String first and then fills one template. Source and
   * target ports are found by matching the absolute endpoint coordinates against the port list of
   * each end node. Arrows share the stroke colour resolved here.
   */
  override fun Appendable.appendEdge(edge: DiagramEdge<*>) = apply {
    val graphEdge = builder.getEdge(edge)!!
    val edgeRealizer = builder.graph.getRealizer(graphEdge)

    val color = ColorUtil.toHtmlColor(resolveEdgeColor(edge))
    val source = edge.source
    // getSourcePointAbs is the same call getNodePorts uses for this endpoint, which is why the
    // coordinate match normally finds the port written for the node.
    val sourcePort = renderEdgePortId(source, builder.graph.getSourcePointAbs(graphEdge))

    val target = edge.target
    val targetPort = renderEdgePortId(target, builder.graph.getTargetPointAbs(graphEdge))

    val edgeLabels = buildString {
      appendLine("<x:List>")
      appendEdgeLabels(edge)
      appendLine()
      append("</x:List>")
    }

    val edgeControlPoints = buildString { appendEdgeLayout(edge) }

    val edgeId = buildString { appendEdgeId(edge) }
    val sourceNodeId = buildString { appendNodeId(edge.source) }
    val targetNodeId = buildString { appendNodeId(edge.target) }
    // The smoothing length depends on the realizer provider chosen in the presentation settings,
    // not on this edge.
    val edgeSmoothing = getEdgeSmoothing(builder)


    val edgeLineStyle = buildString { appendEdgeLineStyle(edge) }
    // Both arrows go to the private overload that takes a colour String. The overload that takes
    // HLevel only throws.
    val sourceArrow = buildString { appendEdgeArrowType(edgeRealizer.sourceArrow, color) }
    val targetArrow = buildString { appendEdgeArrowType(edgeRealizer.targetArrow, color) }

    append(
      """
      <edge id="$edgeId" source="$sourceNodeId" target="$targetNodeId" sourceport="$sourcePort" targetport="$targetPort">
        <data key="d11">
				  $edgeLabels
			  </data>
			  <data key="d12">
			    $edgeControlPoints
			  </data>
			  <data key="d13">
			  	<yjs:PolylineEdgeStyle smoothingLength="$edgeSmoothing">
            <yjs:PolylineEdgeStyle.stroke>
			  		  <yjs:Stroke $edgeLineStyle />
            </yjs:PolylineEdgeStyle.stroke>
  
            <yjs:PolylineEdgeStyle.sourceArrow>
			  			<yjs:Arrow $sourceArrow />
			  		</yjs:PolylineEdgeStyle.sourceArrow>
  
			  		<yjs:PolylineEdgeStyle.targetArrow>
			  			<yjs:Arrow $targetArrow />
			  		</yjs:PolylineEdgeStyle.targetArrow>
			  	</yjs:PolylineEdgeStyle>
			  </data>
		  </edge>
    """.trimIndent()
    )
  }

  /**
   * Throws whenever called. Nothing in this file calls it, because appendEdge writes the stroke
   * through appendEdgeLineStyle.
   */
  override fun Appendable.appendEdgePaintingMode() = apply {
    throw UnsupportedOperationException() // not implemented for this renderer
  }

  /**
   * Throws whenever called. In this file the edge colour is written by appendEdgeLineStyle and the
   * arrow writer instead.
   */
  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>) = apply {
    throw UnsupportedOperationException() // not implemented for this renderer
  }

  /**
   * Produces the attributes inside yjs:Stroke, for example fill="#rrggbb" dashStyle="Dash". A
   * solid line adds no dashStyle. Any line style not listed throws IllegalStateException, which
   * stops the whole export.
   */
  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>) = apply {
    val edgeRealizer = builder.graph.getRealizer(builder.getEdge(edge))
    val color = ColorUtil.toHtmlColor(resolveEdgeColor(edge))

    val edgeLineStyle = when (edgeRealizer.lineType.lineStyle) {
      LineType.LINE_STYLE -> ""
      LineType.DASHED_STYLE -> """dashStyle="Dash""""
      LineType.DOTTED_STYLE -> """dashStyle="DashDot""""
      LineType.DASHED_DOTTED_STYLE -> """dashStyle="DashDot""""
      else -> throw IllegalStateException("Unknown line style ${edgeRealizer.lineType.lineStyle}")
    }

    append("fill=\"$color\" $edgeLineStyle")
  }

  /**
   * Writes nothing for a null or blank label. hLevel sets both alignment and position along the
   * edge: SOURCE is LEFT with SegmentRatio 0, CENTER is CENTER with no ratio, and TARGET is RIGHT
   * with SegmentRatio 1. vLevel sets the offset: TOP gives Distance -6 and BOTTOM gives 6.
   * Placement uses shared model key 3.
   */
  override fun Appendable.appendEdgeLabel(
    label: DiagramRelationshipInfo.Label?,
    graphLabel: EdgeLabel?,
    edge: DiagramEdge<*>,
    labelInd: Int,
    vLevel: VLevel,
    hLevel: HLevel
  ) = apply {
    if (label == null || label.text.isBlank()) return@apply
    val align = when (hLevel) {
      HLevel.SOURCE -> "LEFT"
      HLevel.CENTER -> "CENTER"
      HLevel.TARGET -> "RIGHT"
    }
    val segmentRatio = when (hLevel) {
      HLevel.SOURCE -> """SegmentRatio="0""""
      HLevel.CENTER -> ""
      HLevel.TARGET -> """SegmentRatio="1""""
    }
    val distance = when (vLevel) {
      VLevel.TOP -> -6
      VLevel.BOTTOM -> 6
    }
    // The label text has its HTML tags removed and goes inside CDATA, so it is not XML-escaped.
    append("""
      <y:Label>
				<y:Label.Text><![CDATA[${label.text.removeHtmlTags()}]]></y:Label.Text>
				<y:Label.LayoutParameter>
					<y:SmartEdgeLabelModelParameter Model="{y:GraphMLReference 3}" ${segmentRatio} Distance="${distance}"/>
				</y:Label.LayoutParameter>
				<y:Label.Style>
					<yjs:DefaultLabelStyle 
             backgroundFill="WHITE" 
             horizontalTextAlignment="$align" 
             wrapping="WORD" 
             clipText="false" 
             backgroundStroke="WHITE" 
             font="'Arial'" 
             autoFlip="false" 
             textFill="BLACK" 
             textSize="8"/>
				</y:Label.Style>
			</y:Label>
    """.trimIndent())
  }

  /**
   * Throws whenever called. Arrows in this file are written by the private overload below, which
   * takes the edge colour.
   */
  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable =
    throw UnsupportedOperationException()

  /**
   * Maps the realizer arrow type to yFiles arrow attributes with the edge colour as stroke. Hollow
   * variants (white delta, white diamond, transparent circle, optional crow's foot) get a WHITE
   * fill. STANDARD, CONCAVE, CONVEX, unknown custom names and any unlisted type write no type
   * attribute at all.
   */
  private fun Appendable.appendEdgeArrowType(arrow: Arrow, edgeColor: String) = apply {
    val arrowType = when (arrow.type) {
      Arrow.NONE_TYPE -> """type="NONE"     stroke="$edgeColor" fill="$edgeColor""""
      Arrow.STANDARD_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
      Arrow.DELTA_TYPE -> """type="TRIANGLE" stroke="$edgeColor" fill="$edgeColor""""
      Arrow.WHITE_DELTA_TYPE -> """type="TRIANGLE" stroke="$edgeColor" fill="WHITE""""
      Arrow.DIAMOND_TYPE -> """type="DIAMOND"  stroke="$edgeColor" fill="$edgeColor""""
      Arrow.WHITE_DIAMOND_TYPE -> """type="DIAMOND"  stroke="$edgeColor" fill="WHITE""""
      Arrow.SHORT_TYPE -> """type="SHORT"    stroke="$edgeColor" fill="$edgeColor""""
      Arrow.PLAIN_TYPE -> """type="SIMPLE"   stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CONCAVE_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CONVEX_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CIRCLE_TYPE -> """type="CIRCLE"   stroke="$edgeColor" fill="$edgeColor""""
      Arrow.TRANSPARENT_CIRCLE_TYPE -> """type="CIRCLE"   stroke="$edgeColor" fill="WHITE""""

      // These three types have no separate counterpart here, so all of them are written as
      // CROWS_FOOT_ONE.
      Arrow.DASH_TYPE, /* |   */
      Arrow.SKEWED_DASH_TYPE, /* \|  */
      Arrow.T_SHAPE_TYPE /*  -  */ -> """type="CROWS_FOOT_ONE"            stroke="$edgeColor" fill="$edgeColor""""

      Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE /* ||  */ -> """type="CROWS_FOOT_ONE_MANDATORY"  stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE /* >-<  */ -> """type="CROWS_FOOT_MANY_MANDATORY" stroke="$edgeColor" fill="$edgeColor""""

      Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE /*  |o */ -> """type="CROWS_FOOT_ONE_OPTIONAL"   stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE /*  *< */ -> """type="CROWS_FOOT_MANY_OPTIONAL"  stroke="$edgeColor" fill="$edgeColor""""

      Arrow.CROWS_FOOT_ONE_TYPE -> """type="CROWS_FOOT_ONE"            stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CROWS_FOOT_MANY_TYPE -> """type="CROWS_FOOT_MANY"           stroke="$edgeColor" fill="$edgeColor""""
      Arrow.CROWS_FOOT_OPTIONAL_TYPE -> """type="CIRCLE"                    stroke="$edgeColor" fill="WHITE""""

      // Custom arrows are matched by their exact custom name. For example, "MyWhiteArrow" becomes
      // a white-filled triangle.
      Arrow.CUSTOM_TYPE -> {
        when (arrow.getCustomName()) {
          "MyWhiteArrow" -> """type="TRIANGLE" stroke="$edgeColor" fill="WHITE""""
          "InnerClassArrow" -> """type="CIRCLE"   stroke="$edgeColor" fill="WHITE""""
          "DeltaSmallArrow" -> """type="TRIANGLE" stroke="$edgeColor" fill="$edgeColor""""
          "AngleArrow" -> """type="SIMPLE"   stroke="$edgeColor" fill="$edgeColor""""
          else -> """                stroke="$edgeColor" fill="$edgeColor""""
        }
      }

      else -> """stroke="$edgeColor" fill="$edgeColor""""
    }

    append(arrowType)
  }

  /**
   * Writes a point with raw doubles, adding the extra attributes after a space only when they are
   * not empty. For example, (10.0, 20.5) with "" gives <y:Point X="10.0" Y="20.5"/>.
   */
  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable =
    append("<y:Point X=\"${point.x}\" Y=\"${point.y}\"").append(if (extraAttributes.isEmpty()) "" else " $extraAttributes").append("/>")

  /**
   * Each port is written as a fraction of the realizer's bounding box, which is not the
   * height-adjusted size used for geometry. For example, a box at (100, 50) of size 200×100 with a
   * port at (200, 150) gives Ratio "0.5,1.0".
   */
  private fun Appendable.appendNodePorts(node: DiagramNode<*>): Appendable {
    val graph = builder.graph
    val graphNode = builder.getNode(node)!!

    val nodeRealizer = graph.getRealizer(graphNode)

    val x = nodeRealizer.boundingBox.x
    val y = nodeRealizer.boundingBox.y
    val width = nodeRealizer.boundingBox.width
    val height = nodeRealizer.boundingBox.height

    // port locations are written relative to the node bounds
    getNodePorts(node).withIndex().joinTo(this, "\n") { (id, location) ->
      val relativeX = (location.x - x) / width
      val relativeY = (location.y - y) / height

      // The port name is its index in getNodePorts, which is the same index that renderEdgePortId
      // looks up.
      val portId = buildString { appendPortId(id) }

      """
        <port name="$portId">
          <data key="d16">
            <y:FreeNodePortLocationModelParameter Ratio="$relativeX,$relativeY"/>
          </data>
        </port>
      """.trimIndent()
    }

    return this
  }

  /**
   * Walks the node's edge cursor once. It adds the absolute source point when the node is the
   * edge's source, and the target point when it is the target. A self-loop therefore adds two
   * ports, and two edges that meet at the same point add two equal entries.
   */
  private fun getNodePorts(node: DiagramNode<*>): List<YPoint> {
    val graph = builder.graph
    val graphNode = builder.getNode(node)!!

    val result = mutableListOf<YPoint>()

    val edges = graphNode.edges()
    while (edges.ok()) {
      val edge = edges.edge()

      if (graphNode == edge.source()) result.add(graph.getSourcePointAbs(edge))
      if (graphNode == edge.target()) result.add(graph.getTargetPointAbs(edge))

      // Without next() the cursor never moves and the loop never ends.
      edges.next()
    }

    return result
  }

  // falls back to the first port when no port matches the given coordinates
  private fun renderEdgePortId(endpoint: DiagramNode<*>, edgePortCoords: YPoint): String {
    val portId = getNodePorts(endpoint)
      .withIndex()
      .firstOrNull { (_, location) ->
        MathUtil.equals(location.x, edgePortCoords.x, 0.01) && MathUtil.equals(location.y, edgePortCoords.y, 0.01)
      }?.index ?: 0

    return buildString { appendPortId(portId) }
  }

  /**
   * Every listed provider except the straight polyline gives smoothing 20, and the straight
   * polyline gives 0. An unknown provider also gives 20. Each branch compares against the provider
   * from the service instance.
   */
  private fun getEdgeSmoothing(builder: DiagramBuilder): String =
    when (builder.presentationModel.settings.currentEdgeRealizerProvider) {
      GraphEdgeRealizerService.getInstance().arcEdgeRealizerProvider -> "20"
      GraphEdgeRealizerService.getInstance().bezierEdgeRealizerProvider -> "20"
      GraphEdgeRealizerService.getInstance().splineEdgeRealizerProvider -> "20"
      GraphEdgeRealizerService.getInstance().quadCurveEdgeRealizerProvider -> "20"
      GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider -> "0"
      GraphEdgeRealizerService.getInstance().smoothedPolylineEdgeRealizerProvider -> "20"
      else -> "20"
    }

  /**
   * Reads what is left of the stream, decodes it as UTF-8, and returns the string the web-editor
   * service gives back after it registers the content. The stream is used up after this call.
   */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    val diagramContent = String(renderedGraph.readAllBytes(), StandardCharsets.UTF_8)
    return OpenDiagramInWebEditorService.getInstance().registerDiagramForNextRequest(diagramContent)
  }
}
