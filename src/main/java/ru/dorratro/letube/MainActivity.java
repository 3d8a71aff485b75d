/*
 * On start, asks UpdateChecker and, only when the callback reports an update is needed, shows a
 * dialog whose single button opens the reported URL in a viewing activity.
 */
package ru.dorratro.letube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateChecker.check(this, (needsUpdate, title, message, button, url, apkUrl, serverVersionName) -> {
            if (!needsUpdate) return;
            // The dialog is not cancelable, so back presses and outside taps cannot dismiss it and
            // the button is the only way out.
            new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                )
                .show();
        });
    }
}
