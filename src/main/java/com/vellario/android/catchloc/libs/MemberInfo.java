/*
 * Holds one member's profile, group, device and location state in public mutable fields with no
 * behavior of its own, so callers read and write the fields directly.
 */
package com.vellario.android.catchloc.libs;

public class MemberInfo {
    /**
     * Fields with initializers start at these fixed defaults; the others start at Java's zero
     * values, and strings without an initializer start null, so readers must allow for null there.
     */
    public String Platform = "GOOGLE";
    public String AppInfo = "DEFAULT";
    public String Type = "NORMAL";
    public int PartnerSn = 0;
    public String PartnerType = "";
    public String PartnerKey = "";
    public int Usn;
    public int GroupSn;
    public String GroupName;
    public String GroupStatus;
    public long GroupValidDate;
    public String RegId;
    public long ValidDate = 0;
    public String Phone;
    public String PhoneGlobal;
    public String UserID;
    public String GlobalNumber = "";
    public String Name;
    public String Password;
    public String Profile;
    public String Sex = "N";
    public int Birth = 0;
    public int Mode;
    public String Status;
    public int ObjectStatus = 0;
    public String ImgName;
    public String ImgMarker;
    public String CoverImgName;
    public String ImgCover;
    public String Path;
    public int MarkerIndex;
    public long RegDate;
    public int InviteUsn;
    public long LastLogin;
    public double LastLatitude;
    public double LastLongitude;
    public float LastAccuracy;
    public long LastLocationInDate;
    public long LastLocationOutDate;
    public double LocationLatitude;
    public double LocationLongitude;
    public float LocationAccuracy;
    public String LocationPoi;
    public long LocationDate;
    public int LostStatus;
    public boolean DeviceStatus;
    public boolean LocationStatus;
    public boolean LocationRealtime;
    public boolean TimeStatus;
    public int LocationDays;
    public int LocationHistoryDays;
    /**
     * Starts at 10 with LocationEnable true, so a new instance has location enabled without any
     * assignment.
     */
    public int LocationInterval = 10;
    public boolean LocationEnable = true;
    public long LocationCheckDate = 0;
    public int PremiumRemain;
    public int NewMessage;
    public String Version;
    public int VersionCode;
    public String PinCode;
    public String MenuType;
    public String DeviceSettings;
    public boolean IsSelect;
    public boolean IsAction = false;
    public int ItemBuySn;
    public String SosPhone = "";
    /**
     * BleSn and BleType start at 0 and an empty string, unlike the uninitialized strings above,
     * which start null.
     */
    public int BleSn = 0;
    public String BleType = "";
    public int Geofence = 0;
    public int Battery = 0;
}
