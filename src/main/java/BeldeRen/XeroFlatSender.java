package BeldeRen;

/** The Files, Assets and Projects JSON insert/update worker XeroRequest runs: XeroRequestBuilder. */
public class XeroFlatSender extends XeroRequestBuilder {
}
