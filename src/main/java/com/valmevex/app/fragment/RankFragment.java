/*
 * Reuses GameListFragment's list, adapter and taps, changing only the address to the download
 * ranking paged by start.
 */
package com.valmevex.app.fragment;

import com.valmevex.app.util.ApiUrls;

/**
 * The rank tab: the games with the most downloads first, 20 a page.
 */
public class RankFragment extends GameListFragment {

    @Override
    protected String getUrl(int start) {
        return ApiUrls.RANKING_URL + "?type=download&start=" + start + "&limit=20";
    }
}
