package com.cyrarix.sdk.infosource;

import android.os.Build;

import com.cyrarix.sdk.info.GeneralInfo;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the OS release, the default locale and the time zone.
 */
public class GeneralInfoSource implements InfoSource<GeneralInfo> {

    @Override
    public GeneralInfo get() {
        return new GeneralInfo("Android", Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Locale.getDefault().toLanguageTag(), TimeZone.getDefault().getID());
    }
}
