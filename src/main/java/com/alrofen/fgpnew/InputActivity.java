/*
 * Shows an address field, prefilled from the url extra, and acts on clickGo. When started with
 * from_player, it returns the trimmed address to its caller as the url result and closes.
 * Otherwise it opens the player on that address and stays in the back stack.
 */
package com.alrofen.fgpnew;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alrofen.fgpnew.util.Toaster;

// The launcher, and the player's address bar: an address and a Go button
public class InputActivity extends AppCompatActivity {

    private EditText urlEdit;
    private boolean fromPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        urlEdit = findViewById(R.id.input_url);
        fromPlayer = getIntent().getBooleanExtra("from_player", false);
        urlEdit.setText(getIntent().getStringExtra("url"));
    }

    public void clickGo(View v) {
        String url = urlEdit.getText().toString().trim();
        // The address is trimmed first, so one made only of spaces counts as empty and shows a
        // hint.
        if (TextUtils.isEmpty(url)) {
            Toaster.showInfo(this, getString(R.string.input_url));
        } else if (fromPlayer) {
            setResult(RESULT_OK, new Intent().putExtra("url", url));
            finish();
        } else {
            startActivity(new Intent(this, WebBrowserActivity.class).setData(Uri.parse(url)));
        }
    }
}
