// Stand-in for the Material Components NavigationView: a scrolling list of the rows of the menu given by
// the layout attribute app:menu; tapping a row hands its MenuItem to the listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends ScrollView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
            setBackgroundColor(a.getColor(0, Color.WHITE));
            a.recycle();
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        // Only app:menu is read; other attributes such as app:headerLayout are ignored in this
        // stub.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                Menu menu = new PopupMenu(context, this).getMenu();
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menu);
                addRows(list, menu);
            }
        }
    }

    private void addRows(LinearLayout list, Menu menu) {
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView row = new TextView(getContext());
            row.setTextAppearance(android.R.style.TextAppearance_Material_Body2);
            row.setText(item.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding((int) (32 * dp));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * dp));
            row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
            list.addView(row);
            if (item.hasSubMenu()) {
                addRows(list, item.getSubMenu());
            } else {
                row.setOnClickListener(v -> {
                    // The listener's return value is ignored here; in Material Components a true
                    // result marks the item checked.
                    if (listener != null) listener.onNavigationItemSelected(item);
                });
            }
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener l) {
        listener = l;
    }
}
