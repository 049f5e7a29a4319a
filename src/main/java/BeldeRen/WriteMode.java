package BeldeRen;

/** Whether a write adds records or changes them. */
public enum WriteMode { INSERT, UPDATE }
