package y.layout.organic.cluster;

/**
 * Figures derived from a count, a sum and a sum of squares.
 */
class Statistics
{
    private Statistics()
    {
    }

    /** The population variance; 0 for no values. */
    static double variance(int count, double sum, double squareSum)
    {
        if(count == 0)
        {
            return 0;
        }
        double mean = sum / count;
        // This is E[x²] minus mean². For values 1 and 3: 10 / 2 - 2 * 2 = 1.
        return squareSum / count - mean * mean;
    }
}
