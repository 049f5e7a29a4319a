package BeldeRen;

/** The Xero API a connection's Schema property names. */
final class XeroSchema {
    enum Kind { ACCOUNTING, ASSETS, FILES, PAYROLLAUS, PAYROLLNZ, PAYROLLUK, PROJECTS }

    /** The kind of a Schema value, or null for an unknown one. */
    static Kind parse(String schema) {
        for (Kind k : Kind.values()) if (k.name().equalsIgnoreCase(schema)) return k;
        return null;
    }
}
