/*
 * Supplies a MySQL dialect with default parser options and a copy of the standard type map;
 * newInstance and clone both return a freshly constructed MySqlDialect.
 */
package BeldeRen;

class MySqlDialect extends Dialect {
    public MySqlDialect() {
        super(new ParserOptions());
        setTypeMap(TypeMapping.STANDARD.copy());
    }

    @Override
    public String getName() {
        return "MySQL";
    }

    @Override
    public Dialect newInstance() {
        return new MySqlDialect();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return newInstance();
    }
}
