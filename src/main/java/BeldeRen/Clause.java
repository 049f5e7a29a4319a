package BeldeRen;

/** The clause a condition or value belongs to. */
public enum Clause { Where, OrderBy }
