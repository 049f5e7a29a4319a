package BeldeRen;

/** How a JsonBuilder writes a value. */
public enum JsonType { STRING, NUMBER, BOOLEAN }
