/*
 * Holds the options and the time budget for one clustering run: the graph, mode, flags, depth,
 * node limit, degree bounds and the start time and limit from which the remaining time is derived.
 * getRemainingTime reports zero as soon as the graph's abort handler signals, so hasTimeLeft turns
 * false on either an abort or a timeout. copy carries over every field, including startTime, so a
 * copy runs against the same deadline as its source.
 */
package graph.algo;

import y.base.Graph;

class ClusterSettings
{
	private long timeLimit = Long.MAX_VALUE;
	/**
	 * The clock starts when the settings object is built, so the time limit is measured from
	 * construction.
	 */
	private long startTime = System.currentTimeMillis();
	private AbortHandler abortHandler;
	private Graph graph;
	private byte mode;
	private byte flags = 0;
	
	private int depth;
	private int nodeLimit;

	private boolean finished;
	private boolean strict;

	// Degree bounds, type handling and structure size for UniformClustering and
	// SubstructureAggregationAlgorithm; set by NodeAggregation.
	private int minDegree, maxDegree = Integer.MAX_VALUE, maxSize = 3;
	private byte dataMode, polygonMode;
	private boolean keepCenter;


	public ClusterSettings(Graph graph)
	{
		this.abortHandler = AbortHandler.getFromGraph(graph);
		this.graph = graph;
	}

	Graph getGraph()
	{
		return graph;
	}

	boolean hasTimeLeft()
	{
		return getRemainingTime() > 0;
	}
	
	/** Remaining time, 0 if aborted, Long.MAX_VALUE if there is no time limit. */
	long getRemainingTime()
	{
		// The abort check comes first, so an abort yields zero even when no time limit is set.
		if(abortHandler != null && abortHandler.check())
		{
			return 0;
		}
		// Long.MAX_VALUE is the default and means no limit; elapsed time is then ignored.
		if(timeLimit == Long.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}
		// For example, with a limit of 5000 ms and 6000 ms elapsed, max(0, -1000) gives 0.
		return Math.max(0, timeLimit - (System.currentTimeMillis() - startTime));
	}
	
	byte getMode()
	{
		return mode;
	}

	void setMode(byte mode)
	{
		this.mode = mode;
	}

	boolean isStrict()
	{
		return strict;
	}

	void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	int getDepth()
	{
		return depth;
	}

	void setDepth(int depth)
	{
		this.depth = depth;
	}

	int getNodeLimit()
	{
		return nodeLimit;
	}

	void setNodeLimit(int nodeLimit)
	{
		this.nodeLimit = nodeLimit;
	}

	byte getFlags()
	{
		return flags;
	}

	void setFlags(byte flags)
	{
		this.flags = flags;
	}

	boolean isFinished()
	{
		return finished;
	}

	void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	long getTimeLimit()
	{
		return timeLimit;
	}

	void setTimeLimit(long timeLimit)
	{
		this.timeLimit = timeLimit;
	}


	int getMinDegree() { return minDegree; }
	int getMaxDegree() { return maxDegree; }
	void setDegrees(int min, int max) { minDegree = min; maxDegree = max; }
	byte getDataMode() { return dataMode; }
	void setDataMode(byte mode) { dataMode = mode; }
	byte getPolygonMode() { return polygonMode; }
	int getMaxSize() { return maxSize; }
	boolean keepCenter() { return keepCenter; }

	ClusterSettings copy()
	{
		ClusterSettings result = new ClusterSettings(graph);
		// The original start time is kept, so the copy does not get a fresh time budget.
		result.startTime = this.startTime;
		result.timeLimit = this.timeLimit;
		result.abortHandler = this.abortHandler;
		result.mode = this.mode;
		result.depth = this.depth;
		result.nodeLimit = this.nodeLimit;
		result.flags = this.flags;
		result.finished = this.finished;
		result.strict = this.strict;
		result.minDegree = this.minDegree;
		result.maxDegree = this.maxDegree;
		result.maxSize = this.maxSize;
		result.dataMode = this.dataMode;
		result.polygonMode = this.polygonMode;
		result.keepCenter = this.keepCenter;
		return result;
	}
}
