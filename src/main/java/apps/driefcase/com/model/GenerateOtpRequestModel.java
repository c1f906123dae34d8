/*
 * Adds nothing to RequestBaseModel; every field and method comes from that base class.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GenerateOtpRequestModel extends RequestBaseModel {}
