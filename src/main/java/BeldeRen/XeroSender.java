package BeldeRen;

/** The Accounting and Payroll AU XML insert/update (PUT/POST) worker XeroRequest runs: XeroRequest3. */
public class XeroSender extends XeroRequest3 {
}
