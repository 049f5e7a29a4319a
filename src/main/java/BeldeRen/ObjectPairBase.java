package BeldeRen;

/**
 * Provides a base for a pair of objects.
 */
public class ObjectPairBase extends BasePair
{

    /**
     * Creates an ObjectPairBase instance.
     *
     * @param first The first value in the pair.
     * @param second The second value in the pair.
     */
    public ObjectPairBase(Object first, Object second)
    {
        // Both values are passed on to BasePair unchanged.
        super(first, second, 0);
    }
}
