/*
 * A FROM item has no join when its JoinSpec is null.
 */
package BeldeRen;

/** Join checks. */
final class JoinUtils {
    static boolean hasNoJoin(JoinSpec join) { return join == null; }
}
