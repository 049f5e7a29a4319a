package BeldeRen;

/** Base of the metadata the server describes to its clients. */
abstract class MetadataElement {
}
