/*
 * Holds a label and an average, a minimum and a maximum value, all as strings with a plain getter
 * and setter each.
 */
package apps.driefcase.com.model;

public class DayHeartBeatData {

    private String forValue;

    /**
     * The three values start as "00" rather than empty, so a value never set still reads as two
     * digits; forValue has no default and stays null.
     */
    private String averageValue="00";
    private String minValue="00";
    private String maxValue="00";

    public String getAverageValue() {
        return averageValue;
    }

    public String getForValue() {
        return forValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setAverageValue(String averageValue) {
        this.averageValue = averageValue;
    }

    public void setForValue(String forValue) {
        this.forValue = forValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }
}
