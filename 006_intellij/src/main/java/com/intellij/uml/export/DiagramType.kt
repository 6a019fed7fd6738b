package com.intellij.uml.export

/** How a diagram is written: as a class diagram (boxes with members) or as a flowchart of labelled nodes. */
enum class DiagramType { UML, FLOWCHART }
