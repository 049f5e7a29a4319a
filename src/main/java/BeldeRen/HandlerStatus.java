package BeldeRen;

/** Complete: the handler decided; Continue: the predicates decide, one by one. */
public enum HandlerStatus { Continue, Complete }
