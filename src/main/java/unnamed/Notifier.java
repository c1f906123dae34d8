/*
 * Single-method interface whose notifyListener takes no arguments and returns nothing.
 */
package unnamed;

interface Notifier {
    void notifyListener();
}
