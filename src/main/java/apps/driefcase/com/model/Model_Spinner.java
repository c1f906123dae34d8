/*
 * Holds a category name, a subcategory name, a job ID and a service ID for one selectable entry.
 */
package apps.driefcase.com.model;

public class Model_Spinner
{
    private String CategoryName , SubCategoryName;
    /**
     * JobId and ServiceId are ints that default to 0, so an unset ID looks the same as a real ID
     * of 0, unlike the name strings, which default to null.
     */
    private int JobId,ServiceId;

    public String getCategoryName() {
        return CategoryName;
    }

    public int getJobId() {
        return JobId;
    }

    public int getServiceId() {
        return ServiceId;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setJobId(int jobId) {
        JobId = jobId;
    }

    public void setServiceId(int serviceId) {
        ServiceId = serviceId;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }
}
