/*
 * FragmentActivity base that logs creation and destruction by class name. createTabButton gives
 * subclasses a RadioButton inflated from item_header_tab with the given title. openUri sends a
 * VIEW intent limited to this app's own package and shows an open-failed toast when nothing
 * accepts it. The remaining lifecycle overrides only call super.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valmevex.app.store.R;
import com.valmevex.common.util.Logger;

public class BaseFragmentActivity extends FragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("Main", "add " + getClass().getSimpleName());
    }

    /**
     * 在本应用内打开链接
     */
    private void openUri(Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage restricts resolution to this app, so a URI no component here handles
            // makes startActivity throw into the catch below.
            i.setPackage(getPackageName());
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.open_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected final RadioButton createTabButton(String title) {
        // The root of item_header_tab must be a RadioButton or the cast fails; it is inflated with
        // no parent, so the caller attaches it.
        RadioButton rb = (RadioButton) View.inflate(this, R.layout.item_header_tab, null);
        rb.setText(title);
        return rb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("Main", "remove " + getClass().getSimpleName());
    }


}
