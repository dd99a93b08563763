package protect.eye.spirit.ui;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler {

    final AppListView owner;

    ListHandler(AppListView owner) {
        super();
        this.owner = owner;

    }

    @Override
    public void handleMessage(Message msg) {


        // what 1 re-binds the current static adapter, which makes the grid redraw its cells.
        if (msg.what == 1) {

            this.owner.gridView.setAdapter(AppListView.adapter);

        }
        // A String obj is an icon address whose fetch failed, so the adapter will not start it again.
        // AppListView.adapter must already be set.
        if (msg != null && (msg.obj != null && msg.obj instanceof String)) {

            AppListView.adapter.failedIcons.put((String) msg.obj, 1);

        }


    }

}
