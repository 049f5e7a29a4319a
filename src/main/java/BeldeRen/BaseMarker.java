/*
 * Declares an empty package-private abstract class with no fields or methods.
 */
package BeldeRen;

abstract class BaseMarker {

}
