package unnamed;

import java.util.HashSet;

/**
 * Keeps track of the registered library modules.
 */
public abstract class ModuleRegistry {
  public static final int VERSION;
  private static final HashSet<String> registeredModules;
  private static String moduleNames;

  static {
    VERSION = 0;
    registeredModules = new HashSet<>();
    // The list starts with one name, so appended entries always follow a separator.
    moduleNames = "media3.common";
  }

  /**
   * Register a module.
   *
   * @param moduleName the name of the library.
   */
  public static synchronized void registerModule(String moduleName) {
    // add returns false for a name already present, so each name is appended once: "media3.ui"
    // gives "media3.common, media3.ui".
    if (registeredModules.add(moduleName)) {
      moduleNames += ", " + moduleName;
    }
  }

  /**
   * Returns the comma-separated names of the registered modules, registered using
   * {@link #registerModule(String)}.
   */
  public static synchronized String getRegisteredModules() {
    return moduleNames;
  }
}
