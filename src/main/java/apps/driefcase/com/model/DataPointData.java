/*
 * Declares an index, start and end times as longs, a field name and an int field value.
 */
package apps.driefcase.com.model;

public class DataPointData {

    private int index;
    private long startTime;
    private long endTime;
    private String fieldName;
    private int fieldValue;

    public DataPointData(int index, long startTime, long endTime, String fieldName, int fieldValue) {
    }
}
