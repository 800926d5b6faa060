package com.valmevex.app.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of LeftFragment (a side menu of another version of the app).
 */
public class BaseFragment extends Fragment {
}
