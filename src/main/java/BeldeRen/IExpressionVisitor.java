package BeldeRen;

/** A statement's text as the session rewrote it for the database it runs on. */
interface IExpressionVisitor {
   String getQuery();
}
