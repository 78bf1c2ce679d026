/*
 * Lists the messages of one category, named by the parentId intent extra, in a two-line list.
 * onCreate wires the adapter to the messages list and calls loadMessages, which shows a loading
 * dialog, fetches on a worker thread and hands the reply to a Handler made on the main thread.
 * That handler rebuilds the list, shows a toast when the reply is missing or Success is not 1, and
 * in every case refreshes the list and closes the dialog.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evvenex.u.R;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息页面: 显示一类 (parentId) 消息
 */
public class MessageViewActivity2 extends BeanActivity {
	Context context;
	String parentId;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_view);
		context = this;
		parentId = getIntent().getStringExtra("parentId");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SimpleAdapter(context, messages, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		((ListView) findViewById(R.id.message_listview)).setAdapter(adapter);
		loadMessages();
	}

	final void loadMessages() {
		final LoadingDialog loadingDialog = new LoadingDialog(context, false);
		loadingDialog.show();
		// Created while onCreate runs on the UI thread, so handleMessage runs there too and may
		// touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONObject jobj = (JSONObject) msg.obj;
				// Cleared before the success check, so a failed reload shows an empty list rather
				// than stale messages.
				messages.clear();
				if (jobj != null && "1".equals(jobj.optString("Success"))) {
					JSONArray array = jobj.optJSONArray("CallInfo");
					for (int i = 0; i < array.length(); i++) {
						Map<String, String> item = new HashMap<String, String>();
						item.put("title", array.optJSONObject(i).optString("title"));
						// The second line holds the content, then the insert time on a line of its
						// own.
						item.put("content", array.optJSONObject(i).optString("content") + "\n"
								+ array.optJSONObject(i).optString("inserttime"));
						messages.add(item);
					}
				} else {
					ToastUtil.show(context, "网络连接错误，加载消息失败！");
				}
				adapter.notifyDataSetChanged();
				loadingDialog.dismiss();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(0, HttpUtils.post(Constant.M_GETMESSAGE,
						BaseJson.wrap("parentId:'" + parentId + "'"))).sendToTarget();
			}
		}).start();
	}
}
