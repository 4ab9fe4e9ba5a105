package com.dratero.cartoonistfree;

class WorkStartupRunnable implements Runnable {
    final WorkActivity activity;

    WorkStartupRunnable(WorkActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        // Layers are loaded only when the layer manager is ready. Only loaded layers are later
        // written to the temporary folder on recreation.
        if (activity.initSpen()) {
            if (activity.layerManager.createBaseDocument()) {
                if (activity.layerManager.loadLayers(activity.temporarilySaved)) {
                    activity.layersLoaded = true;
                }
            }

            // Blocks this thread until the dialog is dismissed and the load lock released on the
            // UI thread.
            activity.runOnUiAndWait(new DismissProgressToastRunnable(this));
        }
    }
}
