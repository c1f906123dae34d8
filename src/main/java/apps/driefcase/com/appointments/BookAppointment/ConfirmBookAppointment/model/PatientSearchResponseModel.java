/*
 * Holds the reply to a patient search and lets it pass between Android components as a Parcel. The
 * outer model wraps one Result, which carries one person's profile strings, two flags and two
 * optional lists of MemberList and MasterList entries. On writing, the outer model stores Result
 * through writeValue, and Result stores each list element through writeList. Reading rebuilds the
 * same tree through each type's CREATOR in the same order. For each of the four Parcelable types,
 * writeToParcel and the Parcel constructor must handle the same fields in the same sequence,
 * because the parcel holds values by position and keeps no field names.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The only state declared here is the Result, and only that Result is written to the parcel. Any
 * state held by ResponseBaseModel is not written by this class and does not survive a round trip
 * through writeToParcel and CREATOR.
 */
public class PatientSearchResponseModel extends ResponseBaseModel implements Parcelable
{
    /**
     * May be null. writeValue and readValue carry a null through the parcel as null, so a reply
     * without a Result comes back the same way.
     */
    private Result Result;

    public Result getResult ()
    {
        return Result;
    }

    public void setResult (Result Result)
    {
        this.Result = Result;
    }




    /**
     * Returns 0 because none of the written values are file descriptors. The three nested types do
     * the same.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type and, for a Parcelable, its class name before it
        // calls Result.writeToParcel. That is why the reader needs a class loader that can find
        // Result.
        dest.writeValue(this.Result);
    }

    /**
     * Builds an empty reply in code. Result stays null until setResult is called.
     */
    public PatientSearchResponseModel() {
    }

    protected PatientSearchResponseModel(Parcel in) {
        // Mirrors writeToParcel. readValue reads the type tag, loads the class through Result's
        // class loader and passes the bytes to Result.CREATOR, so the cast works only when the
        // writer stored a Result or null.
        this.Result = (PatientSearchResponseModel.Result) in.readValue(PatientSearchResponseModel.Result.class.getClassLoader());
    }

    /**
     * Android finds this field by its name when unparcelling, so it must stay public, static and
     * named CREATOR. createFromParcel hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<PatientSearchResponseModel> CREATOR = new Parcelable.Creator<PatientSearchResponseModel>() {
        @Override
        public PatientSearchResponseModel createFromParcel(Parcel source) {
            return new PatientSearchResponseModel(source);
        }

        @Override
        public PatientSearchResponseModel[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null; a size of 0
            // gives an empty array.
            return new PatientSearchResponseModel[size];
        }
    };


    /**
     * One person's record in the reply, together with the MemberList and MasterList entries
     * attached to it. Only the Parcel constructor is declared, so Java supplies no no-argument
     * constructor, and new instances come from CREATOR or that constructor.
     */
    public static class Result implements Parcelable {
        private String CityId;

        private String AadhaarNumber;

        private String PinCodeId;

        private String LastName;

        private String BirthDate;

        private String City;

        private String Pincode;

        /**
         * Declared among the strings, but written to the parcel last, as a single byte next to
         * IsIntegrated.
         */
        private boolean IsPatient;

        /**
         * A marker byte in the parcel keeps null apart from an empty list. A reader must therefore
         * still check for null after unparcelling.
         */
        private ArrayList<MemberList> MemberList;

        private ArrayList<MasterList> MasterList;

        private String PatientProfile;

        private String CTGender;

        private String Email;

        private String BloodGroup;

        private boolean IsIntegrated;

        private String MemberOfUserId;

        private String FirstName;

        private String PatientId;

        private String MobileNumber;

        private String UserMemberId;

        public String getCityId ()
        {
            return CityId;
        }

        public void setCityId (String CityId)
        {
            this.CityId = CityId;
        }

        public String getAadhaarNumber ()
        {
            return AadhaarNumber;
        }

        public void setAadhaarNumber (String AadhaarNumber)
        {
            this.AadhaarNumber = AadhaarNumber;
        }

        public String getPinCodeId ()
        {
            return PinCodeId;
        }

        public void setPinCodeId (String PinCodeId)
        {
            this.PinCodeId = PinCodeId;
        }

        public String getLastName ()
        {
            return LastName;
        }

        public void setLastName (String LastName)
        {
            this.LastName = LastName;
        }

        public String getBirthDate ()
        {
            return BirthDate;
        }

        public void setBirthDate (String BirthDate)
        {
            this.BirthDate = BirthDate;
        }

        public String getCity ()
        {
            return City;
        }

        public void setCity (String City)
        {
            this.City = City;
        }

        /**
         * The getter and setter are named PinCode while the field is Pincode. Renaming either side
         * leaves the parcel unchanged, because the parcel is positional.
         */
        public String getPinCode ()
        {
            return Pincode;
        }

        public void setPinCode (String PinCode)
        {
            this.Pincode = PinCode;
        }

        /**
         * The flag accessors here use the is/set form. MasterList uses getIs/setIs for the same
         * two flags.
         */
        public boolean isPatient() {
            return IsPatient;
        }

        public boolean isIntegrated() {
            return IsIntegrated;
        }

        /**
         * Returns the stored list itself, and setMemberList stores the caller's list itself. A
         * later change to that list shows up here and in any parcel written afterwards.
         */
        public ArrayList<MemberList> getMemberList()
        {
            return MemberList;
        }

        public void setMemberList(ArrayList<MemberList> MemberList)
        {
            this.MemberList = MemberList;
        }
        public ArrayList<MasterList> getMasterList()
        {
            return MasterList;
        }

        public void setMasterList(ArrayList<MasterList> MasterList)
        {
            this.MasterList = MasterList;
        }

        public String getPatientProfile ()
        {
            return PatientProfile;
        }

        public void setPatientProfile (String PatientProfile)
        {
            this.PatientProfile = PatientProfile;
        }

        public String getCTGender ()
        {
            return CTGender;
        }

        public void setCTGender (String CTGender)
        {
            this.CTGender = CTGender;
        }

        public String getEmail ()
        {
            return Email;
        }

        public void setEmail (String Email)
        {
            this.Email = Email;
        }

        public String getBloodGroup ()
        {
            return BloodGroup;
        }

        public void setBloodGroup (String BloodGroup)
        {
            this.BloodGroup = BloodGroup;
        }

        public void setIntegrated(boolean integrated) {
            IsIntegrated = integrated;
        }

        public void setPatient(boolean patient) {
            IsPatient = patient;
        }

        public String getMemberOfUserId ()
        {
            return MemberOfUserId;
        }

        public void setMemberOfUserId (String MemberOfUserId)
        {
            this.MemberOfUserId = MemberOfUserId;
        }

        public String getFirstName ()
        {
            return FirstName;
        }

        public void setFirstName (String FirstName)
        {
            this.FirstName = FirstName;
        }

        public String getPatientId ()
        {
            return PatientId;
        }

        public void setPatientId (String PatientId)
        {
            this.PatientId = PatientId;
        }

        public String getMobileNumber ()
        {
            return MobileNumber;
        }

        public void setMobileNumber (String MobileNumber)
        {
            this.MobileNumber = MobileNumber;
        }

        public String getUserMemberId ()
        {
            return UserMemberId;
        }

        public void setUserMemberId (String UserMemberId)
        {
            this.UserMemberId = UserMemberId;
        }

        /**
         * Debug text only. It leaves out MasterList, MemberOfUserId, UserMemberId and both flags,
         * so two records that differ only in those fields print the same.
         */
        @Override
        public String toString()
        {
            return "ClassPojo [PinCode = "+Pincode+", CityId = "+CityId+", AadhaarNumber = "+AadhaarNumber+", PinCodeId = "+PinCodeId+", LastName = "+LastName+", BirthDate = "+BirthDate+", City = "+City+", MemberList = "+MemberList+", PatientProfile = "+PatientProfile+", CTGender = "+CTGender+", Email = "+Email+", BloodGroup = "+BloodGroup+", FirstName = "+FirstName+", PatientId = "+PatientId+", MobileNumber = "+MobileNumber+"]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 7 strings, then two optional lists each behind a marker byte, then 9 more
         * strings, then two flag bytes. The Parcel constructor below must read exactly this
         * sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Pincode);
            dest.writeString(this.CityId);
            dest.writeString(this.AadhaarNumber);
            dest.writeString(this.PinCodeId);
            dest.writeString(this.LastName);
            dest.writeString(this.BirthDate);
            dest.writeString(this.City);
            // A marker byte of 0 means the list is null and nothing more is written for it. A 1
            // means writeList follows with the element count and then each element. Example: an
            // empty list writes 1 and a count of 0, and it reads back as an empty list, not as
            // null.
            if (MemberList == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                // writeList writes each element through writeValue, so each MemberList goes in
                // with its class name and then the output of its own writeToParcel.
                dest.writeList(this.MemberList);
            }
            if (MasterList == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeList(this.MasterList);
            }
            dest.writeString(this.PatientProfile);
            dest.writeString(this.CTGender);
            dest.writeString(this.Email);
            dest.writeString(this.BloodGroup);
            dest.writeString(this.FirstName);
            dest.writeString(this.PatientId);
            dest.writeString(this.MobileNumber);
            dest.writeString(this.MemberOfUserId);
            dest.writeString(this.UserMemberId);
            // Each boolean takes one byte, 1 for true and 0 for false. The reader treats any
            // nonzero byte as true.
            dest.writeByte((byte)(this.IsPatient ? 1 : 0));
            dest.writeByte((byte)(this.IsIntegrated ? 1 : 0));
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or moving a
         * field on one side only shifts every later read, which puts wrong values into all the
         * fields after it.
         */
        protected Result(Parcel in) {
            this.Pincode = in.readString();
            this.CityId = in.readString();
            this.AadhaarNumber = in.readString();
            this.PinCodeId = in.readString();
            this.LastName = in.readString();
            this.BirthDate = in.readString();
            this.City = in.readString();
            // Compares with 1 to match the writer's marker. When the writer stored 0, the list
            // stays null and the next read is the string for PatientProfile.
            if (in.readByte() == 1) {
                this.MemberList = new ArrayList<MemberList>();
                // Passes MemberList's own class loader so that readList can resolve the class name
                // stored with each element.
                in.readList(this.MemberList, MemberList.class.getClassLoader());
            } else {
                this.MemberList = null;
            }
            if (in.readByte() == 1) {
                this.MasterList = new ArrayList<MasterList>();
                in.readList(this.MasterList, MasterList.class.getClassLoader());
            } else {
                this.MasterList = null;
            }
            this.PatientProfile = in.readString();
            this.CTGender = in.readString();
            this.Email = in.readString();
            this.BloodGroup = in.readString();
            this.FirstName = in.readString();
            this.PatientId = in.readString();
            this.MobileNumber = in.readString();
            this.MemberOfUserId = in.readString();
            this.UserMemberId = in.readString();
            // A stored 1 gives true and a stored 0 gives false. These two bytes are the last items
            // of Result in the parcel.
            this.IsPatient = in.readByte() != 0;
            this.IsIntegrated = in.readByte() != 0;
        }

        /**
         * Used by readValue in the outer model and by any caller that unparcels a Result directly.
         * Both paths go through the Parcel constructor.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    /**
     * One entry in Result's member list. It carries most of Result's profile fields, plus five
     * flags (isChecked, isDummy, isMaster, IsPatient and IsIntegrated) and the MasterEmail and
     * MasterMBNumber strings. Its parcel layout differs from those of Result and MasterList, so
     * their bytes cannot be read as one another.
     */
    public static class MemberList  implements  Parcelable{
        private String PatientProfile;

        private String CTGender;

        /**
         * isChecked, isDummy and isMaster change only through their setters or the Parcel
         * constructor. In this file, only their getters and writeToParcel read them.
         */
        private boolean isChecked;

        private String UserMemberId;

        private boolean isDummy;

        private String Email;

        private boolean isMaster;

        private String BloodGroup;

        private String City;

        private String MstRelationshipId;

        private String FirstName;

        private String BirthDate;

        private String LastName;

        private String MobileNumber;

        private String MemberOfUserId;

        private String PatientId;
        private String Pincode;
        private String AadhaarNumber;
        private String PincodeId;
        /**
         * MasterEmail and MasterMBNumber exist only on MemberList, not on Result or MasterList.
         */
        private String MasterEmail;
        private String MasterMBNumber;
        private boolean IsPatient;

        private boolean IsIntegrated;

        public String getPatientProfile ()
        {
            return PatientProfile;
        }

        public void setPatientProfile (String PatientProfile)
        {
            this.PatientProfile = PatientProfile;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public boolean isDummy() {
            return isDummy;
        }

        public void setDummy(boolean dummy) {
            isDummy = dummy;
        }

        public boolean isMaster() {
            return isMaster;
        }

        public void setMaster(boolean master) {
            isMaster = master;
        }

        public String getCTGender() {
            return CTGender;
        }

        public void setCTGender(String CTGender) {
            this.CTGender = CTGender;
        }

        public String getUserMemberId() {
            return UserMemberId;
        }

        public void setUserMemberId(String userMemberId) {
            UserMemberId = userMemberId;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getBloodGroup() {
            return BloodGroup;
        }

        public void setBloodGroup(String bloodGroup) {
            BloodGroup = bloodGroup;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public void setIntegrated(boolean integrated) {
            IsIntegrated = integrated;
        }

        public void setPatient(boolean patient) {
            IsPatient = patient;
        }

        public String getMstRelationshipId() {
            return MstRelationshipId;
        }

        public void setMstRelationshipId(String mstRelationshipId) {
            MstRelationshipId = mstRelationshipId;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getBirthDate() {
            return BirthDate;
        }

        public void setBirthDate(String birthDate) {
            BirthDate = birthDate;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getMobileNumber() {
            return MobileNumber;
        }

        public void setMobileNumber(String mobileNumber) {
            MobileNumber = mobileNumber;
        }

        public String getMemberOfUserId() {
            return MemberOfUserId;
        }

        public void setMemberOfUserId(String memberOfUserId) {
            MemberOfUserId = memberOfUserId;
        }

        public String getPatientId() {
            return PatientId;
        }

        public void setPatientId(String patientId) {
            PatientId = patientId;
        }

        public boolean isIntegrated() {
            return IsIntegrated;
        }

        public boolean isPatient() {
            return IsPatient;
        }

        public String getPincode() {
            return Pincode;
        }

        public void setPincode(String pincode) {
            Pincode = pincode;
        }

        public String getAadhaarNumber() {
            return AadhaarNumber;
        }

        public void setAadhaarNumber(String aadhaarNumber) {
            AadhaarNumber = aadhaarNumber;
        }

        public String getPincodeId() {
            return PincodeId;
        }

        public void setPincodeId(String pincodeId) {
            PincodeId = pincodeId;
        }

        public String getMasterEmail() {
            return MasterEmail;
        }

        public void setMasterEmail(String masterEmail) {
            MasterEmail = masterEmail;
        }

        public String getMasterMBNumber() {
            return MasterMBNumber;
        }

        public void setMasterMBNumber(String masterMBNumber) {
            MasterMBNumber = masterMBNumber;
        }

        /**
         * Debug text only. It leaves out all five flags and also City, Pincode, AadhaarNumber,
         * PincodeId, MemberOfUserId, PatientId, MasterEmail and MasterMBNumber.
         */
        @Override
        public String toString()
        {
            return "ClassPojo [PatientProfile = "+PatientProfile+", CTGender = "+CTGender+", UserMemberId = "+UserMemberId+", Email = "+Email+", BloodGroup = "+BloodGroup+", MstRelationshipId = "+MstRelationshipId+", FirstName = "+FirstName+", LastName = "+LastName+", BirthDate = "+BirthDate+", MobileNumber = "+MobileNumber+"]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Layout: three flag bytes, then 12 strings, then two more flag bytes, then 6 strings. No
         * null markers are needed, because every field is a string or a boolean and writeString
         * carries a null string by itself.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte)(this.isChecked ? 1 : 0));
            dest.writeByte((byte)(this.isDummy ? 1 : 0));
            dest.writeByte((byte)(this.isMaster ? 1 : 0));
            dest.writeString(this.PatientProfile);
            dest.writeString(this.CTGender);
            dest.writeString(this.UserMemberId);
            dest.writeString(this.Email);
            dest.writeString(this.BloodGroup);
            dest.writeString(this.MstRelationshipId);
            dest.writeString(this.FirstName);
            dest.writeString(this.LastName);
            dest.writeString(this.BirthDate);
            dest.writeString(this.MobileNumber);
            dest.writeString(this.MemberOfUserId);
            dest.writeString(this.PatientId);
            dest.writeByte((byte)(this.IsPatient ? 1 : 0));
            dest.writeByte((byte)(this.IsIntegrated ? 1 : 0));
            // To add a field, add a write here at the end and a read at the end of the Parcel
            // constructor at the same time.
            dest.writeString(this.Pincode);
            dest.writeString(this.City);
            dest.writeString(this.AadhaarNumber);
            dest.writeString(this.PincodeId);
            dest.writeString(this.MasterEmail);
            dest.writeString(this.MasterMBNumber);
        }

        public MemberList() {
        }

        /**
         * Reads in the same order as writeToParcel. Bytes written by MasterList.writeToParcel
         * would decode into the wrong fields here, because the two layouts differ.
         */
        protected MemberList(Parcel in) {
            // Any nonzero byte reads as true, so the values written above come back unchanged, for
            // example true becomes 1 and then true again.
            this.isChecked = in.readByte() != 0;
            this.isDummy = in.readByte() != 0;
            this.isMaster = in.readByte() != 0;
            this.PatientProfile = in.readString();
            this.CTGender = in.readString();
            this.UserMemberId = in.readString();
            this.Email = in.readString();
            this.BloodGroup = in.readString();
            this.MstRelationshipId = in.readString();
            this.FirstName = in.readString();
            this.LastName = in.readString();
            this.BirthDate = in.readString();
            this.MobileNumber = in.readString();
            this.MemberOfUserId = in.readString();
            this.PatientId = in.readString();
            this.IsPatient = in.readByte() != 0;
            this.IsIntegrated = in.readByte() != 0;
            this.Pincode = in.readString();
            this.City = in.readString();
            this.AadhaarNumber = in.readString();
            this.PincodeId = in.readString();
            this.MasterEmail = in.readString();
            this.MasterMBNumber = in.readString();
        }

        /**
         * Used by readList in Result when an element's stored class name resolves to MemberList.
         */
        public static final Creator<MemberList> CREATOR = new Creator<MemberList>() {
            @Override
            public MemberList createFromParcel(Parcel source) {
                return new MemberList(source);
            }

            @Override
            public MemberList[] newArray(int size) {
                return new MemberList[size];
            }
        };
    }

    /**
     * One entry in Result's master list. Its fields match MemberList's, minus isDummy, isMaster,
     * MasterEmail and MasterMBNumber, but it has its own parcel order and its own accessor names.
     */
    public static class MasterList implements Parcelable {
        private String PatientProfile;

        private String CTGender;

        private boolean isChecked;

        private String UserMemberId;

        private String Email;

        private String BloodGroup;

        private String City;

        private String MstRelationshipId;

        private String FirstName;

        private String BirthDate;

        private String LastName;

        private String MobileNumber;

        private String MemberOfUserId;

        private String PatientId;
        private String Pincode;
        private String AadhaarNumber;
        private String PincodeId;
        private boolean IsPatient;

        private boolean IsIntegrated;

        public String getPatientProfile ()
        {
            return PatientProfile;
        }

        public void setPatientProfile (String PatientProfile)
        {
            this.PatientProfile = PatientProfile;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getCTGender() {
            return CTGender;
        }

        public void setCTGender(String CTGender) {
            this.CTGender = CTGender;
        }

        public String getUserMemberId() {
            return UserMemberId;
        }

        public void setUserMemberId(String userMemberId) {
            UserMemberId = userMemberId;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getBloodGroup() {
            return BloodGroup;
        }

        public void setBloodGroup(String bloodGroup) {
            BloodGroup = bloodGroup;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        /**
         * The flag setters and getters here are named setIs and getIs, while MemberList and Result
         * use set and is. Code that copies values between these types must call differently named
         * methods.
         */
        public void setIsIntegrated(boolean isIntegrated) {
            IsIntegrated = isIntegrated;
        }

        public void setIsPatient(boolean isPatient) {
            IsPatient = isPatient;
        }

        public String getMstRelationshipId() {
            return MstRelationshipId;
        }

        public void setMstRelationshipId(String mstRelationshipId) {
            MstRelationshipId = mstRelationshipId;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getBirthDate() {
            return BirthDate;
        }

        public void setBirthDate(String birthDate) {
            BirthDate = birthDate;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getMobileNumber() {
            return MobileNumber;
        }

        public void setMobileNumber(String mobileNumber) {
            MobileNumber = mobileNumber;
        }

        public String getMemberOfUserId() {
            return MemberOfUserId;
        }

        public void setMemberOfUserId(String memberOfUserId) {
            MemberOfUserId = memberOfUserId;
        }

        public String getPatientId() {
            return PatientId;
        }

        public void setPatientId(String patientId) {
            PatientId = patientId;
        }

        public boolean getIsIntegrated() {
            return IsIntegrated;
        }

        public boolean getIsPatient() {
            return IsPatient;
        }

        public String getPincode() {
            return Pincode;
        }

        public void setPincode(String pincode) {
            Pincode = pincode;
        }

        public String getAadhaarNumber() {
            return AadhaarNumber;
        }

        public void setAadhaarNumber(String aadhaarNumber) {
            AadhaarNumber = aadhaarNumber;
        }

        public String getPincodeId() {
            return PincodeId;
        }

        public void setPincodeId(String pincodeId) {
            PincodeId = pincodeId;
        }

        /**
         * Unlike the other two toString methods, this one prints every field except isChecked.
         */
        @Override
        public String toString()
        {
            return "ClassPojo [AadhaarNumber = "+AadhaarNumber+", Pincode = "+Pincode+", MemberOfUserId = "+MemberOfUserId+", LastName = "+LastName+", BirthDate = "+BirthDate+", City = "+City+", PatientProfile = "+PatientProfile+", CTGender = "+CTGender+", Email = "+Email+", UserMemberId = "+UserMemberId+", IsPatient = "+IsPatient+", IsIntegrated = "+IsIntegrated+", BloodGroup = "+BloodGroup+", MstRelationshipId = "+MstRelationshipId+", FirstName = "+FirstName+", PincodeId = "+PincodeId+", PatientId = "+PatientId+", MobileNumber = "+MobileNumber+"]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Layout: 10 strings, then three flag bytes (IsPatient, IsIntegrated, isChecked), then 6
         * strings. It follows toString's order, with isChecked placed after the two Is flags, and
         * not the order of the field declarations.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.AadhaarNumber);
            dest.writeString(this.Pincode);
            dest.writeString(this.MemberOfUserId);
            dest.writeString(this.LastName);
            dest.writeString(this.BirthDate);
            dest.writeString(this.City);
            dest.writeString(this.PatientProfile);
            dest.writeString(this.CTGender);
            dest.writeString(this.Email);
            dest.writeString(this.UserMemberId);
            dest.writeByte((byte)(this.IsPatient ? 1 : 0));
            dest.writeByte((byte)(this.IsIntegrated ? 1 : 0));
            dest.writeByte((byte)(this.isChecked ? 1 : 0));
            dest.writeString(this.BloodGroup);
            dest.writeString(this.MstRelationshipId);
            dest.writeString(this.FirstName);
            dest.writeString(this.PincodeId);
            dest.writeString(this.PatientId);
            dest.writeString(this.MobileNumber);
        }

        public MasterList() {
        }

        /**
         * Mirrors writeToParcel field by field. The three flag reads are items 11 to 13 and must
         * stay between UserMemberId and BloodGroup.
         */
        protected MasterList(Parcel in) {
            this.AadhaarNumber = in.readString();
            this.Pincode = in.readString();
            this.MemberOfUserId = in.readString();
            this.LastName = in.readString();
            this.BirthDate = in.readString();
            this.City = in.readString();
            this.PatientProfile = in.readString();
            this.CTGender = in.readString();
            this.Email = in.readString();
            this.UserMemberId = in.readString();
            this.IsPatient = in.readByte() != 0;
            this.IsIntegrated = in.readByte() != 0;
            this.isChecked = in.readByte() != 0;
            this.BloodGroup = in.readString();
            this.MstRelationshipId = in.readString();
            this.FirstName = in.readString();
            this.PincodeId = in.readString();
            this.PatientId = in.readString();
            this.MobileNumber = in.readString();
        }

        /**
         * Used by readList in Result for MasterList elements. newArray returns an array of the
         * requested size in which every slot is null.
         */
        public static final Creator<MasterList> CREATOR = new Creator<MasterList>() {
            @Override
            public MasterList createFromParcel(Parcel source) {
                return new MasterList(source);
            }

            @Override
            public MasterList[] newArray(int size) {
                return new MasterList[size];
            }
        };
    }

}
