// Stand-in for AndroidX AlertDialog: the platform AlertDialog with a builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog d;

        public Builder(Context context) {
            d = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            d.setTitle(title);
            return this;
        }

        public Builder setTitle(int res) {
            d.setTitle(res);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            d.setMessage(message);
            return this;
        }

        public Builder setMessage(int res) {
            return setMessage(d.getContext().getText(res));
        }

        private Builder button(int which, int res, DialogInterface.OnClickListener l) {
            d.setButton(which, d.getContext().getText(res), l);
            return this;
        }

        public Builder setPositiveButton(int res, DialogInterface.OnClickListener l) {
            return button(BUTTON_POSITIVE, res, l);
        }

        public Builder setNegativeButton(int res, DialogInterface.OnClickListener l) {
            return button(BUTTON_NEGATIVE, res, l);
        }

        public Builder setNeutralButton(int res, DialogInterface.OnClickListener l) {
            return button(BUTTON_NEUTRAL, res, l);
        }

        public Builder setCancelable(boolean cancelable) {
            d.setCancelable(cancelable);
            return this;
        }

        public Builder setView(View view) {
            d.setView(view);
            return this;
        }

        /**
         * Returns the one dialog the builder has filled from the start, so every create or show
         * gives the same instance, whereas AndroidX builds a new dialog on each create.
         */
        public AlertDialog create() {
            return d;
        }

        public AlertDialog show() {
            d.show();
            return d;
        }
    }
}
