/*
 * Contract that turns a RequestModel into a raw List.
 */
package unnamed;

import java.util.List;

public interface ItemMapper2 {
    List map(RequestModel requestModel);
}
