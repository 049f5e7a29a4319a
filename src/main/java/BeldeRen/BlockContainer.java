package BeldeRen;

/**
 * A query made of select blocks.
 */
public interface BlockContainer {
}
