/*
 * Gathers everything about one doctor slot: the search context, flat string ids, dates and times,
 * and nested agent, descriptor, start, end, quote, tags and patient objects. It reuses the search
 * result context and descriptor classes, so data read from a search result can be set here
 * directly. Every property is independent: setting one never updates another.
 */
package apps.driefcase.com.model;

public class DoctorSlotAllDetails {
    /**
     * Holds the same object passed to setContext, not a copy, so later edits to that context
     * change what this slot reports.
     */
    private DoctorSearchResultContextClass context;
    private String categoryId;
    private String currency;
    /**
     * startDate, endDate, startTime and endTime are plain strings kept apart from the start and
     * end objects, so the flat fields and the nested times can disagree unless the caller sets
     * both.
     */
    private String endDate;
    private String fulfillmentId;
    private String id;
    private String itemId;
    private String providerId;
    private String startDate;
    private String endTime;
    private String startTime;
    private String type;
    /**
     * Public, unlike the other fields, so code can assign it directly without setAgent; both
     * routes write the same field.
     */
    public DoctorSlotAgentClass agent;
    private DoctorSearchResultDescriptorClass descriptor;
    /**
     * end and start wrap a time object; read the time through getEnd().getTime(), checking each
     * step for null.
     */
    private DoctorSlotEndClass end;
    private DoctorSlotQuoteClass quote;
    private DoctorSlotStartClass start;
    /**
     * Carries the slot id; null until setTags is called.
     */
    private DoctorSlotTagsClass tags;
    /**
     * Null until setPatientDetailClass is called; no patient is attached by default.
     */
    private PatientDetailClass patientDetailClass;

    public DoctorSlotAgentClass getAgent() {
        return agent;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public DoctorSearchResultContextClass getContext() {
        return context;
    }

    public String getCurrency() {
        return currency;
    }

    public DoctorSearchResultDescriptorClass getDescriptor() {
        return descriptor;
    }

    public DoctorSlotEndClass getEnd() {
        return end;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFulfillmentId() {
        return fulfillmentId;
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public PatientDetailClass getPatientDetailClass() {
        return patientDetailClass;
    }

    public String getProviderId() {
        return providerId;
    }

    public DoctorSlotQuoteClass getQuote() {
        return quote;
    }

    public DoctorSlotStartClass getStart() {
        return start;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public DoctorSlotTagsClass getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public void setAgent(DoctorSlotAgentClass agent) {
        this.agent = agent;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setContext(DoctorSearchResultContextClass context) {
        this.context = context;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescriptor(DoctorSearchResultDescriptorClass descriptor) {
        this.descriptor = descriptor;
    }

    public void setEnd(DoctorSlotEndClass end) {
        this.end = end;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFulfillmentId(String fulfillmentId) {
        this.fulfillmentId = fulfillmentId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPatientDetailClass(PatientDetailClass patientDetailClass) {
        this.patientDetailClass = patientDetailClass;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setQuote(DoctorSlotQuoteClass quote) {
        this.quote = quote;
    }

    public void setStart(DoctorSlotStartClass start) {
        this.start = start;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTags(DoctorSlotTagsClass tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

}
