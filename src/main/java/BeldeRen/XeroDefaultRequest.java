/*
 * Adds nothing to its parent request type and inherits all behaviour unchanged.
 */
package BeldeRen;

class XeroDefaultRequest extends XeroRequest {
}
