/*
 * Declares an empty class with no fields or methods.
 */
package apps.driefcase.com.model;

public class HeartBeatActivityRequest {
}
