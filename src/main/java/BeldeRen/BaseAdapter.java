package BeldeRen;

/** The base of the component adapters; PlaceholderAdapter adds nothing to it. */
class BaseAdapter {
}
