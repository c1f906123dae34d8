// Stand-in for the app's own backend: one part's set of endpoints.
package backend;

/** A part of the app adds the routes its jobs call; StandInServer lists every part once. */
public interface Endpoints {
    void register(StandInServer server);
}
