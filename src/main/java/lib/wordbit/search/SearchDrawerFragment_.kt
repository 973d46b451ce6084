package lib.wordbit.search

/**
 * The search drawer fragment MainModule provides.
 */
class SearchDrawerFragment_ : SearchDrawerFragment()
