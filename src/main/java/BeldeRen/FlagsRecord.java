/*
 * Typed view over a RecordBase value list: indexes 0 to 7 are read and written as longs defaulting
 * to 0, and index 8 as a boolean defaulting to false, each converted through the inherited
 * helpers.
 */
package BeldeRen;

class FlagsRecord extends RecordBase {
  public long getField0() {return toLong(getValue(0), 0l);}
  public long getField1() {return toLong(getValue(1), 0l);}
  public long getField2() {return toLong(getValue(2), 0l);}
  public long getField3() {return toLong(getValue(3), 0l);}
  public long getField4() {return toLong(getValue(4), 0l);}
  public long getField5() {return toLong(getValue(5), 0l);}
  public long getField6() {return toLong(getValue(6), 0l);}
  public long getField7() {return toLong(getValue(7), 0l);}
  public boolean getFlag8() {return toBoolean(getValue(8), false);}

  /**
   * These use the inherited get(int) rather than the getValue conversion used by the getters
   * above.
   */
  public boolean getFlag0() {return get(0);}
  public boolean getFlag2() {return get(2);}
  public boolean getFlag3() {return get(3);}
  public boolean getFlag4() {return get(4);}
  public boolean getFlag5() {return get(5);}
  public boolean getFlag6() {return get(6);}
  public boolean getFlag7() {return get(7);}

  /**
   * Each setter converts with fromLong or fromBoolean and writes at the same index its getter
   * reads.
   */
  public void setField0(long field0) {setValue(fromLong(field0), 0);}
  public void setField1(long field1) {setValue(fromLong(field1), 1);}
  public void setField2(long field2) {setValue(fromLong(field2), 2);}
  public void setField3(long field3) {setValue(fromLong(field3), 3);}
  public void setField4(long field4) {setValue(fromLong(field4), 4);}
  public void setField5(long field5) {setValue(fromLong(field5), 5);}
  public void setField6(long field6) {setValue(fromLong(field6), 6);}
  public void setFlag8(boolean flag8) {setValue(fromBoolean(flag8), 8);}

  public FlagsRecord() {
    // Every new record starts with the type from typeOf(19l) and a length of 192.
    setType(typeOf(19l));
    setLength(192);
  }
}
