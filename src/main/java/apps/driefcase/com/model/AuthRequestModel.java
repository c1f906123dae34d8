/*
 * Declares an empty type with no fields or methods.
 */
package apps.driefcase.com.model;

public class AuthRequestModel {
}
