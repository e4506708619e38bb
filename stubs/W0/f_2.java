// Stand-in for the UMP consent SDK UserMessagingPlatform: no consent form is ever needed.
package W0;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    public interface FormDismissedListener {
        void onConsentFormDismissed(e_2 error);
    }

    public static c_2 a(Context context) {
        return new c_2();
    }

    public static void b(Activity activity, FormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
