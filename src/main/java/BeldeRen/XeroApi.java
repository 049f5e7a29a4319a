package BeldeRen;

/** The Xero APIs (one per schema). */
public interface XeroApi {
   enum ApiType { ACCOUNTING, PAYROLLAUS, FILES, ASSETS, PROJECTS }
}
