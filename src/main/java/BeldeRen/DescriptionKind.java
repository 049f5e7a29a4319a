package BeldeRen;

/** What an executor's description of a statement tells: nothing, or the statement's form. */
public enum DescriptionKind {
   None, Statement
}
