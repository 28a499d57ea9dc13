/*
 * Hosts a keyword search screen in a single SearchFragment, optionally narrowed to the column
 * whose id arrives in the starting intent. onCreate stores that id in a static field, which the
 * fragment reads when binding views and when searching, so it must be set before the fragment is
 * created. Once the fragment's activity is ready, it fetches hot keywords and shows them in a
 * KeywordsView that redraws on flings. Typing a word or tapping a hot keyword posts a search, and
 * a non-empty result opens SearchResultActivity with the results. Two tabs choose between
 * searching everything and searching only the column.
 */
package com.torvenia.mobiletv.ui.home.page;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData.DemandColumnVideoReq;
import com.torvenia.mobiletv.http.home.SearchData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil.OnAsyncHttpResponse;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.view.KeywordsView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class SearchActivity extends BaseActivity {
    /**
     * Shared with the nested fragment. Null means no column was given, which disables the column
     * tab.
     */
    public static String columnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        columnId = getIntent().getStringExtra("columnId");
        initTitleBar("搜索");
        FragmentManager fm = fragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        // Uses replace rather than add, so the container ends up holding only this new search
        // fragment.
        ft.replace(R.id.fragment_container, new SearchFragment());
        ft.commit();

    }

    @Override
    protected int getStubIndex() {
        return 0;
    }

    public static class SearchFragment extends BaseFragment implements OnClickListener {

        /**
         * 0 for the all tab and 1 for the column tab; search adds columnid only when this is 1.
         */
        int selectedTab;
        private LinearLayout tabAll;
        private LinearLayout tabColumn;
        private LinearLayout resultLayout;
        private KeywordsView keywordsView;
        private EditText searchInput;
        private ImageView clearButton;
        private Button searchButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.search, null);
            bindViews(layout);
            bindListeners();
            return layout;
        }
/**
 * Starts empty so refreshKeywords has nothing to add before the hot keywords arrive; it is
 * replaced as a whole when a non-empty list comes back.
 */
String[] hotKeywords=new String[0];
		private ProgressDialog progressDialog;
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        	super.onActivityCreated(savedInstanceState);
        	// Loading here, after onCreateView, means keywordsView is already bound when the
        	// response refreshes it.
        	loadHotKeywords();
        }
        private void loadHotKeywords() {
        	// Indeterminate and cancelable. The field lets either response callback dismiss it.
        	progressDialog =
                    ProgressDialog.show(activity, null, "正在获取热门", true, true);
			StringEntity entity = null;
			try {
				entity = new StringEntity("{\"flag\":\"queryHotKeyWords\"}");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Posts a fixed JSON body asking for hot keywords. Keywords are taken only when the
			// parsed code equals HttpUrls.RETURN_CODE.
			httpClient.post(activity, "http://prog.videoservice.example/app/new/api/system", entity,
                    "application/json", new AsyncHttpResponseHandler() {
	
	                    @Override
	                    public void onSuccess(int code, Header[] heads,
	                            byte[] data) {
	                    	dismissProgress();
	                        String str = new String(data);
	                        SearchData.SearchReq request =
	                                new GsonParser<>(SearchData.SearchReq.class).parse(str);
	
	                        if (HttpUrls.RETURN_CODE.equals(request
	                                .getCode())) {
	                            List<SearchData> keywordsList =
	                                    request.getData();
	                            // A null or empty list keeps the previous keywords and skips the
	                            // redraw.
	                            if (keywordsList != null && !keywordsList.isEmpty()) {
	                            	hotKeywords=new String[keywordsList.size()];
	                            	for(int i=0;i<keywordsList.size();i++){
	                            		SearchData searchData=keywordsList.get(i);
	                            		hotKeywords[i]=searchData.getKeyWord();
	                            	}
	                            	// Direction 2 is the same one a left-to-right or downward
	                            	// fling uses.
	                            	refreshKeywords(2);
	                            }
	                        	
	                        } else {
	                            // Any other code shows the server's errmsg text as a toast.
	                            String errmsg = request.getErrmsg();
    							FunctionUtil.showToast(activity, errmsg);
	                        }
	                    }
	                    @Override
	                    public void onFailure(int code, Header[] headers,
                                byte[] responseBody, Throwable error) {
	                    	dismissProgress();
                            FunctionUtil.showToast(activity, getResources().getString(R.string.network_unavailable));
                        }
	
	                });
		
		}
        /**
         * Clears the field after dismissing, so a repeated call does nothing.
         */
        final void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        private void bindViews(View view) {
            tabAll = (LinearLayout) view.findViewById(R.id.tab_all);
            tabColumn = (LinearLayout) view.findViewById(R.id.tab_column);
            searchInput = (EditText) findView(view, R.id.search_input);
            clearButton = (ImageView) findView(view, R.id.clear_input);
            searchButton = (Button) findView(view, R.id.search_button);
            // The column tab can be chosen only when a column id was passed.
            tabColumn.setEnabled(columnId != null);
            resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
            keywordsView = (KeywordsView) view.findViewById(R.id.keywords_view);
            keywordsView.setDuration(2000l);
            keywordsView.setOnClickListener(this);
            // Picks the starting tab through onClick, which sets selectedTab and the highlight.
            // Listeners are not attached yet, but onClick does not need them.
            if (columnId == null) {
                onClick(tabAll);
            } else {
                onClick(tabColumn);
            }
        }
        private void bindListeners() {
            clearButton.setOnClickListener(this);
            tabAll.setOnClickListener(this);
            tabColumn.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            keywordsView.setOnClickListener(this);
            // The detector reads raw touches on the keywords view. Its listener returns true from
            // onDown so the rest of each gesture keeps arriving and a fling can be detected.
            gestureDetector = new GestureDetector(getActivity(),  new Mygdlinseter(this));//注册手势事件
            keywordsView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Returning the detector's result consumes the touch whenever the detector
					// handles it.
					return gestureDetector.onTouchEvent(event);
				}
            });
          
        }
        GestureDetector gestureDetector;
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.search_button:
                    String search = searchInput.getText().toString();
                    // Whitespace-only input counts as empty and shows a toast instead of
                    // searching.
                    if("".equals(search.trim())){
                    	FunctionUtil.showToast(getActivity(), getString(R.string.keyword_empty));
                    }else{
                    search(search);
                    }
                    break;
                case R.id.clear_input:
                    searchInput.setText("");
                    break;
                case R.id.tab_all:
                    selectedTab = 0;
                    highlightTab(R.id.tab_all);
                    break;
                case R.id.tab_column:
                    selectedTab = 1;
                    highlightTab(R.id.tab_column);
                    break;
                // Any other id is treated as a keyword TextView, and its text is searched as it
                // stands.
                default:
                    search(((TextView) v).getText().toString());
                    break;
            }
        }

        private void search(final String keyword) {
            final ProgressDialog dialog =
                    ProgressDialog.show(getActivity(), null, getString(R.string.search_searching));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            AsyncHttpClientUtil util = new AsyncHttpClientUtil(getActivity());
            Map<String, String> params = new HashMap<String, String>();
            params.put("flag", "querycolumnvideo");
            params.put("videotitle", keyword);
            // Only tab 1 adds columnid, so tab 0 searches everything.
            if (1 == selectedTab) {
                params.put("columnid", columnId);
            }
            // Requests only the first page of 10 results, so SearchResultActivity receives just
            // that page.
            params.put("pageindex", "1");
            params.put("pagesize", "10");
            util.post("http://prog.videoservice.example/app/new/api/column", params, new OnAsyncHttpResponse() {
                @Override
                public void onSuccess(String result) {
                    dialog.dismiss();
                    DemandColumnVideoReq request =
                            new GsonParser<>(DemandColumnVideoReq.class).parse(result);
                    // Copied into an ArrayList so it can travel as an intent extra. The keyword is
                    // sent as columnName.
                    ArrayList<DemandColumnVideoData> arrayList = new ArrayList<DemandColumnVideoData>();
                    List<DemandColumnVideoData> list = request.getData();
                    if (list != null && !list.isEmpty()) {
                        arrayList.addAll(list);
                        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.putExtra("columnId", columnId);
                        intent.putExtra("columnName", keyword);
                        intent.putExtra("data", arrayList);
                        startActivity(intent);
                    } else {
                    	FunctionUtil.showToast(getActivity(), getString(R.string.search_none));
                    }
                }

                @Override
                public void onFailure(int statusCode,
                        Header[] headers,
                        byte[] responseBody,
                        Throwable error) {
                    dialog.dismiss();
                    FunctionUtil.showToast(getActivity(), getString(R.string.search_failed));
                }

            });
        }

        /**
         * Resource 0 removes the background, so only the selected tab shows the highlight
         * drawable.
         */
        private void highlightTab(int id) {
            switch (id) {
                case R.id.tab_all:
                    tabAll.setBackgroundResource(R.drawable.ic_search_tab);
                    tabColumn.setBackgroundResource(0);
                    break;
                case R.id.tab_column:
                    tabAll.setBackgroundResource(0);
                    tabColumn.setBackgroundResource(R.drawable.ic_search_tab);
                    break;
            }
        }
        /**
         * Rebuilds the keywords view from hotKeywords and shows it in the given direction.
         * Direction 2 is used after loading and for left-to-right or downward flings; direction 1
         * for right-to-left or upward ones.
         */
        final void refreshKeywords(int direction) {
            keywordsView.reset();
            addKeywords(keywordsView, hotKeywords);
            keywordsView.show(direction);
        }
        private void addKeywords(KeywordsView keywordsView, String[] keywords) {
            for (int i = 0; i < hotKeywords.length; i++) {
            	keywordsView.addKeyword(keywords[i]);
            }
        }
        /**
         * Turns flings on the keywords view into redraws; other gestures are left unhandled apart
         * from onDown.
         */
        class Mygdlinseter implements OnGestureListener{
   		 private SearchFragment fragment;
			public Mygdlinseter(SearchFragment searchFragment) {
				fragment=searchFragment;
			}
   		
			@Override
			public boolean onDown(MotionEvent e) {
				
				return true;
			}
			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
				 int run=0;
				 if(end.getX()-start.getX()>100){//从左往右
					 fragment.refreshKeywords(2);
					 run=2;
				 }else if(end.getX()-start.getX()<-100){//从右往左
					 fragment.refreshKeywords(1);
					 run=2;
				 }else if(end.getY()-start.getY()<-100){//从下往上
					 fragment.refreshKeywords(1);
					 run=2;
				 }else if(end.getY()-start.getY()>100){//从上往下
					 fragment.refreshKeywords(2);
					 run=2;
				 }
				 // True only when a redraw ran, which tells the detector the fling was consumed.
				 return run==2;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent view, MotionEvent firstVisibleItem, float visibleItemCount, float totalItemCount) {
				// Scrolls are not consumed, so they do not redraw the keywords.
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		   	
		}
    }

}
