// Stand-in for the UMP consent SDK ConsentDebugSettings (and its Builder a_3); settings are ignored.
package W0;

import android.content.Context;

public class a_2 {
    private a_2() {}

    public static class a_3 {
        public a_3(Context context) {}

        public a_3 c(int debugGeography) {
            return this;
        }

        public a_3 a(String testDeviceHashedId) {
            return this;
        }

        public a_2 b() {
            return new a_2();
        }
    }
}
