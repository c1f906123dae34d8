/*
 * Request that attaches a health id, and optionally a health ID number, to a user. The constructor
 * copies sign-up type, user type, location and title from DriefCaseApplication. The setters for
 * the health id and number normalise their input before storing it.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class AddHealthIdRequest {
  public String UserId = "";
  public String HealthId = "";
  public String RequestId = "";
  public boolean WantToFetchRecord = true;
  public boolean IsHealthIdCreated;
  public String HealthIdCreatedVia;
  /**
   * These two fields have setters but no getters.
   */
  public boolean IsHealthIDNumberCreated;
  public String HealthIDNumberCreatedVia;
  public String healthIdNumber;
  String SignUpType;
  String SignUpAs;
  String PartnerID;
  String PartnerName;

  /**
   * Reads the DriefCaseApplication values once, at construction, so later changes there are not
   * seen by an existing request.
   */
  public AddHealthIdRequest() {
    healthIdNumber = "";
    SignUpType = DriefCaseApplication.getCtSignUpType();
    SignUpAs = DriefCaseApplication.getSelectedUserType();
    PartnerID = DriefCaseApplication.getCurrentLocation();
    PartnerName = DriefCaseApplication.getTitle();
  }

  public String getHealthId() {
    return HealthId;
  }

  public String getHealthIdCreatedVia() {
    return HealthIdCreatedVia;
  }

  public String getHealthIdNumber() {
    return healthIdNumber;
  }

  public String getPartnerID() {
    return PartnerID;
  }

  public String getPartnerName() {
    return PartnerName;
  }

  public String getRequestId() {
    return RequestId;
  }

  public String getSignUpAs() {
    return SignUpAs;
  }

  public String getSignUpType() {
    return SignUpType;
  }

  public String getUserId() {
    return UserId;
  }

  public boolean isHealthIdCreated() {
    return IsHealthIdCreated;
  }

  public boolean isWantToFetchRecord() {
    return WantToFetchRecord;
  }

  public void setHealthIDNumberCreated(boolean healthIDNumberCreated) {
    IsHealthIDNumberCreated = healthIDNumberCreated;
  }

  public void setHealthIDNumberCreatedVia(String healthIDNumberCreatedVia) {
    HealthIDNumberCreatedVia = healthIDNumberCreatedVia;
  }

  public void setHealthId(String healthId) {
    if (healthId != null) {
      if (!healthId.endsWith("@abdm")) {
        healthId = healthId + "@abdm";
      }
      HealthId = healthId;
    }

  }

  public void setHealthIdCreated(boolean healthIdCreated) {
    IsHealthIdCreated = healthIdCreated;
  }

  public void setHealthIdCreatedVia(String healthIdCreatedVia) {
    HealthIdCreatedVia = healthIdCreatedVia;
  }

  /**
   * Turns "NA" in any letter case into "", so "na" and "NA" both store "". Any other value,
   * including null, is stored as given.
   */
  public void setHealthIdNumber(String healthIdNumber) {
    if ((healthIdNumber != null) && healthIdNumber.equalsIgnoreCase("NA")) {
      healthIdNumber = "";
    }
    this.healthIdNumber = healthIdNumber;
  }

  public void setRequestId(String requestId) {
    RequestId = requestId;
  }

  public void setUserId(String userId) {
    UserId = userId;
  }

  public void setWantToFetchRecord(boolean wantToFetchRecord) {
    WantToFetchRecord = wantToFetchRecord;
  }
}
