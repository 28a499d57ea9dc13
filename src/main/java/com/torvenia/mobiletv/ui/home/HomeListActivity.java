package com.torvenia.mobiletv.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;

/**
 * Hosts one HomeListFragment for a category. The intent's "bundle" extra supplies the title under
 * "name" and is passed on whole as the fragment's arguments.
 */
public class HomeListActivity extends BaseActivity {

    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "bundle" extra must be present, or the getString below fails.
        Bundle bundle = intent.getBundleExtra("bundle");
        String categoryName = bundle.getString("name");
        initTitleBar(categoryName);

        HomeListActivity$HomeListFragment fragment = new HomeListActivity$HomeListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_container, fragment);
        ft.commit();
    }

}
