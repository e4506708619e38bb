// Stand-in for AndroidX DefaultItemAnimator: RecyclerView does not animate item changes.
package androidx.recyclerview.widget;

public class DefaultItemAnimator {
}
