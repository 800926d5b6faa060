/*
 * Shows a QR code image whose location arrives in the "qrcode" intent extra. The shared image
 * loader loads it into the screen's image view using display options built from a QR-code
 * drawable, and any bitmap held in qrcodeBitmap is recycled when the screen is destroyed.
 */
package com.valmevex.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ValidateUtil;
import com.valmevex.app.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareQrcodeActivity extends BaseActivity {
    private TitleBar titleBar;
    private ImageView qrcodeImage;
    private Bitmap qrcodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qrcode);
        // initViews must run first because it binds qrcodeImage, which loadQrcode uses as the
        // target view.
        initViews();
        loadQrcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only if it is set and not already recycled, then clears the
        // reference.
        if(qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
            qrcodeBitmap.recycle();
            qrcodeBitmap = null;
        }

    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        qrcodeImage = (ImageView) findViewById(R.id.iv_two);
        titleBar.setCenterTitle(getString(R.string.qrcode_share));
    }

    private void loadQrcode() {
        String picturePath = getIntent().getStringExtra("qrcode");
        // If the extra is missing or empty, no load starts and the image view keeps its layout
        // state.
        if(!ValidateUtil.isEmpty(picturePath)) {
            ImageLoader.getInstance().displayImage(picturePath, qrcodeImage, MosApplication.getInstance().getDisplayOptions(R.drawable.ic_qrcode));
        }
    }
}
