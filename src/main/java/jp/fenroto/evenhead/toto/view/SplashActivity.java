/*
 * Relays the launching intent to TranslucentActivity and closes itself at once, so the splash
 * never stays on the back stack.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(final Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);

        final Intent intentBase = getIntent();

        /**
         * 通常はTotoActivityを開くが
         * このActivityがTask最下位の時だけ挙動を違えるため
         * 透明Activityを開く
         */
        final Intent intent = new Intent(this, TranslucentActivity.class);
        intent.setAction(intentBase.getAction());
        intent.setData(intentBase.getData());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the read and write URI grant bits of the incoming flags are copied, letting the
        // next activity open the same data URI; all other incoming flags are dropped.
        intent.addFlags(intentBase.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
