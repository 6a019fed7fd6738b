/*
 * Raises a double to a whole power in about log2(exponent) multiplications; a negative exponent
 * gives the reciprocal of the positive power.
 */
package y.layout.organic.force;

/**
 * Powers with whole exponents by repeated squaring.
 */
class MathUtil
{
    private MathUtil()
    {
    }

    static double pow(double base, int exponent)
    {
        if(exponent < 0)
        {
            return 1.0 / pow(base, -exponent);
        }
        double result = 1.0;
        while(exponent > 0)
        {
            // Each set bit multiplies in the current square; exponent 5 (binary 101) gives base *
            // base^4.
            if((exponent & 1) != 0)
            {
                result *= base;
            }
            base *= base;
            exponent >>= 1;
        }
        return result;
    }
}
