/*
 * Adds no behavior to GridView, and only the Context constructor exists, so instances are built in
 * code.
 */
package protect.eye.spirit.ui;

import android.content.Context;
import android.widget.GridView;

public class AppGridView extends GridView {

    public AppGridView(Context context) {
        super(context);
    }

}
