package BeldeRen;

enum ConnectionMode
{
  /**
   * Reordering these constants changes their ordinal values.
   */
  DATABASE, USER, NONE;
}
