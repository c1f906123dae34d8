/*
 * Loads a class by name through the class loader of a given class, returning null instead of
 * throwing when the class cannot be found.
 */
package unnamed;

import java.security.AccessController;
import java.security.PrivilegedAction;

public abstract class ClassLoaderHelper {
    public static Class<?> loadClass(Class<?> delegateClass, final String name) {
        try {
            ClassLoader delegateClassLoader = delegateClass.getClassLoader();
            // A null loader means the class came from the bootstrap loader, so lookup falls back
            // to Class.forName in a privileged block, where a failure also yields null.
            if (delegateClassLoader != null) {
                return delegateClassLoader.loadClass(name);
            } else {
                return AccessController.doPrivileged(new PrivilegedAction<Class<?>>() {
                    @Override
                    public Class<?> run() {
                        try {
                            return Class.forName(name);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                });
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
