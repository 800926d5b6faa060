/*
 * Binds two kinds of rows into RowAdapter's row: a game (AppInfo) shows only its icon and name,
 * and a GiftPkg shows its logo, the codes left and an action button. The adapter itself listens to
 * the button. A click reads the gift from the button's tag and passes it to the hosting activity,
 * which must be a BaseGiftPkgActivity.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevex.app.activity.BaseGiftPkgActivity;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.GiftPkg;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * Gift packages with the codes left and a get/use button that picks the gift, or the games that
 * have gifts (AppInfo rows).
 */
public class GiftPkgAdapter extends RowAdapter implements View.OnClickListener {

    public GiftPkgAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    void bind(Object item, ImageView image, TextView name, TextView info, Button button) {
        if (item instanceof AppInfo) {
            AppInfo app = (AppInfo) item;
            showImage(app.getIconUrl(), image);
            name.setText(app.getName());
            return;
        }
        GiftPkg gift = (GiftPkg) item;
        showImage(gift.getLogo(), image);
        name.setText(gift.getName());
        // Clamped at zero, so a gift with total 100 and picked 105 shows 0 left, not -5.
        int left = Math.max(0, gift.getTotalCount() - gift.getPickedCount());
        info.setText(context.getString(R.string.gift_left, left));
        button.setVisibility(View.VISIBLE);
        // With no exchange code the gift can still be got; with a code the button offers to use
        // it.
        button.setText(TextUtils.isEmpty(gift.getExchangeCode()) ? R.string.get : R.string.use);
        // The tag tells the single shared listener which gift was clicked.
        button.setTag(gift);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((BaseGiftPkgActivity) context).pickGift((GiftPkg) v.getTag());
    }
}
