/*
 * Implements JSON_SUM. queryJsonValues resolves a JSON path against a document, given as text or
 * as an existing ConnectionHelper, into a Vector of string values, and evaluate adds up the
 * non-null ones as doubles. Paths separate steps with dots, may start with "$", and use at most
 * one bracketed index, which may be a position, a range, "x" or empty.
 */
package BeldeRen;

import java.util.Iterator;
import java.util.Vector;

public class JsonSumFunction extends AbstractFunction {

	public JsonSumFunction() {
		super("JSON_SUM", 8, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] params) throws Exception {
		if (hasValidParams(params, true)) {
			// Stays null until a non-null value is added, so no values, or only nulls, give null
			// rather than 0.
			Double val = null;
			Vector inValues = queryJsonValues(params);
			Iterator iter = inValues.iterator();
			double sum = 0.0;
			while (iter.hasNext()) {
				String sv = (String) iter.next();
				if (sv != null) {
					double dbl = 0.0;
					try {
						dbl = Strings.toDouble(sv, 0.0d);
					}
					catch (Exception e) {
						// Any conversion failure becomes a function error naming the offending
						// text.
						throw ExceptionFactory.create("Function",
								Messages.format("The value {0} is not a numeric.", new Object[] { sv }), new Object[] {});
					}
					sum = sum + dbl;
					val = sum;
				}
			}
			return val;
		}
		return null;
	}

	// Collects the values addressed by a JSON path such as a.b[1..3].c; missing values are added as null.
	public static Vector queryJsonValues(Object[] params) throws Exception {
		// With no arguments or a null document, an empty Vector is returned.
		if (params.length != 0 && params[0] != null) {			
			try {
				ConnectionHelper ch;
				// A helper passed in is used directly and receives the setXPath calls below;
				// otherwise a new helper is configured and connected to the text.
				if (params[0] instanceof ConnectionHelper) {
					ch = (ConnectionHelper) params[0];
				}
				else {
					ch = new ConnectionHelper(null);					
                    ch.setEnabled(true);
                    ch.config("CacheContent=False");
                    ch.config("FireEventsOnBrackets=True");
                    ch.config("StringProcessingOptions=1");
					ch.connectTo(params[0].toString());
				}

				String path = "";
				if (params.length >= 2) {
					path = ValueConverter.asString(params[1], "");
				}

				boolean rootAssumed = true;
				if (path.startsWith("/")) {
					rootAssumed = false;
				}
				if (path.startsWith("$")) {
					path = path.substring(1);
				}
				StringBuffer basePath = new StringBuffer();
				StringBuffer trailPath = new StringBuffer();
				String indexString = "";
				basePath.append("/json/");
				boolean isArray = false;
				int startBracket = path.indexOf("[");
				int endBracket = path.indexOf("]");
				if (startBracket != -1 && endBracket != -1) {
					isArray = true;
				}
				if (isArray == true) {
					// For example, "a.b[1..3].c" gives base "/json/a/b/", trail "/c" and index
					// "1..3".
					String arraySubPath = path.substring(0, startBracket).replace('.', '/');
					basePath.append(arraySubPath);
					if (!arraySubPath.endsWith("/") && arraySubPath.length() > 0) {
						basePath.append("/");
					}
					String trailSubPath = path.substring(endBracket + 1).replace('.', '/');
					if (!trailSubPath.startsWith("/") && trailSubPath.length() > 0) {
						trailPath.append("/");
					}
					trailPath.append(trailSubPath);
					indexString = path.substring(startBracket + 1, endBracket);
				}
				else {
					// For example, "$.a.b" becomes ".a.b", then "/a/b", and the leading slash is
					// dropped to give "/json/a/b".
					String innerPath = path.replace('.', '/');
					if (innerPath.startsWith("/")) {
						basePath.append(innerPath.substring(1));
					}
					else {
						basePath.append(innerPath);
					}
				}

				boolean all = false;
				boolean range = false;
				int startItem = -1;
				int endItem = -1;
				try {
					if (indexString.length() > 0) {
						// A range such as "2..5" sets both ends; an end of -1 leaves the range
						// open above.
						int pos = indexString.indexOf("..");
						if (pos > -1) {
							range = true;
							startItem = Strings.toInt(indexString.substring(0, pos), -1);
							endItem = Strings.toInt(indexString.substring(pos + 2), -1);
						}
						else if (indexString.equalsIgnoreCase("x")) {
							all = true;
						}
						else {
							startItem = Strings.toInt(indexString, -1);
						}
					}
					else {
						all = true;
					}
				}
				catch (Exception e) {
					throw ExceptionFactory.create("Function", Messages.format("Invalid path :{0}, {1}.", new Object[] { path, Strings.getMessage(e) }), new Object[0]);
				}

				Vector json_values = new Vector();
				if (isArray) {
					// A missing array base gives an empty Vector, so evaluate returns null.
					if (!ch.hasXPath(basePath.toString())) {
						return json_values;
					}
					ch.setXPath(basePath.toString());
					if (ch.getNodeType() != 5) {
						int valCount = ch.getChildCount();
						for (int offset = 0; offset < valCount; offset++) {
							String jsonPath = "";
							int indexOffset = offset;
							// Without a leading "/", indexes count from zero, so "[1..3]" takes
							// the children at XPath positions 2 to 4. With a leading "/", they
							// count from one, and the same range takes positions 1 to 3.
							if (rootAssumed == false) {
								indexOffset++;
							}
							boolean process = false;
							if (range) {
								if (indexOffset >= startItem
										&& (indexOffset <= endItem || endItem == -1)) {
									process = true;
								}
							}
							else if (all) {
								process = true;
							}
							else if (indexOffset == startItem) {
								process = true;
							}							
							if (process) {
								jsonPath = basePath.toString() + "[" + (offset + 1) + "]"
										+ trailPath.toString();
								String jsonValue = null;
								if (ch.hasXPath(jsonPath)) {
									ch.setXPath(jsonPath);
									if (ch.getNodeType() != 5) {
										jsonValue = ch.getValue();
									}
								}
								// A selected item whose trail path is missing or whose node type
								// is 5 still adds null, keeping one entry per selected item.
								json_values.add(jsonValue);
							}
						}				
					}
				}
				else {
					if (ch.hasXPath(basePath.toString())) {						
						ch.setXPath(basePath.toString());
						// Type 1 yields one value per child, with null for children of type 5.
						// Type 5 yields a single null, and any other type yields its own value.
						switch (ch.getNodeType()) {
						case 1:
							int valCount = ch.getChildCount();
							for (int childIndex = 0; childIndex < valCount; childIndex++) {
								String jsonValue = null;
								if (ch.getChildType(childIndex) != 5) {
									jsonValue = ch.getChildValue(childIndex);
								}
								json_values.add(jsonValue);
							}
							break;
						case 5:
							json_values.add(null);
							break;
						default:
							json_values.add(ch.getValue());
							break;
						}
					}
					else {
						json_values.add(null);
					}
				}
				return json_values;
			}
			catch (Exception e) {
				// Every failure, including the invalid-path error above, is rethrown as a function
				// error with its message.
				throw ExceptionFactory.create("Function", Strings.getMessage(e), new Object[0]);
			}
		}
		return new Vector();
	}

}
