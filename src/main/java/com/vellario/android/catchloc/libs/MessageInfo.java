/*
 * Plain mutable record that ManageGattService passes to CommonUtil.sendBroadcastMessage; every
 * field starts at zero or an empty string, so unset fields are never null. That class fills only
 * MessageType and Message and leaves the other fields at these defaults.
 */
package com.vellario.android.catchloc.libs;

public class MessageInfo {
	public String Message = "";
	public int MessageType = 0;
	public int GroupSn = 0;
	public String GroupName = "";
	public int Usn = 0;
	public int ToUsn = 0;
	public int ActionUsn = 0;
	public String Name = "";
	public String ToName = "";
	public String Phone = "";
	public String ToPhone = "";
	public String MessageNotify = "";
	public long RegDate = 0;
    public String ImgName = "";
	public String AttachName = "";
	public String AttachPath = "";
    public double Latitude = 0;
    public double Longitude = 0;
    public String Provider = "";
    public float Accuracy = 0;
	public float Speed = 0;
	public String LocationCrypto = "";
	public long LocationDate = 0;
    public int Mode = 0;
    public String MessageResponse = "";
    public String Link = "";
    public String LinkName = "";
}
