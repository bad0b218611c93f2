/*
 * A contact shown in search and selection lists, with name, note, phone numbers, ids and a checked
 * flag. getComment and getRelTelePhone pick the values to display: the note is preferred over the
 * username, and the telephone over the mobile number. cloneContract builds a labelled copy for a
 * friend group, class or department entry. The Parcelable methods let a contact pass between
 * Android components.
 */
package com.nd.android.u.cloud.bean;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.common.ApplicationVariable;
import com.nd.android.u.allcommon.R;

public class SearchContract implements  Parcelable{
    
    
    public boolean isFriend() {
        return isFriend;
    }
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
    private boolean isFriend;
    public long getFid() {
        return fid;
    }
    public void setFid(long fid) {
        this.fid = fid;
    }
    public long getUapuid() {
        return uapuid;
    }
    public void setUapuid(long uapuid) {
        this.uapuid = uapuid;
    }   
    private int fgid;
    
    public int getFgid() {
        return fgid;
    }
    public void setFgid(int fgid) {
        this.fgid = fgid;
    }
    private String username; //用户名
    private String signature;//签名
    private String note;//备注
    private String mobilephone;//手机
    private String telephone;
    private long fid;
    private long uapuid;
    private int  sysavatar;
	private boolean isChecked;
	private String deptid; //组织id
	private String classid;//班级id
	
	public SearchContract() {
		super();		
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getSysavatar() {
		return sysavatar;
	}
	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}
	/**
	 * Case 1 copies fgid, 2 copies classid and 3 copies deptid. Each names the copy as
	 * getComment() plus a resource label in parentheses; for example, note "Li" in case 1 gives
	 * "Li(" + friend label + ")". Any other type leaves the username null. Ids, avatar and
	 * signature are copied in every case. The copy's telephone is the resolved number from
	 * getRelTelePhone, so it already holds the mobile number when the telephone is blank. Note,
	 * mobile number, checked and friend flags are not copied.
	 */
	public SearchContract cloneContract(int contractType) {
		SearchContract contract = new SearchContract();
		Resources res = ApplicationVariable.INSTANCE.applicationContext.getResources();
		switch (contractType) {
			case 1:
				contract.setFgid(this.fgid);
				contract.setUsername(getComment()+"("+res.getString(R.string.friend)+")");
				break;
			case 2:
				contract.setClassid(this.classid);
				contract.setUsername(getComment()+"("+res.getString(R.string.edittxtnull_title)+")");
				break;
			case 3:
				contract.setDeptid(this.deptid);
				contract.setUsername(getComment() + "("
						+ res.getString(R.string.receive_staff) + ")");
				break;
			default:
				break;
		}
		contract.setFid(this.fid);
		contract.setUapuid(this.uapuid);
		contract.setSysavatar(this.sysavatar);
		contract.setSignature(this.signature);
		contract.setTelephone(this.getRelTelePhone());
		return contract;
	}
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getMobilephone() {
		return mobilephone;
	}
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
	public String getDeptid() {
		return deptid;
	}
	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	/**
	 * A null, empty or literal "null" telephone falls back to mobilephone, which may itself be
	 * null.
	 */
	public String getRelTelePhone(){
		String relTelephone ="";
		if(telephone==null || telephone.equals("") || telephone.equals("null"))
			relTelephone=mobilephone;
		else 
			relTelephone=telephone;
		return relTelephone;
	}
	
	/**
	 * This follows the same rule as getRelTelePhone: the note wins unless it is null, empty or
	 * "null", in which case the username is used.
	 */
	public String getComment(){
		String comment = "";
		if(note!=null && !note.equals("") && !note.equals("null")){
			comment = note;
		}else{
			comment = username;
		}
		return comment;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * CREATOR is the static field Android's Parcel looks up to rebuild instances through the
	 * private constructor.
	 */
	public static final Parcelable.Creator<SearchContract> CREATOR = new Parcelable.Creator<SearchContract>() {
        @Override
        public SearchContract createFromParcel(Parcel parcel) {
            return new SearchContract(parcel);
        }
        
        @Override
        public SearchContract[] newArray(int flag) {
             return new SearchContract[flag];
        }
   };
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(mobilephone);
		dest.writeLong(fid);		 
		dest.writeLong(uapuid);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(sysavatar);
	}
	
	private SearchContract (Parcel parcel) {
        username=parcel.readString(); 
        mobilephone=parcel.readString();
        fid=parcel.readLong(); 
		uapuid=parcel.readLong();
		int ischeck=parcel.readInt();
		isChecked = ischeck==1? true:false;
		sysavatar = parcel.readInt();
    }
}
