/*
 * Robolectric tests for the data library. One checks that a DataStorage subclass gives its
 * declared defaults and that values put through one instance are read back by a new instance over
 * the same storage name. The other checks that three parcelable sparse arrays, written into one
 * Parcel and read back in the same order, print the same as before.
 */
package jp.obtator.lib.data;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;

import jp.obtator.app.thshield.AppTest;

import static org.junit.Assert.assertEquals;

public class DataTest extends AppTest {

    /**
     * Declares one entry of each typed kind with its default, all stored under the name "test".
     */
    static class Store extends DataStorage {
        BoolData b = define("b", true);
        IntData i = define("i", 5);
        LongData l = define("l", 6L);
        StringData s = define("s", "d");

        Store(Context c) {
            super(c, "test");
        }
    }

    @Test
    public void storesTypedValues() {
        Store st = new Store(app);
        assertEquals("true 5 6 d", st.b.get() + " " + st.i.get() + " " + st.l.get() + " " + st.s.get());
        st.b.put(false);
        st.i.put(-1);
        // 1L << 40 = 1099511627776, past the int range, so the long must keep all of its bits.
        st.l.put(1L << 40);
        st.s.put("x");
        // A new instance holds no values of its own, so reading the put values proves they were
        // stored and not only kept in the object.
        st = new Store(app);
        assertEquals("false -1 1099511627776 x", st.b.get() + " " + st.i.get() + " " + st.l.get() + " " + st.s.get());
    }

    @Test
    public void sparseArraysSurviveParcel() {
        ParcelableIntArray ints = new ParcelableIntArray();
        ints.put(7, 70);
        // Keys are put out of order, 7 before 3, and nested below holds an empty inner array, so
        // the round trip covers both cases.
        ints.put(3, 30);
        ParcelableStringArray strings = new ParcelableStringArray();
        strings.put(9, "nine");
        strings.put(2, "two");
        ParcelableNestedIntArray nested = new ParcelableNestedIntArray();
        nested.put(5, ints);
        nested.put(1, new ParcelableIntArray());
        Parcel p = Parcel.obtain();
        ints.writeToParcel(p, 0);
        strings.writeToParcel(p, 0);
        nested.writeToParcel(p, 0);
        // Rewound so the three CREATORs read back in the order the arrays were written.
        p.setDataPosition(0);
        assertEquals(ints.toString(), ParcelableIntArray.CREATOR.createFromParcel(p).toString());
        assertEquals(strings.toString(), ParcelableStringArray.CREATOR.createFromParcel(p).toString());
        assertEquals(nested.toString(), ParcelableNestedIntArray.CREATOR.createFromParcel(p).toString());
        p.recycle();
    }
}
