/*
 * A shopping-list record that can be put into a `Parcel`. `writeToParcel` and the private `Parcel`
 * constructor must keep the same field order: id, accountId, name, dateCreated, totalSubItemCount.
 * `toString` returns the name, so any view that prints the object shows the list's name.
 */
package com.cydeza.cydeza;

import android.os.Parcel;
import android.os.Parcelable;

class ShopRow implements Parcelable{
	int id;
	int accountId;
	String name;
	String dateCreated;
	int totalSubItemCount;
	
	ShopRow(){
		
	}
	
	private ShopRow(Parcel in){
		this.id = in.readInt();
		this.accountId = in.readInt();
		this.name      = in.readString();
		this.dateCreated = in.readString();
		this.totalSubItemCount  = in.readInt();
	}
	
	@Override
	public String toString(){
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(accountId);
		dest.writeString(name);
		dest.writeString(dateCreated);
		dest.writeInt(totalSubItemCount);
	}
	
	public static final Parcelable.Creator<ShopRow> CREATOR 
			= new Parcelable.Creator<ShopRow>() {
		
	    public ShopRow createFromParcel(Parcel in) {
	        return new ShopRow(in); 
	    }

	    public ShopRow[] newArray(int size) {
	        return new ShopRow[size];
	    }
	};
};
