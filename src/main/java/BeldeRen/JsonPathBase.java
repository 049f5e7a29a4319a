package BeldeRen;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonPathBase {

        public static int MODE_LENIENT = 0;
        public static int MODE_STRICT = 1;
        static int[] hashTableSizes = new int[] { 11, 23, 31, 43, 61, 83, 101, 127, 149, 163, 181, 211, 233, 251, 271, 293, 313, 347, 373, 401 };
    protected String charsetName = "utf-8";
    public static String wildcardSymbol = "%";
    protected boolean isEnabled = true;
    protected String jsonMarkup = null;

    protected String jsonPrefix = "";
        public Exception lastError;

        public JsonPathBase() {
                super();
        }

        /**
         * Setter method for jsonMarkup
         * @param newValue New value for jsonMarkup
         */
        public void setJsonMarkup( String newValue ) {
                this.jsonMarkup = Strings.normalize( newValue );
        }

        public void rethrowLastError() throws CommandException {
                if (lastError != null) {
                        if (lastError instanceof CommandException) throw (CommandException)lastError;
                        throw ExceptionFactory.wrap(lastError);
                        }
                }

    public static boolean isArrayAt(final TokenList command, final int i) {
        if (i < 1) {
            return false;
        }
        if (command.get(i - 1).equals("[")) {
            return true;
        }
        return false;
    }

    public static boolean isArrayAtTwoBack(final TokenList command, final int i) {
        if (i < 2) {
            return false;
        }
        if (command.get(i - 2).equals("[")) {
            return true;
        }
        return false;
    }

    /**
     * Converts a dotted or bracketed path into a slash separated path that starts with /json.
     * @param path the path to convert
     * @param escapeNames if true, \, / and [ inside bracketed names are escaped with a backslash
     */
    public static String toJsonPath(String path, final boolean escapeNames) {
        if ( path == null) return "";
        try {
            path = toJsonPointer(path, true);
       } catch (Exception someE) {
            // a failed conversion leaves the path as it is
        }
        final int START = 1;
        final int REGULARSTR = 2;
        final int ARRAYSTR = 3;
        final int TOKENSTR = 4;
        final int TOKENSTR_OPENBRKT = 5;
        final int CLOSE_BRKT = 6;

        int currentState = START;
        int openArrBracket = -1;
        final StringBuilder sb = new StringBuilder("/");
        for (int i = 0; i < path.length(); i++) {
            boolean hasMoreChars = (i+1<path.length()?true:false);
            char c = path.charAt(i);
            char cc = '?';
            if (hasMoreChars) cc = path.charAt(i+1);
            switch (currentState) {
                case START:
                    if (hasMoreChars && c == '[' && cc == '\'') {currentState = TOKENSTR_OPENBRKT; i++;} //advance past the quote
                    else if (c == '[') currentState = TOKENSTR;
                    else if ((c != '/') && (c != '.')) {
                        currentState = REGULARSTR; sb.append(c);
                    }
                    break;
                case REGULARSTR:
                    if (c == '[') {
                        currentState =  CLOSE_BRKT;
                        i--;   // read the bracket again in the CLOSE_BRKT state
                    }
                    else if ((c == '/') || (c == '.')) {currentState = START; sb.append('/');}
                    else sb.append(c);
                    break;
                case ARRAYSTR:
                    if (c == ']') {
                        currentState =  CLOSE_BRKT;
                        sb.append(']');
                    }
                    else sb.append(c);
                    break;
                case TOKENSTR:
                    if (c == ']') {
                        currentState =  CLOSE_BRKT;
                    }
                    else if (escapeNames && ((c == '\\') || (c == '/') || (c == '[')))  sb.append("\\").append(c); // escape the character
                    else sb.append(c);
                    break;
                case TOKENSTR_OPENBRKT:
                    if (hasMoreChars && c == '\'' && cc == ']') {currentState = CLOSE_BRKT; i++;}
                    else if (escapeNames && ((c == '\\') || (c == '/') || (c == '[')))  sb.append("\\").append(c); // escape the character
                    else sb.append(c);
                    break;
                case CLOSE_BRKT:
                    if ( c == '[' ) {currentState = ARRAYSTR; openArrBracket = sb.length(); sb.append('['); }
                    else if ((c == '/') || (c == '.') || (c == '\\')) {currentState = START; sb.append("/");}
                    else if (escapeNames && openArrBracket != -1) {sb.insert(openArrBracket, "\\"); openArrBracket = -1; currentState = REGULARSTR; sb.append(c); }
                    else {currentState = REGULARSTR; sb.append(c);}
                    break;
            }
        }
        if (currentState == ARRAYSTR) sb.append("]");   // handle ending with an array
        String result = sb.toString();
        if ( !(result.toLowerCase()).startsWith("/json")) result = "/json" + result;  //  prepend json
        if ( result.endsWith("/")) result = result.substring(0, result.length() - 1); // remove the ending /
        return result.replaceAll("\\*", "%");
    }

    public Hashtable copyWithSizedKeys( Hashtable oldHashTable, boolean lowerCaseValues, boolean escapeNames) {
        if (oldHashTable == null) return new Hashtable(1);
        int hashTableSize = oldHashTable.size() * 2;
        for (int i = 0; i < hashTableSizes.length; i++) {
            if (hashTableSizes[i] > hashTableSize) {hashTableSize = hashTableSizes[i]; break;}
        }
        final Hashtable newHashTable = new Hashtable(hashTableSize);
        for (Enumeration en = oldHashTable.keys(); en.hasMoreElements();) {
            final String key = (String)en.nextElement();
            final String val = (String)oldHashTable.get(key);
            newHashTable.put( toJsonPath(key,escapeNames), lowerCaseValues ? val.toLowerCase() : val);
        }
        return newHashTable;
    }

    /**
     * Converts a path that starts with $ into a slash separated path; other paths are returned unchanged.
     * @param path the path to convert
     * @param openBrackets if true, a bracket at the start of a segment opens a bracketed name
     * @return the converted path
     * @throws CommandException
     */
    public static String toJsonPointer(String path, boolean openBrackets) throws CommandException {
        if (path.indexOf('$') != 0) {return path;}
        path = path.substring(1); //  remove the $ at the start
        final int START = 1;
        final int REGULARSTR = 2;
        final int ARRAYSTR = 3;
        final int TOKENSTR = 4;
        final int TOKENSTR_OPENBRKT = 5;
        final int CLOSE_BRKT = 6;

        int currentState = START;
        final StringBuilder sb = new StringBuilder("/");
        for (int i = 0; i < path.length(); i++) {
            boolean hasMoreChars = (i+1<path.length()?true:false);
            char c = path.charAt(i);
            char cc = '?';
            if (hasMoreChars) cc = path.charAt(i+1);
            switch (currentState) {
                case START:
                    if (openBrackets && hasMoreChars && c == '[' && cc == '\'') {currentState = TOKENSTR_OPENBRKT; sb.append("['");i++; }
                    else if (openBrackets && c == '[') {currentState = TOKENSTR; sb.append("[");}
                    else if (c == '.') {}
                    else {currentState = REGULARSTR; sb.append(c);}
                    break;
                case REGULARSTR:
                    if (c == '[') {currentState =  CLOSE_BRKT; i--;}   // read the bracket again in the CLOSE_BRKT state
                    else if (c == '.') {currentState = START; sb.append('/');}
                    else sb.append(c);
                    break;
                case ARRAYSTR:
                case TOKENSTR:
                    if (c == ']') {currentState =  CLOSE_BRKT;sb.append(']');}
                    else sb.append(c);
                    break;
                case TOKENSTR_OPENBRKT:
                    if (hasMoreChars && c == '\'' && cc == ']') {currentState = CLOSE_BRKT; sb.append("']");i++;}
                    else  sb.append(c);
                    break;
                case CLOSE_BRKT:
                    if ( c == '[' ) {currentState = ARRAYSTR; sb.append('[');}
                    else if (c == '.') {currentState = START; sb.append("/");}
                    else {currentState = REGULARSTR; sb.append(c);}
                    break;
            }
        }
        switch (currentState){
        case ARRAYSTR:
        case TOKENSTR: sb.append("]"); break; // handle ending with this
        case TOKENSTR_OPENBRKT: sb.append("']");break; // handle ending with this
        }
        return sb.toString();
    }

    /**
     * Returns the value for position i of the token list. An empty value that
     * directly follows a "{" token is replaced by JsonValues.EMPTY.
     * @param relativePath the token list
     * @param i the position in the token list
     * @param value the value to use, or null to read it from the token list
     * @return the resolved value
     */
    public static String resolveValue(TokenList relativePath, int i, String value) {
        if (value == null) value = relativePath.get(i);
        if ( i == 0) return value;
        if ( "{".equals (relativePath.get(i - 1) ) && (Strings.isNullOrEmpty(value)))
            return JsonValues.EMPTY;
        return value;
    }

        protected void checkJsonMarkup() throws CommandException {
                if (jsonMarkup != null) {
                    if ((jsonMarkup.contains(Strings.valueOrDefault(jsonPrefix, "json")))) {
                        } else {
                                throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 327685, "Invalid JSON markup. Expected json, but instead found [{0}].", jsonMarkup);
                                }
                        }
                if (jsonMarkup != null) jsonMarkup = null;
                }
}
