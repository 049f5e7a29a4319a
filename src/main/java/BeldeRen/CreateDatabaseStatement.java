package BeldeRen;

final class CreateDatabaseStatement extends AbstractStatement {
    public String toSql() {
        // Any other node type yields an empty string instead of an error.
        if (!(node instanceof CreateDatabaseNode)) {
            return "";
        }
        CreateDatabaseNode create = (CreateDatabaseNode) node;
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE DATABASE ");
        if (create.ifNotExists()) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append(create.getDatabaseName());
        StringBuilder propBuffer = new StringBuilder();
        for (int j = 0; j < create.getPropertyCount(); j++) {
            if (propBuffer.length() > 0) {
                propBuffer.append(", ");
            }
            final NameValuePair property = create.getProperty(j);
            propBuffer.append(property.name).append(" = '");
            // Only DBURL, compared case-insensitively, is expanded with the context. Other values
            // are copied as they are.
            if (Strings.equalsIgnoreCase("DBURL", property.name)) {
                String value = Strings.format((String) property.value, context);
                propBuffer.append(value);
            } else {
                propBuffer.append(property.value);
            }
            propBuffer.append("'");
        }
        // Name "sales" with properties a=1 and b=2 gives CREATE DATABASE sales a = '1', b = '2'.
        // With no properties the SQL ends in a space.
        sql.append(" ").append(propBuffer.toString());
        return sql.toString();

    }
}
