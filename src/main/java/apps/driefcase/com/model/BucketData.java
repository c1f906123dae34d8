/*
 * Declares a bucket shape: an int index, start and end times as longs, and a list of DataSetData.
 */
package apps.driefcase.com.model;

import java.util.List;

public
class BucketData {

    private int index;
    private long startTime;
    private long endTime;
    private List<DataSetData> dataSetDataList;

    public BucketData(int index, long startTime, long endTime, List<DataSetData> dataSetDataList) {
    }
}
