/*
 * Supplies one int value each time getNumber is called.
 */
package unnamed;

public interface NumberProvider {
    int getNumber();
}
