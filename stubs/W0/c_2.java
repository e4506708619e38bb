// Stand-in for the UMP consent SDK ConsentInformation: the info update always succeeds and ads may be requested.
package W0;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    public interface UpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface UpdateFailureListener {
        void onConsentInfoUpdateFailure(e_2 error);
    }

    c_2() {}

    public void requestConsentInfoUpdate(Activity activity, d_2 params,
            UpdateSuccessListener onSuccess, UpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return true;
    }
}
