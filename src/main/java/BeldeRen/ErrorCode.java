package BeldeRen;

/** The category of an error that the provider reports. */
public enum ErrorCode {
   DATA_SOURCE, SQL, OAUTH
}
