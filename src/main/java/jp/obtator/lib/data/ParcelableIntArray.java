/*
 * SparseIntArray that can be written to a Parcel and recreated from one through CREATOR. It is
 * stored as a size, then a key array, then a value array.
 */
package jp.obtator.lib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

public class ParcelableIntArray extends SparseIntArray implements Parcelable {
	public static final Parcelable.Creator<ParcelableIntArray> CREATOR = new Creator<ParcelableIntArray>() {
		@Override
		public ParcelableIntArray[] newArray(int size) {
			return new ParcelableIntArray[size];
		}

		@Override
		public ParcelableIntArray createFromParcel(Parcel source) {
			return new ParcelableIntArray(source);
		}
	};
	
	public ParcelableIntArray() {
		
	}

	private ParcelableIntArray(Parcel in) {
		// Reads in the order writeToParcel writes: size, keys, then values. The arrays are
		// pre-sized to nsize, which must match the written lengths.
		int nsize = in.readInt();
	
		int[] ids = new int[nsize];
		int[] nums = new int[nsize];
		
		in.readIntArray(ids);
		in.readIntArray(nums);
		
		// Keys arrive in the ascending order they were written in, so each put appends.
		for(int i=0; i<nsize; i++) {
			put(ids[i], nums[i]);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int nsize = size();
		int[] ids = new int[nsize];
		int[] nums = new int[nsize];
		
		// Index i pairs keyAt(i) with valueAt(i) in ascending key order; for example, {3→7, 1→5}
		// is written as 2, [1, 3], [5, 7].
		for(int i=0; i<ids.length; i++) {
			ids[i] = keyAt(i);
			nums[i] = valueAt(i);
		}
		
		dest.writeInt(nsize);
		dest.writeIntArray(ids);
		dest.writeIntArray(nums);
	}
}
