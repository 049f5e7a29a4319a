/*
 * Mutable holder that pairs a String name with a value of any type.
 */
package BeldeRen;

final class NameValuePair {
	public String name;
	public Object value;
}
