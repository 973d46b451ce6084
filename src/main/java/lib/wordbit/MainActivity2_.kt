package lib.wordbit

/**
 * The launcher activity named by AppManager and the manifest.
 */
class MainActivity2_ : MainActivity2()
