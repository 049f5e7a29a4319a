package BeldeRen;

/** Names of {@link QuerySettings} flags. */
final class QueryOption {
    /**
     * The constant's value equals its name, so it can be used directly as the flag key.
     */
    static final String AllowScalarFunctions = "AllowScalarFunctions";
}
