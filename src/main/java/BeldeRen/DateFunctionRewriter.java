/*
 * Rewrites parsed query trees before passing each node to the base rewriter. Scalar function
 * blocks named "fn NAME" lose the prefix and four ODBC names are mapped; for TIMESTAMPADD and
 * TIMESTAMPDIFF the leading SQL_TSI_ unit argument also becomes a plain unit string. Comparisons
 * against date literals are widened to the start or end of the literal's date range. When the
 * PowerBI flag is set, comparisons of a TIMESTAMP CAST against '1899-12-30 ...' constants are
 * first rewritten to compare the cast's first argument with a TIME cast. Both overrides rewrite
 * first and call super last, so the base class sees the rewritten node, and the settings field
 * feeds the flag checks and the date literal parser.
 */
package BeldeRen;

public class DateFunctionRewriter extends ExpressionRewriter {

   /**
    * Strips the "fn " prefix from ODBC scalar function calls and maps
    * UCASE, LCASE, TIMESTAMPADD and TIMESTAMPDIFF to UPPER, LOWER, DATEADD and DATEDIFF.
    * 
    * @param expression an expression 
    */
   @Override
   protected Statement rewriteExpression(Statement expression) throws Exception {
      // The flag defaults to true, so function renaming runs unless the settings turn it off.
      if ( this.settings.getFlag(QueryOption.AllowScalarFunctions, true) ) {
         if ( expression instanceof Block && ((Block)expression).isScalarFunction() ) {
            Block b = (Block) expression;
            String blockName = b.getFunctionName();
            // Stays empty unless the function name starts with "fn ", so other scalar blocks skip
            // the rebuild below and pass on unchanged; a prefixed name outside the four mapped
            // ones keeps its stripped form, e.g. "fn CONCAT" becomes "CONCAT".
            String name = "";
            ConditionList<Expression> arguments = b.getArguments();
            if ( blockName.startsWith("fn ") ) {
               name = blockName.substring("fn ".length(), blockName.length());
               if ( Strings.equalsIgnoreCase("UCASE", name) ) {
                  name = "UPPER";
               } 
               else if ( Strings.equalsIgnoreCase("LCASE", name) ) {
                  name = "LOWER";
               } 
               else if ( Strings.equalsIgnoreCase("TIMESTAMPADD", name) ) {
                  name = "DATEADD";
                  // Runs before the block is rebuilt, so the new block receives the argument list
                  // with its first entry already replaced by the unit string.
                  mapTimestampUnit(arguments);
               } 
               else if ( Strings.equalsIgnoreCase("TIMESTAMPDIFF", name) ) {
                  name = "DATEDIFF";
                  mapTimestampUnit(arguments);
               } 
            }
            if ( !Strings.isNullOrEmpty(name) ) {
               // A new block replaces the original instead of renaming it in place; type, flags
               // and alias are carried over, so only the name and possibly the first argument
               // differ.
               Block block = new Block(name, b.getType(), arguments, b.getFlags());
               block.setAlias(b.getAlias());
               expression = block;
            }
         }
      }
      // Reached for every expression, rewritten or not, so the base class still visits the node.
      return super.rewriteExpression(expression);
   }

   /**
    * Only comparison predicates are touched; other predicate types go straight to the base class.
    * The PowerBI rewrite returns a ComparisonPredicate in every path, possibly the one it was
    * given, so the date range rewrite then works on its output.
    */
   @Override
   protected Predicate rewriteCriteria(Predicate predicate) throws Exception {
      if ( predicate instanceof ComparisonPredicate ) {
         if ( this.settings!=null && this.settings.getFlag("EnablePowerBICriteriaModifier", false) ) {
            predicate = rewriteTimeLiteral((ComparisonPredicate)predicate); // rewrite PowerBI time criteria.
         }
         predicate = rewriteDateCriteria((ComparisonPredicate)predicate);
      }
      return super.rewriteCriteria(predicate);
   }

   /**
    * Replaces date literal operands of &lt;, &gt; and = comparisons with the bounds
    * of the date range they denote.
    * 
    * @param predicate the comparison
    */
   protected Predicate rewriteDateCriteria(ComparisonPredicate predicate) throws Exception {
      ComparisonOperator op = predicate.getOperator();
      Expression left = predicate.getLeft();
      Expression right = predicate.getRight();
      // Slot 0 holds the bound taken from the left operand and slot 1 the bound from the right;
      // savedArgs records which operand parsed as a date literal, a null from
      // DateLiteralParser.parse meaning it did not.
      Expression args[] = new Expression[]{null, null};
      boolean savedArgs[] = new boolean[]{false, false};
      Predicate result = null;

      // With a literal X parsed to [start, end], "dt < X" becomes "dt < start", "X < dt" becomes
      // "end <= dt", and two literals give "end1 <= start2".
      if ( op==ComparisonOperator.SMALLER ) { // dt < X.
         if ( left instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)left, this.settings);
            if ( dateRange!=null ) {
               args[0] = dateRange.getEnd();
               savedArgs[0] = true;
            }
         }
         if ( right instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)right, this.settings);
            if ( dateRange!=null ) {
               args[1] = dateRange.getStart();
               savedArgs[1] = true;
            }
         }
         if ( savedArgs[0] && !savedArgs[1] ) {
            // The casts require the range bounds to be Constants at runtime.
            result = new ComparisonPredicate((Constants)args[0], ComparisonOperator.SMALLER_EQUAL, predicate.getFlags(), right, predicate.getOptions());
         } 
         else if ( !savedArgs[0] && savedArgs[1] ) {
            result = new ComparisonPredicate(left, op, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
         } 
         else if ( savedArgs[0] && savedArgs[1] ) {
            result = new ComparisonPredicate((Constants)args[0], ComparisonOperator.SMALLER_EQUAL, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
         }
      } 
      else if ( op==ComparisonOperator.BIGGER ) { // dt > X.
         if ( left instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)left, this.settings);
            if ( dateRange!=null ) {
               args[0] = dateRange.getStart();
               savedArgs[0] = true;
            }
         }
         if ( right instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)right, this.settings);
            if ( dateRange!=null ) {
               args[1] = dateRange.getEnd();
               savedArgs[1] = true;
            }
         }
         if ( savedArgs[0] && !savedArgs[1] ) {
            result = new ComparisonPredicate((Constants)args[0], op, predicate.getFlags(), right, predicate.getOptions());
         } 
         else if ( !savedArgs[0] && savedArgs[1] ) {
            result = new ComparisonPredicate(left, ComparisonOperator.BIGGER_EQUAL, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
         } 
         else if ( savedArgs[0] && savedArgs[1] ) {
            result = new ComparisonPredicate((Constants)args[0], ComparisonOperator.BIGGER_EQUAL, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
         }
      }
      else if ( op==ComparisonOperator.EQUAL ) { // dt = X.
         // Both bounds come from whichever operand parsed, so if both parse the right one
         // overwrites args; savedArgs still shows which side held the literal.
         if ( left instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)left, this.settings);
            if ( dateRange!=null ) {
               args[0] = dateRange.getStart();
               args[1] = dateRange.getEnd();
               savedArgs[0] = true;
            }
         }
         if ( right instanceof Block ) {
            DateRange dateRange = DateLiteralParser.parse((Block)right, this.settings);
            if ( dateRange!=null ) {
               args[0] = dateRange.getStart();
               args[1] = dateRange.getEnd();
               savedArgs[1] = true;
            }
         }
         // The literal was on the left, so the bounds are applied to the right operand and the
         // single equality is replaced by two comparisons joined with AND.
         if ( savedArgs[0] && !savedArgs[1] ) { // dt >= start AND dt < end.
            ComparisonPredicate c1 = new ComparisonPredicate(right, ComparisonOperator.BIGGER_EQUAL, predicate.getFlags(), (Constants)args[0], predicate.getOptions());
            ComparisonPredicate c2 = new ComparisonPredicate(right, ComparisonOperator.SMALLER, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
            result = new BinaryExpression(c1, LogicalOperator.And, c2);
         } 
         else if ( !savedArgs[0] && savedArgs[1] ) { // dt >= start AND dt < end.
            ComparisonPredicate c1 = new ComparisonPredicate(left, ComparisonOperator.BIGGER_EQUAL, predicate.getFlags(), (Constants)args[0], predicate.getOptions());
            ComparisonPredicate c2 = new ComparisonPredicate(left, ComparisonOperator.SMALLER, predicate.getFlags(), (Constants)args[1], predicate.getOptions());
            result = new BinaryExpression(c1, LogicalOperator.And, c2);
         } 
         else if ( savedArgs[0] && savedArgs[1] ) {
            // Two date literals compared with = are rejected with an exception instead of being
            // rewritten.
            throw ExceptionFactory.create("Equals is not supported in date literals.");
         }      
      }
      // result stays null when neither operand parsed or the operator is anything other than <, >
      // or =, so those predicates are returned untouched.
      if ( result != null ) {
         return result;
      }
      return predicate;
   }

   /**
    * Must be set before rewriteExpression runs, since that method dereferences settings directly;
    * rewriteCriteria tolerates null and then skips the PowerBI rewrite.
    */
   public void setSettings(QuerySettings settings) {
      this.settings = settings;
   }
   protected QuerySettings settings;

   /**
    * Returns a new instance of the rewriter's runtime class through its no-argument constructor,
    * or null for null input; settings are not carried over, so the copy needs its own setSettings
    * call.
    */
   public static DateFunctionRewriter copy(DateFunctionRewriter rewriter) throws Exception {
      if ( rewriter == null ) {
         return null;
      }
      return (DateFunctionRewriter) rewriter.getClass().newInstance();
   }

   /**
    * Rewrites PowerBI time criteria: a CAST of a column compared to '1899-12-30 &lt;time&gt;'
    * literals becomes the column compared to CAST('&lt;time&gt;', 'TIME').
    * 
    * @param c The criteria.
    */
   private static ComparisonPredicate rewriteTimeLiteral(ComparisonPredicate c) throws Exception {
      ComparisonPredicate result = c;

      Expression left = c.getLeft();
      Expression right = c.getRight();
      // Requires a CAST block on the left and a constant or value list on the right; together with
      // the argument-count and TIMESTAMP checks below, any other shape returns the predicate
      // unchanged.
      if ( (left instanceof Block) && Strings.equalsIgnoreCase("CAST", ((Block)left).getName()) 
            && ((right instanceof Constants) || (right instanceof ValueListOperand)) ) { // Left is a cast block and right is a constant or a value list.
         Block leftBlock = (Block)left;
         if ( leftBlock.getArguments().size() >= 2 ) {
            if ( Tokenizer.tokenize(leftBlock)[0]==java.sql.Types.TIMESTAMP ) {
               Expression t = leftBlock.getArguments().get(0);
               if ( right instanceof Constants && ((Constants)right).getValue().startsWith("1899-12-30 ") ) {
                  ConditionList<Expression> cl = new ConditionList<Expression>();
                  // substring(11) drops the 11-character "1899-12-30 " prefix, e.g. '1899-12-30
                  // 08:15:00' becomes CAST('08:15:00', 'TIME'), and the comparison then uses the
                  // cast's first argument instead of the whole cast.
                  cl.add(new Constants(ValueType.STRING, ((Constants)right).getValue().substring(11)));
                  cl.add(new Constants(ValueType.STRING, "TIME"));
                  Block modifiedRight = new Block("CAST", cl);
                  result = new ComparisonPredicate(t, c.getOperator(), c.getFlags(), modifiedRight, c.getOptions());
               } 
               else if ( right instanceof ValueListOperand ) {
                  ValueListOperand vl = (ValueListOperand)right;
                  Expression newv[] = new Expression[vl.getValues().length];
                  for ( int i = 0; i < vl.getValues().length; i++ ) {
                     Expression v = vl.getValues()[i];
                     // All or nothing: one value that is not a constant or lacks the prefix
                     // returns the original predicate, so a value list is never partly rewritten.
                     if ( !(v instanceof Constants) || !((Constants)v).getValue().startsWith("1899-12-30 ") ) {
                        return c;
                     }
                     ConditionList<Expression> cl = new ConditionList<Expression>();
                     cl.add(new Constants(ValueType.STRING, ((Constants)v).getValue().substring(11)));
                     cl.add(new Constants(ValueType.STRING, "TIME"));
                     newv[i] = new Block("CAST", cl);
                  }
                  ValueListOperand modifiedRight = new ValueListOperand(newv);
                  result = new ComparisonPredicate(t, c.getOperator(), c.getFlags(), modifiedRight, c.getOptions());
               }
            }
         }
      }
      return result;
   }

   /**
    * Replaces, in the given list itself, a leading SQL_TSI_ name argument with a lower-case unit
    * string, matched case-insensitively, e.g. SQL_TSI_QUARTER becomes the string constant
    * "quarter"; a null or empty list, a first argument that is not a NameExpression, or an
    * unrecognized name leaves the list as it is.
    */
   private void mapTimestampUnit(ConditionList<Expression> arguments) {
      if ( arguments!=null && arguments.size()>0 && arguments.get(0) instanceof NameExpression ) {
         NameExpression ne = (NameExpression)arguments.get(0);
         String arg = ne.getName();
         String unit = "";
         if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_FRAC_SECOND") ) {
            unit = "millisecond";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_SECOND") ) {
            unit = "second";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_MINUTE") ) {
            unit = "minute";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_HOUR") ) {
            unit = "hour";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_DAY") ) {
            unit = "day";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_WEEK") ) {
            unit = "week";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_MONTH") ) {
            unit = "month";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_QUARTER") ) {
            unit = "quarter";
         }
         else if ( Strings.equalsIgnoreCase(arg, "SQL_TSI_YEAR") ) {
            unit = "year";
         }
         if ( !Strings.isNullOrEmpty(unit) ) {
            arguments.set(0, new Constants(ValueType.STRING, unit));
         }
      }
   }
}
