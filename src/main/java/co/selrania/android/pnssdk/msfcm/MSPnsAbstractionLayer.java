/*
 * getToken always returns an empty string and getSenderId null, so refreshToken hands an empty
 * token to the parent's onTokenChanged for any non-null context.
 */
package co.selrania.android.pnssdk.msfcm;

import android.content.Context;

public class MSPnsAbstractionLayer extends co.selrania.android.pnssdk.MSPnsAbstractionLayer {

    @Override
    public void refreshToken(Context context) {
        if (context == null) return;

        super.onTokenChanged(getToken(context));
    }

    @Override
    public String getSenderId() {
        return null;
    }

    @Deprecated
    @Override
    public String getToken(Context context) {
        return "";
    }
}
