/*
 * Full-screen pager over an event or app's images: it reads large and medium image arrays and a
 * start index from the launching intent and gives them to an ImagePagerAdapter on a ViewFlow, with
 * a circle indicator linked to it. It finishes straight away when the large-image array is empty.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;

import com.valmevex.app.adapter.ImagePagerAdapter;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.CircleFlowIndicator;
import com.valmevex.app.widget.ViewFlow;

public class DetailImageActivity extends BaseActivity implements View.OnClickListener {
    private String[] largeImages;

    private String[] mediumImages;

    private ViewFlow viewFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_images);
        largeImages = this.getIntent().getStringArrayExtra("largeImages");
        mediumImages = getIntent().getStringArrayExtra("mediumImages");
        // An empty large-image array closes the screen before any view is bound.
        if (largeImages.length <= 0) {
            this.finish();
        } else {
            // Defaults to 0, the first image, when the intent gives no index.
            int index = this.getIntent().getIntExtra("index", 0);

            viewFlow = (ViewFlow)findViewById(R.id.viewflow);
            ImagePagerAdapter adapter = new ImagePagerAdapter(this);
            adapter.setMediumImages(mediumImages);
            adapter.setLargeImages(largeImages);

            viewFlow.setAdapter(adapter, index);
            CircleFlowIndicator indic = (CircleFlowIndicator)findViewById(R.id.top_viewflowindic);
            // Linked after the adapter is set, so the indicator follows the pager from the start
            // index.
            viewFlow.setFlowIndicator(indic);
            indic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click on a view that uses this listener closes the screen.
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
