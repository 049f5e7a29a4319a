/*
 * Takes no arguments and returns today's date moved back one year, rebuilt from today's year,
 * month and day before addYears(-1).
 */
package BeldeRen;

public class LastYearFunction extends AbstractFunction {
   public LastYearFunction() {
      super("LAST_YEAR", 93, 0, 0);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      this.checkArgumentCount(args);
      DateUtils today = DateUtils.now();
      DateUtils lastYear = new DateUtils(today.year(), today.month(), today.day());
      lastYear.addYears(-1);
      return lastYear;
   }
}
