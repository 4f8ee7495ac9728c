package com.teldazo.cleanmessaginglite;

import android.app.Application;

import com.teldazo.cleanmessaginglite.common.LiveViewManager;
import com.teldazo.cleanmessaginglite.ui.ThemeManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class QKSMSAppBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .name(Realm.DEFAULT_REALM_NAME)
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        ThemeManager.init(this);
        LiveViewManager.init(this);
    }
}
