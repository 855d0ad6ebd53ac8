// Stand-in for the Facebook SDK's CallbackManager. The login stand-in opens no login activity, so
// no activity result ever belongs to it: onActivityResult handles nothing and answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
