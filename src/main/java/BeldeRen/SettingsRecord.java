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

  /**
   * Returns a new object on each call. Changes to it are stored only through setStyle.
   */
  public StyleRecord getStyle() {
    StyleRecord style = new StyleRecord();
    style.load(getField(4));
    return style;
  }

  public boolean isFlagSet() {
    // Tests field 2, the one getLength reads. No setter here writes it.
    return isFieldSet(2);
  }

  public void setLeadingFlag(boolean flag)
  {
    setField(boolValue(flag), 0);
  }

  public void setStartOffset(long offset) {
    setField(longValue(offset), 1);
  }

  public void setEnabled(boolean enabled)
  {
    setField(boolValue(enabled), 3);
  }

  public void setStyle(StyleRecord style)
  {
    setField(style, 4);
  }

  public void setTrailingFlag(boolean flag)
  {
    setField(boolValue(flag), 5);
  }

  public SettingsRecord() {
    setId(idValue(21L));

    setFlags(192);

    setTrailingFlag(true);
  }
}
