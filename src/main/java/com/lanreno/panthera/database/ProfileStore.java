/*
 * Keeps camera settings profiles keyed by name in a database handle that the constructor opens and
 * the owner must release with close(). Writes are wrapped in begin and commit transaction calls.
 * The profile named default can be seeded by addDefault but cannot be deleted, and getCurrent
 * looks up the profile whose name CameraPropertiesStore holds.
 */
package com.lanreno.panthera.database;

import android.text.TextUtils;

import com.lanreno.panthera.camera.CameraSettings;
import com.lanreno.panthera.config.CameraPropertiesStore;

import io.realm.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 参数管理，读取或者保存
 */

public class ProfileStore {
    private static final String DEFAULT_NAME = "default";

    private n mRealm = null;

    public ProfileStore() {
        mRealm = n.aje();
    }

    public CameraSettings findByName(String name) {
        // Callers treat a null result as meaning no profile has that name.
        final CameraSettings one = mRealm.R(CameraSettings.class)
                .G("name", name).ajK();
        return one;
    }

    public boolean addIfAbsent(String name, CameraSettings profile) {
        // The profile's name is overwritten before saving; a duplicate name leaves both the store
        // and the profile untouched and returns false.
        if (findByName(name) == null) {
            profile.setName(name);
            mRealm.beginTransaction();
            mRealm.a(profile);
            mRealm.commitTransaction();
            return true;
        }
        return false;
    }

    //删除参数文件
    public boolean deleteByName(String name) {
        // The default profile is protected: deleteByName("default") returns false, as does a name
        // with no stored profile.
        if (!TextUtils.isEmpty(name) && TextUtils.equals(name, DEFAULT_NAME)) {
            return false;
        }

        final CameraSettings profile = findByName(name);
        if (profile == null) {
            return false;
        }

        mRealm.beginTransaction();
        profile.ajF();
        mRealm.commitTransaction();
        return true;
    }

    public List<String> getNamesByType(int mode) {
        final List<String> names = new ArrayList<>();
        // Collects only the names, in the order the query yields them; the result is an empty list
        // when there are none.
        final Iterator iterator = mRealm.R(CameraSettings.class)
                .a("type", mode)
                .ajI().iterator();

        while (iterator.hasNext()) {
            names.add(((CameraSettings) iterator.next()).getName());
        }
        return names;
    }

    public void addDefault(CameraSettings defaultProfile) {
        final CameraSettings one = findByName(DEFAULT_NAME);
        if (one == null) {
            addIfAbsent(DEFAULT_NAME, defaultProfile);
        }
    }

    public void close() {
        if (mRealm != null) {
            mRealm.close();
        }
    }

    //当前使用的摄像头参数
    public CameraSettings getCurrent() {
        return findByName(
                CameraPropertiesStore.getCameraPropertiesName()
        );
    }
}
