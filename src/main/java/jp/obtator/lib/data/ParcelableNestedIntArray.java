/*
 * SparseArray of ParcelableIntArray values that parcels itself as a size, a key array, and an
 * array of the nested ParcelableIntArray objects. Each nested object is written through its own
 * writeToParcel.
 */
package jp.obtator.lib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ParcelableNestedIntArray extends SparseArray<ParcelableIntArray> implements Parcelable {
	public static final Parcelable.Creator<ParcelableNestedIntArray> CREATOR = new Creator<ParcelableNestedIntArray>() {
		@Override
		public ParcelableNestedIntArray[] newArray(int size) {
			return new ParcelableNestedIntArray[size];
		}

		@Override
		public ParcelableNestedIntArray createFromParcel(Parcel source) {
			return new ParcelableNestedIntArray(source);
		}
	};
	
	public ParcelableNestedIntArray() {
		
	}

	private ParcelableNestedIntArray(Parcel in) {
		int nsize = in.readInt();
	
		int[] ids = new int[nsize];
		in.readIntArray(ids);
		

		// readArray needs ParcelableIntArray's class loader to resolve the class name that
		// writeArray stores with each element. The entries come back as Object and are cast.
		Object[] objs = in.readArray(ParcelableIntArray.class.getClassLoader());
		
		for(int i=0; i<nsize; i++) {
			put(ids[i], (ParcelableIntArray)objs[i]);
		}
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int nsize = size();
		int[] ids = new int[nsize];
		ParcelableIntArray[] array = new ParcelableIntArray[nsize];
		
		for(int i=0; i<nsize; i++) {
			ids[i] = keyAt(i);
			array[i] = valueAt(i);
		}
		
		dest.writeInt(nsize);
		dest.writeIntArray(ids);
		// writeArray writes each element as a typed value, so a null entry round-trips as null.
		dest.writeArray(array);
	}
}
