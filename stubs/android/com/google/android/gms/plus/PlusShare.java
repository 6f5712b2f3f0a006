// Stand-in for Google Play services' PlusShare: its Builder makes a plain ACTION_SEND share
// intent with the given type and text, for any app that takes one. Not the real service.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;

public class PlusShare {

    public static class Builder {

        private String type;
        private CharSequence text;

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            return intent;
        }
    }
}
