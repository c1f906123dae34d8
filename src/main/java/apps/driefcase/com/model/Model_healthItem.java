/*
 * Holds four readings, weight, cholestorl, blood_sugar and blood_pressure, each as a string with
 * no units attached.
 */
package apps.driefcase.com.model;

public class Model_healthItem
{
    /**
     * Each reading is a string, so any number or text format is accepted as is; callers must parse
     * a reading before comparing it.
     */
    private String weight,cholestorl,blood_sugar,blood_pressure;

    public String getBlood_pressure() {
        return blood_pressure;
    }

    public String getBlood_sugar() {
        return blood_sugar;
    }

    public String getCholestorl() {
        return cholestorl;
    }

    public String getWeight() {
        return weight;
    }

    public void setBlood_pressure(String blood_pressure) {
        this.blood_pressure = blood_pressure;
    }

    public void setBlood_sugar(String blood_sugar) {
        this.blood_sugar = blood_sugar;
    }

    public void setCholestorl(String cholestorl) {
        this.cholestorl = cholestorl;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
