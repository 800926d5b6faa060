/*
 * Shows the games of one category. It reads the id and title query parameters from the launching
 * intent's data URI and puts the title on the title bar. It then places a GameListFragment that
 * receives them as "id" and "tagName" into the fl_cate container. Without a URI or id, categoryId
 * stays -1 and title stays null.
 */
package com.valmevex.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valmevex.app.fragment.GameListFragment;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.TitleBar;

public class CategoryDetailFragmentActivity extends BaseFragmentActivity {

    public static final int DEFAULT_TYPE = 1;

    public Handler handler;
    /**
     * -1 marks that no category id came with the URI.
     */
    private int categoryId = -1;
    private String title;
    private TitleBar titleBar;
    private GameListFragment gameListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        Uri uri = getIntent().getData();
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(id)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id.
                categoryId = Integer.parseInt(id);
            }
            // Null when the URI has no title parameter; it is passed on to the title bar and
            // fragment unchanged.
            title = uri.getQueryParameter("title");
        }
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(title);
        gameListFragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tagName", title);
        bundle.putInt("id", categoryId);
        gameListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in fl_cate before adding this one.
        transaction.replace(R.id.fl_cate, gameListFragment);
        transaction.commit();
    }

    /**
     * Repeats the title and fragment setup from onCreate and relies on title and categoryId having
     * been read from the URI first.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(title);
        gameListFragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tagName", title);
        bundle.putInt("id", categoryId);
        gameListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_cate, gameListFragment);
        transaction.commit();
    }
}
