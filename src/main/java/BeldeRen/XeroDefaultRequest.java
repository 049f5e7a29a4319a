package BeldeRen;

class XeroDefaultRequest extends RequestBase {
}
