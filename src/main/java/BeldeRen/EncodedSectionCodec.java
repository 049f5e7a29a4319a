/*
 * Encodes and decodes a tag-48 structure made of sections in a fixed order. An optional engine
 * section tagged 160 comes first, then six sections that are always written, then three optional
 * flag sections tagged 161, 162 and 163. Decoding goes forward by offset and stops, returning the
 * current offset, as soon as a required section fails to decode or the data ends. Whether each
 * flag section is present is settled by peeking at its tag, at most once per instance. The
 * presence marks stay set for later encode calls.
 */
package BeldeRen;

class EncodedSectionCodec extends Asn1Element {
  /**
   * Written only when its present mark is set; decodeBody clears that mark when the next tag is
   * not 160.
   */
  EngineSection engineSection;
  SchemaSection schemaSection;
  PathSection pathSection;
  DataSection dataSection;
  TypeSection typeSection;
  DataSection rowSection;
  ColumnSection columnSection;
  /**
   * The three optional trailing sections start out marked absent. They are encoded only if a
   * caller or decodeBody marks them present.
   */
  FlagSection flag161;
  FlagSection flag162;
  FlagSection flag163;
  /**
   * These record that the tag probe for each flag section has run, so the probe is not repeated
   * and a result set earlier is not overwritten.
   */
  private boolean read161Done = false;
  private boolean read162Done = false;
  private boolean read163Done = false;

  public EncodedSectionCodec() {
    this.engineSection = new EngineSection(160);
    this.schemaSection = new SchemaSection();
    this.pathSection = new PathSection();
    this.dataSection = new DataSection();
    this.typeSection = new TypeSection();
    this.rowSection = new DataSection();
    this.columnSection = new ColumnSection();
    this.flag161 = new FlagSection();
    this.flag162 = new FlagSection();
    this.flag163 = new FlagSection();
    this.tag = 48;
    this.flag161.setTag(161);
    this.flag162.setTag(162);
    this.flag163.setTag(163);
    this.flag161.setPresent(false);
    this.flag162.setPresent(false);
    this.flag163.setPresent(false);
    this.engineSection.value = new EngineValue();
  }

  @Override
  public void encode(ByteOutput out) throws EngineCheckedException {
    // Sections are encoded into a separate buffer, and only the finished bytes are copied to out.
    ByteOutput body = new ByteOutput();
    if (this.engineSection.present) {
      this.engineSection.encode(body);
    }

    this.schemaSection.encode(body);
    this.pathSection.encode(body);
    this.dataSection.encode(body);
    this.typeSection.encode(body);
    this.rowSection.encode(body);
    this.columnSection.encode(body);
    body.setTag(this.tag);
    if (this.flag161.isPresent()) {
      // The tag is set again just before encoding, so each flag section always goes out with its
      // fixed tag even if it was changed in between.
      this.flag161.setTag(161);
      this.flag161.encode(body);
    }

    if (this.flag162.isPresent()) {
      this.flag162.setTag(162);
      this.flag162.encode(body);
    }

    if (this.flag163.isPresent()) {
      this.flag163.setTag(163);
      this.flag163.encode(body);
    }

    out.write(body.toByteArray());
  }

  @Override
  protected int decodeBody(byte[] data, int offset) {
    // Empty or used-up input leaves every section undecoded and the offset unchanged.
    if (offset >= data.length) {
      return offset;
    } else {
      // A 160 tag means the optional engine section is there. If the tag differs and the section
      // was not decoded earlier, it is marked absent so encode will skip it.
      if (this.peekTag(data, offset) == 160) {
        offset = this.engineSection.decode(data, offset);
      } else if (!this.engineSection.decoded) {
        this.engineSection.setPresent(false);
      }

      offset = this.schemaSection.decode(data, offset);
      // Each required section must decode before the next is tried. On failure the offset reached
      // so far is returned and the later sections stay undecoded.
      if (!this.schemaSection.decoded) {
        return offset;
      } else {
        offset = this.pathSection.decode(data, offset);
        if (!this.pathSection.decoded) {
          return offset;
        } else {
          offset = this.dataSection.decode(data, offset);
          if (!this.dataSection.decoded) {
            return offset;
          } else {
            offset = this.typeSection.decode(data, offset);
            if (!this.typeSection.decoded) {
              return offset;
            } else {
              offset = this.rowSection.decode(data, offset);
              if (!this.rowSection.decoded) {
                return offset;
              } else {
                offset = this.columnSection.decode(data, offset);
                if (!this.columnSection.decoded) {
                  return offset;
                } else {
                  if (!this.read161Done) {
                    // The bounds check comes before peekTag, so data that ends after the column
                    // section ends decoding without reading past the array.
                    if (offset >= data.length) {
                      return offset;
                    }

                    this.checkTag161(data, offset);
                  }

                  if (this.flag161.isPresent()) {
                    offset = this.flag161.decode(data, offset);
                  }

                  if (!this.read162Done) {
                    if (offset >= data.length) {
                      return offset;
                    }

                    this.checkTag162(data, offset);
                  }

                  if (this.flag162.isPresent()) {
                    offset = this.flag162.decode(data, offset);
                  }

                  if (!this.read163Done) {
                    if (offset >= data.length) {
                      return offset;
                    }

                    this.checkTag163(data, offset);
                  }

                  if (this.flag163.isPresent()) {
                    offset = this.flag163.decode(data, offset);
                  }

                  // finishDecode receives the offset after the last section that was read.
                  return this.finishDecode(data, offset);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Marks the section present only on a matching tag. Either way the probe counts as done, so a
   * tag that does not match leaves the section absent for good.
   */
  private void checkTag161(byte[] data, int offset) {
    if (this.peekTag(data, offset) == 161) {
      this.flag161.setPresent(true);
    }

    this.read161Done = true;
  }

  private void checkTag162(byte[] data, int offset) {
    if (this.peekTag(data, offset) == 162) {
      this.flag162.setPresent(true);
    }

    this.read162Done = true;
  }

  private void checkTag163(byte[] data, int offset) {
    if (this.peekTag(data, offset) == 163) {
      this.flag163.setPresent(true);
    }

    this.read163Done = true;
  }
}
