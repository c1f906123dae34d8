package apps.driefcase.com.model;

/**
 * Request to deny a subscription.
 */
public class SubscriptionDenyRequest {

}
