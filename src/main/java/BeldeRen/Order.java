package BeldeRen;

/** The order of two values. */
enum Order { LESS, EQUAL, GREATER, NOT_COMPARABLE }
