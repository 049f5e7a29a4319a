package BeldeRen;

class SettingsRecord extends RecordBase
{
  public long getStartOffset()
  {
    return asLong(getField(1), 0L);
  }

  public long getLength() {
    return asLong(getField(2), 0L);
  }

  public boolean isEnabled() {
    return asBoolean(getField(3), false);
  }

  public StyleRecord getStyle() {
    StyleRecord localStyle = new StyleRecord();
    localStyle.load(getField(4));
    return localStyle;
  }

  public boolean isFlagSet() {
    return isFieldSet(2);
  }

  public void setLeadingFlag(boolean paramBoolean)
  {
    setField(boolValue(paramBoolean), 0);
  }

  public void setStartOffset(long paramLong) {
    long l = paramLong;
    setField(longValue(l), 1);
  }

  public void setEnabled(boolean paramBoolean)
  {
    setField(boolValue(paramBoolean), 3);
  }

  public void setStyle(StyleRecord paramStyle)
  {
    setField(paramStyle, 4);
  }

  public void setTrailingFlag(boolean paramBoolean)
  {
    setField(boolValue(paramBoolean), 5);
  }

  public SettingsRecord() {
    setId(idValue(21L));

    setFlags(192);

    boolean bool = true;
    setTrailingFlag(bool);
  }
}
