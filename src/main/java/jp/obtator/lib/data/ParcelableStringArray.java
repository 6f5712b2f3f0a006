/*
 * SparseArray<String> that round-trips through a Parcel via CREATOR. It is stored as a size, an
 * int array of keys, and a string array of values in matching order.
 */
package jp.obtator.lib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ParcelableStringArray extends SparseArray<String> implements Parcelable {
	public static final Parcelable.Creator<ParcelableStringArray> CREATOR = new Creator<ParcelableStringArray>() {
		@Override
		public ParcelableStringArray[] newArray(int size) {
			return new ParcelableStringArray[size];
		}

		@Override
		public ParcelableStringArray createFromParcel(Parcel source) {
			return new ParcelableStringArray(source);
		}
	};
	
	public ParcelableStringArray() {
		
	}

	private ParcelableStringArray(Parcel in) {
		int nsize = in.readInt();
	
		int[] ids = new int[nsize];
		String[] text = new String[nsize];

		in.readIntArray(ids);
		// readStringArray fills text in place, so text must already have nsize elements, matching
		// the written length.
		in.readStringArray(text);
		
		for(int i=0; i<nsize; i++) {
			put(ids[i], text[i]);
		}
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int nsize = size();
		int[] ids = new int[nsize];
		String[] array = new String[nsize];
		
		// For example, {2→"a", 5→"b"} is written as 2, [2, 5], ["a", "b"].
		for(int i=0; i<nsize; i++) {
			ids[i] = keyAt(i);
			array[i] = valueAt(i);
		}
		
		dest.writeInt(nsize);
		dest.writeIntArray(ids);
		dest.writeStringArray(array);
	}
}
