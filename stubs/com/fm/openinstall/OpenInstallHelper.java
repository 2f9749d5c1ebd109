// Stand-in for the install-attribution SDK (OpenInstall): tells whether clipboard content is its track data.
package com.fm.openinstall;

import android.content.ClipData;

public class OpenInstallHelper {

    /** Track data: a clip whose first item is a link whose query carries channel or data. */
    public static boolean isTrackData(ClipData clipData) {
        if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getText() == null) {
            return false;
        }
        return OpenInstall.parse(clipData.getItemAt(0).getText().toString().trim()) != null;
    }
}
