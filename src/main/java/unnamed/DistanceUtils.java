package unnamed;

import android.location.Location;

import apps.driefcase.com.model.PMJAYHospitalListModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Orders hospitals by their straight-line distance from a point.
 */
public class DistanceUtils {

    /**
     * Nearest first; each hospital keeps its distance in metres. Hospitals without coordinates
     * (latitude and longitude both 0) go last.
     */
    public static void sortByDistance(ArrayList hospitals, double latitude, double longitude) {
        float[] result = new float[1];
        for (Object item : hospitals) {
            PMJAYHospitalListModel hospital = (PMJAYHospitalListModel) item;
            if (hospital.getLatitude() == 0 && hospital.getLongitude() == 0) {
                hospital.setDistance(Float.MAX_VALUE);
            } else {
                Location.distanceBetween(latitude, longitude, hospital.getLatitude(), hospital.getLongitude(), result);
                hospital.setDistance(result[0]);
            }
        }
        Collections.sort(hospitals, (o1, o2) -> Float.compare(((PMJAYHospitalListModel) o1).getDistance(), ((PMJAYHospitalListModel) o2).getDistance()));
    }
}
