package com.torvenia.mobiletv.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;

/**
 * 关于乐享电视
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shows AboutUsFragment in base_panel below a titled bar; replace leaves only one fragment
		// there.
		super.onCreate(savedInstanceState);
		initTitleBar("关于");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		AboutUsFragment aboutUsFragment = new AboutUsFragment();
		transaction.replace(R.id.base_panel, aboutUsFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	public static class AboutUsFragment extends BaseFragment{
	    /**
	     * Called to have the fragment instantiate its user interface view. This
	     * is optional, and non-graphical fragments can return null (which is the
	     * default implementation). This will be called between
	     * onCreate(Bundle) and onActivityCreated(Bundle).
	     * 
	     * <p>
	     * If you return a View from here, you will later be called in
	     * onDestroyView() when the view is being released.
	     * 
	     * @param inflater The LayoutInflater object that can be used to inflate
	     * any views in the fragment,
	     * @param container If non-null, this is the parent view that the
	     * fragment's UI should be attached to. The fragment should not add the
	     * view itself, but this can be used to generate the LayoutParams of the
	     * view.
	     * @param savedInstanceState If non-null, this fragment is being
	     * re-constructed from a previous saved state as given here.
	     * 
	     * @return Return the View for the fragment's UI, or null.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // A null root means the layout root's own layout parameters are not applied. No views are
	        // looked up or bound, so the page shows only what the layout itself holds.
	        return inflater.inflate(R.layout.fragment_about, null);
	    }
	}
}
