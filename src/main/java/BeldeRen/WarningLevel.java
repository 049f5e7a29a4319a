package BeldeRen;

/** How much a query warning matters. */
public enum WarningLevel {
   LOW, MEDIUM, HIGH
}
