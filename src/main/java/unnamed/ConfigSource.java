/*
 * Declares a marker interface that adds no members to ConfigBase.
 */
package unnamed;

public interface ConfigSource extends ConfigBase {
}
