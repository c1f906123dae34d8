/*
 * Fluent builder contract where asDefault and withConfig both return the builder for chaining.
 */
package unnamed;

public interface ChainBuilder extends BuilderBase {

    ChainBuilder asDefault();

    ChainBuilder withConfig(RequestConfig requestConfig);
}
