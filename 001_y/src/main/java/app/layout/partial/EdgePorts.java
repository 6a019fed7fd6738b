package app.layout.partial;

import y.base.Edge;
import y.layout.PortCandidate;

class EdgePorts {
	/**
	 * The edge of the ports
	 */
	private Edge edge;
	
	/**
	 * Source port candidate
	 */
	private PortCandidate sourcePort;
	
	/**
	 * Target port candidate
	 */
	private PortCandidate targetPort;
	
	/**
	 * Source alternative port
	 */
	private PortCandidate sourceAlternative;
	
	/**
	 * Target alternative port
	 */
	private PortCandidate targetAlternative;
	
	/**
	 * Source offset
	 */
	private double sourceOffset;
	
	/**
	 * Target offset
	 */
	private double targetOffset;
	
	/**
	 * Creates a ports tuple for a given edge,
	 * using sourcePort and targetPort as port candidates. 
	 */
	EdgePorts(Edge edge, PortCandidate sourcePort, PortCandidate targetPort) {
		this.edge = edge;
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
	}
	
	Edge getEdge() {
		return edge;
	}

	/**
	 * A set alternative takes priority over the main candidate; setting it back to null restores
	 * the main candidate.
	 */
	PortCandidate getSourcePort() {
		if (this.sourceAlternative != null) {
			return sourceAlternative;
		}
		return sourcePort;
	}

	PortCandidate getTargetPort() {
		if (this.targetAlternative != null) {
			return targetAlternative;
		}
		return targetPort;
	}
	
	void setSourcePort(PortCandidate sourcePort) {
		this.sourcePort = sourcePort;
	}
	
	void setTargetPort(PortCandidate targetPort) {
		this.targetPort = targetPort;
	}

	void setSourceAlternative(PortCandidate sourceAlternative) {
		this.sourceAlternative = sourceAlternative;
	}

	void setTargetAlternative(PortCandidate targetAlternative) {
		this.targetAlternative = targetAlternative;
	}

	double getSourceOffset() {
		return sourceOffset;
	}
	
	void setSourceOffset(double sourceOffset) {
		this.sourceOffset = sourceOffset;
	}
	
	double getTargetOffset() {
		return targetOffset;
	}
	
	void setTargetOffset(double targetOffset) {
		this.targetOffset = targetOffset;
	}
	
	/**
	 * Recreates one of the port objects
	 * @param source if <code>true</code>, the source port candidate will be recreated.
	 */
	void recreatePorts(boolean source) {
		if (source && sourcePort != null) {
			sourcePort = copyCandidate(sourcePort);
		} 
		
		if (!source && targetPort != null) {
			targetPort = copyCandidate(targetPort);
		} 
	}
	
	/**
	 * Only direction and cost are carried over into the new candidate.
	 */
	private PortCandidate copyCandidate(PortCandidate portCandidate) {
		return PortCandidate.createCandidate(portCandidate.getDirection(), portCandidate.getCost());
	}
	
	/**
	 * Creates a copy of the ports
	 */
	EdgePorts copy() {
		// The alternatives become the main ports of the copy, so the copy has no alternatives;
		// offsets are copied as they are.
		EdgePorts copy = new EdgePorts(getEdge(), getSourcePort(), getTargetPort());
		copy.setSourceOffset(getSourceOffset());
		copy.setTargetOffset(getTargetOffset());
		return copy;
	}
}
