/*
 * Column metadata base class holding name, alias, type string, scale and precision, with SQL and
 * Java type codes left to subclasses.
 */
package BeldeRen;

abstract class ResultColumn extends MetadataElement {
	private String name;
	private String alias;
	private String type;
	private int scale;
	private int precision;

	public ResultColumn() {
		this.alias = this.name = "";
		// Precision has no setter here, so it keeps this value of 1.
		this.scale = this.precision = 1;
		this.type = "";
	}

	public abstract int getSqlType();

	public abstract int getJavaType();

	public int getPrecision() {
		return this.precision;
	}

	public int getScale() {
		return this.scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return this.alias;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * True when scale is 0 or negative; the default scale of 1 counts as bounded.
	 */
	public boolean isUnbounded() {
		return this.getScale() <= 0;
	}

	/**
	 * Compares all five fields with equals and ==, but not the SQL or Java type codes.
	 */
	public boolean sameAs(ResultColumn other) {
		return this.name.equals(other.name) && this.alias.equals(other.alias) && this.scale == other.scale
				&& this.precision == other.precision && this.type.equals(other.type);
	}

	public boolean isNumeric() {
		return this.getSqlType() == 2;
	}
}
