/*
 * Holds the context block of a doctor search result as mutable string properties, each read and
 * written through a plain getter and setter pair. Nothing here validates, parses or links fields
 * to one another, so any combination of values, including null, can be stored.
 */
package apps.driefcase.com.model;

public class DoctorSearchResultContextClass {

    /**
     * Every field except key and ttl starts as the empty string, so their getters return "" until
     * set; passing null to a setter replaces that default with null.
     */
    private String domain= "", country= "", city= "",action= "",core_version= "",consumer_id= "",consumer_uri= "",message_id= "",
            timestamp= "",transaction_id= "",key, ttl,provider_id= "",provider_uri= "";

    public String getAction() {
        return action;
    }

    public String getCity() {
        return city;
    }

    public String getConsumer_id() {
        return consumer_id;
    }

    public String getConsumer_uri() {
        return consumer_uri;
    }

    public String getCore_version() {
        return core_version;
    }

    public String getCountry() {
        return country;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns null until setKey is called, because key has no initial value.
     */
    public String getKey() {
        return key;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public String getProvider_uri() {
        return provider_uri;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    /**
     * Returns null until setTtl is called, because ttl has no initial value, unlike the other
     * fields.
     */
    public String getTtl() {
        return ttl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConsumer_id(String consumer_id) {
        this.consumer_id = consumer_id;
    }

    public void setConsumer_uri(String consumer_uri) {
        this.consumer_uri = consumer_uri;
    }

    public void setCore_version(String core_version) {
        this.core_version = core_version;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setProvider_uri(String provider_uri) {
        this.provider_uri = provider_uri;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }
}
