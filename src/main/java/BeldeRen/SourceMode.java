/*
 * Three constants with no fields or methods of their own.
 */
package BeldeRen;

public enum SourceMode {
	FROM_DATA,
	FROM_COLUMNS,
	FROM_SCRIPTINFO
}
