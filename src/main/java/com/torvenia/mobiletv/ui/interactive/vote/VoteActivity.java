/*
 * Shows one poll and lets the signed-in user vote on it. The activity puts a fragment in its
 * container and passes the launch bundle on to it. Once its activity exists, the fragment posts a
 * "detailsvote" JSON request, keeps the first returned entry and fills a header with that entry's
 * title, summary and picture. A nested adapter reads the fragment's option list, vote total and
 * voted flag directly, and shows either a vote button or a percentage bar on each row. Tapping
 * vote posts "addvote" with the option id, or opens login when no uid is stored.
 */
package com.torvenia.mobiletv.ui.interactive.vote;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.interactive.EachVoteAdd;
import com.torvenia.mobiletv.http.interactive.EachVoteAppend;
import com.torvenia.mobiletv.http.interactive.EachVoteData;
import com.torvenia.mobiletv.http.interactive.EachVoteData.EachVoteReq;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票界面
 */
public class VoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar("投票");
		getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnToMain();
			}
		});

		// The fragment reads "voteId" from these arguments in its onCreate, so the launching
		// intent must carry a "bundle" extra holding that key.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		VoteFragment voteFragment = new VoteFragment();
		voteFragment.setArguments(bundle);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.container, voteFragment);
		ft.commit();
	}

	/**
	 * Holds the poll state that MyAdapter reads field by field: appendList for the rows,
	 * totalVotes as the shared denominator, and voted to choose which row controls are visible.
	 */
	public static class VoteFragment extends BaseFragment implements
			DoPostExecute {

		private ProgressDialog progressDialog;

		private PullToRefreshListView pullListView;
		private ListView listView;
		private ImageView pictureView;
		private TextView titleView;
		private TextView summaryView;

		private String voteId;
		MyAdapter adapter;
		EachVoteData voteData;
		/**
		 * Starts empty so that getCount returns 0 while the first request is still pending.
		 */
		List<EachVoteAppend> appendList = new ArrayList<EachVoteAppend>();
		int totalVotes;
		boolean voted = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Assumes arguments were set. The activity passes the intent's bundle, which may lack
			// the key, so voteId can be null.
			voteId = this.getArguments().getString("voteId");
		}

		/**
		 * Kept so that initViews and the adapter can inflate the header and the rows after
		 * onCreateView returns.
		 */
		LayoutInflater inflater;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.inflater = inflater;
			View view = inflater.inflate(R.layout.fragment_listview, null);
			initViews(view);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loading starts here, after the activity is attached, because the task and the HTTP
			// call both use the fragment's activity.
			loadData();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void loadData() {
			// The fragment is handed to the task as its DoPostExecute; the fragment's execute()
			// below is what starts loadDetail.
			ApplicationDataTask dt = new ApplicationDataTask(activity,
					this);
			// Up to API 12, execute() already runs tasks in parallel. Later versions serialize
			// execute(), so the thread pool is named explicitly.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				dt.execute();
			} else {
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void execute() {
			loadDetail();
		}

		private void loadDetail() {
			String uid = (String) SharedPreferencesUtil.get(activity, "uid", "");
			if (TextUtils.isEmpty(uid)) {
				// An empty or missing uid is sent as "-1" rather than left blank.
				uid = "-1";
			}

			// For example, voteId "12" and uid "-1" give
			// {"flag":"detailsvote","id":"12","uid":"-1"}.
			String jsonStr = String
					.format("{\"flag\":\"detailsvote\",\"id\":\"%1$s\",\"uid\":\"%2$s\"}",
							voteId, uid);
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpClient.post(activity,
					"http://api.example/new/api/each",
					entity, "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							GsonParser<EachVoteReq> gp = new GsonParser<EachVoteReq>(
									EachVoteReq.class);
							EachVoteReq req = gp.parse(result);
							// The pull-to-refresh indicator is stopped on both success and
							// failure.
							pullListView.onRefreshComplete();
							// Only the first entry of the returned data list is used.
							voteData = req.getData().get(0);
							// Only an allow value of exactly "0" marks the poll as voted. Any
							// other value, null included, leaves the vote buttons showing.
							if ("0".equals(voteData.getAllow())) {
								voted = true;
							} else {
								voted = false;
							}
							bindData();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							pullListView.onRefreshComplete();
							FunctionUtil.showToast(
									activity,
									getResources().getString(
											R.string.error_core_data_failed));
						}
					});
		}

		private void initViews(View view) {
			pullListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_listview);
			pullListView.setRefreshing(false);
			listView = pullListView.getRefreshableView();
			View headerView = inflater.inflate(R.layout.vote_header, null);
			pictureView = (ImageView) headerView
					.findViewById(R.id.vote_item_img);
			titleView = (TextView) headerView.findViewById(R.id.vote_title);
			summaryView = (TextView) headerView
					.findViewById(R.id.vote_summary);
			// The header is added before setAdapter, which older ListView versions require for a
			// header to appear.
			listView.addHeaderView(headerView);

			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
		}

		final void bindData() {
			titleView.setText(voteData.getTitle());
			summaryView.setText(voteData.getSummary());
			app.imageLoader.displayImage(voteData.getPicture(), pictureView);

			// A missing option list becomes an empty one, so the list shows only the header.
			appendList = voteData.getAppend() != null ? voteData.getAppend() : new ArrayList<EachVoteAppend>();
			if (null != appendList && !appendList.isEmpty()) {
				for (int i = 0; i < appendList.size(); i++) {
					// Sums every option's count. Counts of "3", "5" and "2" add 10 to totalVotes.
					// A count that is not numeric makes parseInt throw.
					totalVotes += Integer.parseInt(appendList.get(i).getNumber());
				}
			}
			// Makes every visible row redraw, which recomputes each ratio against the new total.
			adapter.notifyDataSetChanged();
		}

		/**
		 * 发起投票
		 */
		private void submitVote(String id, String uid) {
			// The dialog has an indeterminate spinner and can be cancelled. Cancelling it does not
			// stop the request.
			progressDialog = ProgressDialog.show(activity, "", "正在投票中", true,
					true);
			StringEntity entity = null;
			try {
				// id is the option id taken from the tapped row, not the poll's voteId.
				String jsonStr = String
						.format("{\"flag\":\"addvote\",\"id\":\"%1$s\",\"uid\":\"%2$s\"}",
								id, uid);
				entity = new StringEntity(jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpClient.post(activity,
					"http://api.example/new/api/each",
					entity, "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dismissProgress();
							String result = new String(responseBody);
							GsonParser<EachVoteAdd> parser = new GsonParser<EachVoteAdd>(
									EachVoteAdd.class);
							EachVoteAdd req = parser.parse(result);
							String code = req.getCode();
							String message = req.getErrmsg();

							// A code matching HttpUrls.RETURN_CODE sets voted and redraws the rows
							// so they switch from buttons to result bars. The server's errmsg is
							// shown as a toast in either case.
							if (HttpUrls.RETURN_CODE.equals(code)) {
								voted = true;
								adapter.notifyDataSetChanged();
								FunctionUtil.showToast(activity, message);
							} else {
								FunctionUtil.showToast(activity, message);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismissProgress();
							FunctionUtil.showToast(
									activity,
									getResources().getString(
											R.string.error_core_data_failed));
						}
					});
		}

		/**
		 * Clears the field after dismissing, so a second call does nothing.
		 */
		final void dismissProgress() {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * Static, so it holds the fragment explicitly and reads its fields on each call.
		 */
		static class MyAdapter extends BaseAdapter {

			final VoteFragment fragment;

			MyAdapter(VoteFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public int getCount() {
				return fragment.appendList.size();
			}

			@Override
			public Object getItem(int position) {
				return fragment.appendList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Standard view recycling: a new row is inflated only when none is handed back,
				// and its holder is stored in the tag for later reuse.
				if (convertView == null) {
					convertView = fragment.inflater.inflate(R.layout.vote_item, null);
					holder = new ViewHolder(this, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (fragment.voted) {
					// INVISIBLE rather than GONE keeps the hidden control's space, so rows do not
					// change layout when voted flips.
					holder.voteButton.setVisibility(View.INVISIBLE);
					holder.resultLayout.setVisibility(View.VISIBLE);
				} else {
					holder.voteButton.setVisibility(View.VISIBLE);
					holder.resultLayout.setVisibility(View.INVISIBLE);
				}

				final EachVoteAppend append =  fragment.appendList.get(position);
				holder.optionName.setText(append.getOption_name());
				// With a count of "3" out of a total of 10, the ratio is 0.3, the bar is 30% of
				// the screen width and the label reads "30%".
				float ratio = getRatio(append.getNumber());
				int width = barWidth(ratio);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.barView.getLayoutParams();
				params.width = width;
				holder.barView.setLayoutParams(params);
				// The int cast truncates the scaled ratio toward zero.
				holder.percentText.setText(((int)(ratio * 100)) + "%");

				// The listener is set again on every bind so a recycled row captures the option it
				// now shows.
				holder.voteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String uid = (String) SharedPreferencesUtil.get(fragment.activity,
								"uid", "");
						if (!TextUtils.isEmpty(uid)) {
							fragment.submitVote(append.getOption_id(), uid);
						} else {
							FunctionUtil.showToast(fragment.activity,"请先登录");
							Intent intent = new Intent(fragment.activity,
									LoginActivity.class);
							Bundle bundle = new Bundle();
							// The login screen receives type 1 inside a "loginBundle" extra.
							bundle.putInt("type", 1);
							intent.putExtra("loginBundle", bundle);
							fragment.activity.startActivity(intent);
						}
					}
				});
				return convertView;
			}
			
			/**
			 * 计算条形宽度
			 */
			private int barWidth(float ratio) {
				// Scales the full screen width, not the parent row's width. For example, a ratio
				// of 0.3 on a 1080-pixel screen gives a 324-pixel bar.
				return (int) (fragment.app.getScreenWidth() * ratio);
			}
			
			/**
			 * 计算数量百分比
			 */
			private float getRatio(String votes) {
				float ratio = 0.0f;
				// A total of zero returns 0 and avoids dividing by zero.
				if (fragment.totalVotes != 0) {
					float f = Integer.parseInt(votes) / (float) fragment.totalVotes;
					BigDecimal bd = new BigDecimal(f);
					// Rounds half-up to two decimals, so 2 votes of 3 (0.6666667) becomes 0.67.
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					ratio = bd.floatValue();
				}
				return ratio;
			}
			
			/**
			 * Caches the row's child views once per inflated row so that getView does not call
			 * findViewById on every bind.
			 */
			static class ViewHolder {
				
				final MyAdapter adapter;

				TextView optionName;
				TextView voteButton;
				LinearLayout resultLayout;
				TextView barView;
				TextView percentText;

				public ViewHolder(MyAdapter adapter, View view) {
					this.adapter = adapter;
					optionName = (TextView) view
							.findViewById(R.id.vote_title);
					voteButton = (TextView) view
							.findViewById(R.id.vote_option_vote);
					resultLayout = (LinearLayout) view
							.findViewById(R.id.vote_option_result);
					barView = (TextView) view.findViewById(R.id.vote_bar);
					percentText = (TextView) view
							.findViewById(R.id.vote_percent_text);
				}
			}

		}
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to returnToMain instead of the default back handling, because
		// super.onKeyDown is never called.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			returnToMain();
			break;
		}
		return false;
	}

	final void returnToMain() {
		// Opens MainActivity and then finishes this activity, so back does not return to the poll.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
