// Stand-in for the uni-app host: the app-start hook interface that the host calls on a plug-in.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
