/*
 * Its single method decides from a model, a file and Options2 whether to accept.
 */
package unnamed;

import java.io.File;

public interface FileAcceptor {
    boolean accept(Object model, File file, Options2 options);
}
