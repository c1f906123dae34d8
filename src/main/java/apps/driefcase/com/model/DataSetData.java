/*
 * Declares an index and a list of DataPointData entries for one data set.
 */
package apps.driefcase.com.model;

import java.util.List;

public class DataSetData {

    private int index;
    private List<DataPointData> dataPointDataList;

    public DataSetData(int index, List<DataPointData> dataPointDataList) {
    }
}
