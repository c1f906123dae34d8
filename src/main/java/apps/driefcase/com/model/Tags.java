package apps.driefcase.com.model;

import java.io.Serializable;

/**
 * Tags of a PHR profile.
 */
public class Tags implements Serializable {

}
