/*
 * Pairs an int type code with a health type name; both fields are public, so they can be set
 * without the setters.
 */
package apps.driefcase.com.model;

public class Model_otherHelthTypeListItem {
	/**
	 * OtherType is 0 until set.
	 */
	public int OtherType;
	public String OtherHealthType;
	public String getOtherHealthType() {
		return OtherHealthType;
	}
	public int getOtherType() {
		return OtherType;
	}
	public void setOtherHealthType(String otherHealthType) {
		OtherHealthType = otherHealthType;
	}
	public void setOtherType(int otherType) {
		OtherType = otherType;
	}
	
}
