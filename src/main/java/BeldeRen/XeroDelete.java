package BeldeRen;

/** The Accounting delete worker XeroRequest runs: XeroModifyOperation. */
public class XeroDelete extends XeroModifyOperation {
}
