/*
 * Shows a list of question-and-answer pairs fetched from the "QAndA" endpoint. loadData shows the
 * loading dialog and starts one worker thread running mRunnable. The worker parses the reply into
 * ProblemModel items and posts them to mHandler as message 1, where they are appended to the list
 * that MyAdapter also holds, so the ListView refreshes. An empty result, from no reply, a Success
 * other than "1", or bad JSON, ends in a dialog that offers to call loadData again.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.ProblemModel;
import com.evvenex.u.util.LoadingAnim;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemsActivity extends Activity {
	
	private ListView mListView;
	private ArrayList<ProblemModel> mArrayList;
	private MyAdapter mAdapter;
	private LoadingAnim mLoadingAnim;
	private Rest mRest;
	/**
	 * Non-null only while a load is running; the handler sets it back to null on the main thread,
	 * which lets a later loadData start a new thread.
	 */
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problems);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLoadingAnim = new LoadingAnim(this, false);
		mRest = new Rest();
		
		// initView must run before loadData, because the handler appends to mArrayList and
		// notifies mAdapter.
		initView();
		
		loadData();
	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.problemsListView);
		mArrayList = new ArrayList<ProblemModel>();
		mAdapter = new MyAdapter(this, mArrayList);
		mListView.setAdapter(mAdapter);
	}
	
	private void loadData(){
		mLoadingAnim.showDialog();
		// A call while a thread is already running only shows the dialog again and starts no
		// second fetch.
		if(mThread == null){
			mThread = new Thread(mRunnable);
			mThread.start();
		}
	}
	
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			ArrayList<ProblemModel> list = new ArrayList<ProblemModel>(); // 在主线程中交给列表
			mRest.get("QAndA", null, null);
			JSONObject result = mRest.getResponseJSONObject();
			// A null reply skips parsing, so an empty list is posted and the reload prompt
			// appears.
			if(result != null){
				try {
					if(result.has("Success")){
						// Only a Success of "1" yields items; any other value, or a missing key,
						// also posts an empty list.
						if (result.getString("Success").equals("1")) {
							JSONArray ja = result.getJSONArray("CallInfo");
							for (int i = 0; i < ja.length(); i++) {
								ProblemModel model = new ProblemModel();
								JSONObject jsonObject = ja.getJSONObject(i);
								model.setProblem(jsonObject.getString("q"));
								model.setAnswer(jsonObject.getString("a"));
								list.add(model);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					list.clear(); // 数据有误: 按加载失败处理,提示重新加载
				}
			}
			// The list is posted on every path, even when empty, so the handler dismisses the
			// loading dialog after each fetch.
			mHandler.obtainMessage(1, list).sendToTarget();
		}
	};
	
	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, the main
	 * thread; list and view updates happen here rather than in mRunnable for that reason.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mThread = null;
				// addAll changes the same list object MyAdapter holds; assigning a new list to
				// mArrayList would leave the adapter showing the old one.
				mArrayList.addAll((ArrayList<ProblemModel>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mLoadingAnim.dismissDialog();
				// Retry is offered only when nothing was loaded, so a reload appends to an empty
				// list and does not duplicate rows.
				if(mArrayList == null || mArrayList.isEmpty()){
					new AlertDialog.Builder(ProblemsActivity.this)
					.setTitle("提示")
					.setMessage("数据加载失败,是否重新加载?")
					.setNegativeButton("取消", null)
					.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							loadData();
						}
					}).show();
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	class MyAdapter extends BaseAdapter{
		
		private Context mContext;
		private ArrayList<ProblemModel> mArrayList;
		
		public MyAdapter(Context context, ArrayList<ProblemModel> arrayList) {
			this.mContext = context;
			this.mArrayList = arrayList;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row is inflated and has its two TextViews cached in a ViewHolder tag; a
			// recycled row reuses that tag and just gets new text.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_problems_item, null);
				viewHolder.mProblemText = (TextView) convertView.findViewById(R.id.problemText);
				viewHolder.mAnswerText = (TextView) convertView.findViewById(R.id.answerText);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mProblemText.setText(mArrayList.get(position).getProblem());
			viewHolder.mAnswerText.setText(mArrayList.get(position).getAnswer());
			return convertView;
		}
		
		class ViewHolder{
			private TextView mProblemText;
			private TextView mAnswerText;
		}
		
	} 
}
