package graph.algo;

import y.base.Graph;

class ClusterSettings
{
	/**
	 * Long.MAX_VALUE means no time limit. The clock starts at construction.
	 */
	private long i = Long.MAX_VALUE;
	private long e = System.currentTimeMillis();
	private AbortHandler h;
	private Graph j;
	private byte b;
	private byte c = 0;
	
	private int f;
	private int k;

	private boolean d;
	private boolean g;

	// Degree bounds, type handling and structure size for UniformClustering and
	// SubstructureAggregationAlgorithm; set by NodeAggregation.
	private int minDegree, maxDegree = Integer.MAX_VALUE, maxSize = 3;
	private byte dataMode, polygonMode;
	private boolean keepCenter;


	public ClusterSettings(Graph graph)
	{
		this.h = AbortHandler.getFromGraph(graph);
		this.j = graph;
	}

	Graph i()
	{
		return j;
	}

	boolean k()
	{
		return d() > 0;
	}
	
	/** Remaining time, 0 if aborted, Long.MAX_VALUE if there is no time limit. */
	long d()
	{
		if(h != null && h.check())
		{
			return 0;
		}
		if(i == Long.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}
		// Example: with a limit of 5000 and 1200 ms elapsed, 3800 remain. The result is never
		// negative.
		return Math.max(0, i - (System.currentTimeMillis() - e));
	}
	
	byte g()
	{
		return b;
	}

	void b(byte mode)
	{
		this.b = mode;
	}

	boolean h()
	{
		return g;
	}

	void c(boolean strict)
	{
		this.g = strict;
	}

	int f()
	{
		return f;
	}

	void c(int depth)
	{
		this.f = depth;
	}

	int b()
	{
		return k;
	}

	void b(int nodeLimit)
	{
		this.k = nodeLimit;
	}

	byte c()
	{
		return c;
	}

	void c(byte flags)
	{
		this.c = flags;
	}

	boolean e()
	{
		return d;
	}

	void b(boolean finished)
	{
		this.d = finished;
	}

	long l()
	{
		return i;
	}

	void b(long timeLimit)
	{
		this.i = timeLimit;
	}

	// The names the clustering cores call.
	Graph getGraph() { return i(); }
	boolean hasTimeLeft() { return k(); }
	byte getMode() { return g(); }
	boolean isStrict() { return h(); }
	int getDepth() { return f(); }
	int getNodeLimit() { return b(); }
	void setNodeLimit(int nodeLimit) { b(nodeLimit); }
	byte getFlags() { return c(); }
	boolean isFinished() { return e(); }
	long getTimeLimit() { return l(); }

	int getMinDegree() { return minDegree; }
	int getMaxDegree() { return maxDegree; }
	void setDegrees(int min, int max) { minDegree = min; maxDegree = max; }
	byte getDataMode() { return dataMode; }
	void setDataMode(byte mode) { dataMode = mode; }
	byte getPolygonMode() { return polygonMode; }
	int getMaxSize() { return maxSize; }
	boolean keepCenter() { return keepCenter; }

	ClusterSettings j()
	{
		// The start time is copied too, so the copy shares the same deadline rather than starting
		// a new one.
		ClusterSettings result = new ClusterSettings(j);
		result.e = this.e;
		result.i = this.i;
		result.h = this.h;
		result.b = this.b;
		result.f = this.f;
		result.k = this.k;
		result.c = this.c;
		result.d = this.d;
		result.g = this.g;
		result.minDegree = this.minDegree;
		result.maxDegree = this.maxDegree;
		result.maxSize = this.maxSize;
		result.dataMode = this.dataMode;
		result.polygonMode = this.polygonMode;
		result.keepCenter = this.keepCenter;
		return result;
	}
}
