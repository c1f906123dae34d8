package unnamed;

/**
 * Told the ids of a slot booking the EUA server accepted.
 */
public interface BookingListener {

    void onBookingCreated(String messageId, String transactionId);
}
