package com.dratero.cartoonistfree;

class WorkStartupRunnable implements Runnable {
    final WorkActivity activity;

    WorkStartupRunnable(WorkActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        // A restore is tried only when the layer manager is ready. A successful restore marks the
        // work as temporarily saved.
        if (activity.initSpen()) {
            if (activity.layerManager.createBaseDocument()) {
                if (activity.layerManager.loadLayers(activity.temporarilySaved)) {
                    activity.wasTemporarilySaved = true;
                }
            }

            // Blocks this thread until the dialog is dismissed and the load lock released on the
            // UI thread.
            activity.runOnUiAndWait(new DismissProgressToastRunnable(this));
        }
    }
}
