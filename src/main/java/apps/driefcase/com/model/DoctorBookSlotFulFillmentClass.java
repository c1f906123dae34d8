/*
 * Describes a slot fulfillment as an id and a type string plus agent, start, end and tags objects,
 * each of its own class. Every field starts null and is reached only through its matching getter
 * and setter.
 */
package apps.driefcase.com.model;

public class DoctorBookSlotFulFillmentClass {

    private DoctorSlotAgentClass agent;
    /**
     * Start and end are separate types, so a start object can't be passed to setEnd, or an end
     * object to setStart, without a compile error.
     */
    private DoctorSlotEndClass end;
    private String id;
    private DoctorSlotStartClass start;
    private DoctorSlotTagsClass tags;
    private String type;

    public DoctorSlotAgentClass getAgent() {
        return agent;
    }

    public DoctorSlotEndClass getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public DoctorSlotStartClass getStart() {
        return start;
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

    public void setEnd(DoctorSlotEndClass end) {
        this.end = end;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStart(DoctorSlotStartClass start) {
        this.start = start;
    }

    public void setTags(DoctorSlotTagsClass tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }
}
