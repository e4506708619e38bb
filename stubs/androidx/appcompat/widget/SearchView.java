// Stand-in for AndroidX AppCompat SearchView: the platform SearchView with AppCompat's listener type.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A null listener throws on the first query event in this stub; AndroidX accepts null.
 */
public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String query);
    }

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(OnQueryTextListener l) {
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return l.onQueryTextSubmit(query);
            }

            public boolean onQueryTextChange(String query) {
                return l.onQueryTextChange(query);
            }
        });
    }
}
