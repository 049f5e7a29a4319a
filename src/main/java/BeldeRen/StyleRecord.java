package BeldeRen;

/** A style: a record nested in another record's slot. */
class StyleRecord extends RecordBase
{
}
