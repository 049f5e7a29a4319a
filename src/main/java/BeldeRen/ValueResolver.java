package BeldeRen;

/**
 * Resolves a block to the columns of its table.
 */
public interface ValueResolver {
    ResolvedTarget resolve(Container block) throws Exception;
}
