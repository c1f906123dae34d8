// Stand-in for the app's own backend: the endpoints of one area of the app.
package backend;

/** Each area of the app adds the routes its jobs call; StandInServer lists every area once. */
public interface Endpoints {
    void register(StandInServer server);
}
