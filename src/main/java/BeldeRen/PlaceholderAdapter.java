package BeldeRen;

/**
 * Adapter without members of its own
 */
class PlaceholderAdapter extends BaseAdapter
{
}
