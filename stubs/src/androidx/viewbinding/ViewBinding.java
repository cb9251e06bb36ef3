// Stand-in for androidx.databinding:viewbinding, which no registry reachable here serves:
// the interface that the app's hand-written binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
