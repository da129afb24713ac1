/*
 * Lets the user build an ordered list of barges in a grid and submit it in one of two modes,
 * chosen by the "isReg" intent extra. Barges arrive as JSON arrays from BargeAddition (request 0)
 * or, in the isReg mode, from FleetList (request 1). The inner adapter keeps them in the shared
 * bargeList, with checkedPosition marking the barge the up and down buttons move and levelPosition
 * the long-pressed one. In the default mode OK posts the list with a name, and on a "0" reply
 * fetches the ship record again into SjfwConstant.SHIP_INFO before closing; both requests run on
 * the thread pool and report back through handleMyMessage. In the isReg mode OK instead hands the
 * barge ids and their cck and cz values back to the caller.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BargeArrangement extends AppBaseActivity {
	private GridView gridView;
	private SjfwDatabase database;
	/**
	 * Index into bargeList of the highlighted barge; -1 means none is selected. move(), the
	 * delete handler and a fleet pick keep it in step with the list.
	 */
	private int checkedPosition = -1;
	/**
	 * The one list behind the grid: the adapter's add, getCount and getView all read this field,
	 * so order here is the order shown and the order submitted.
	 */
	private List<JSONObject> bargeList;
	private GridViewAdapter mAdapter;
	/**
	 * Message code for a successful ship-record refresh; 1000 is used for the reply to the save
	 * request.
	 */
	private static final int UPDATE_SUCCESS = 11;
	/**
	 * Index of the barge last long-pressed in the isReg mode, or -1; results for requests 2 and 3
	 * write cz and cck onto this barge.
	 */
	private int levelPosition = -1;
	/**
	 * Set only in setupView, so initializData sees the isReg mode only if setupView has already
	 * run.
	 */
	private boolean isReg = false;

	@Override
	protected int getLayoutId() {
		return R.layout.ship_barge_arrange;
	}

	@Override
	protected void setupView() {
		ImageButton addButton = (ImageButton) findViewById(R.id.barage_arrange_btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BargeAddition.class);
				startActivityForResult(intent, 0);
			}
		});

		gridView = (GridView) findViewById(R.id.barge_arrange_grid);

		ImageButton moveUpButton = (ImageButton) findViewById(R.id.barge_arrange_move_up);
		moveUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored when nothing is selected or the first barge is selected, so move(-1)
				// never reaches index -1.
				if (checkedPosition != 0 && checkedPosition != -1) {
					move(-1);
				}
			}
		});

		ImageButton moveDownButton = (ImageButton) findViewById(R.id.barge_arrange_move_down);
		moveDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored on the last barge or with no selection, so move(1) stays inside the
				// list.
				if (checkedPosition != bargeList.size() - 1
						&& checkedPosition != -1) {
					move(1);
				}
			}
		});

		TextView infoTextView = (TextView) findViewById(R.id.barge_arrange_info_bc);
		// Starts at zero; the adapter's notifyDataSetChanged keeps this count in step with
		// bargeList afterwards.
		infoTextView.setText("0");

		infoTextView = (TextView) findViewById(R.id.fleet_info_lt);
		infoTextView.setText(SjfwConstant.SHIP_INFO.getString("cmch"));
		ImageButton okButton = (ImageButton) findViewById(R.id.barge_arrange_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 虚拟编组
				EditText et = (EditText) findViewById(R.id.barge_arrange_txt_bzmc);
				String bzmc = et.getText().toString().trim();
				if (CommonUtil.isNull(bzmc)) {
					show(R.string.barge_arrange_msg_bzmc_null, Toast.LENGTH_SHORT);
				} else if (bargeList.size() == 0) {
					show(R.string.barge_arrange_msg_bc_null, Toast.LENGTH_SHORT);
				} else {
					JSONObject bz = new JSONObject();
					bz.put("bzmc", bzmc);
					bz.put("cbId", SjfwConstant.CBID);
					JSONArray bzmx = new JSONArray();
					for (int i = 0; i < bargeList.size(); i++) {
						// Only the cbId of each barge is sent, in grid order, so the up and down
						// moves decide the order on the server.
						bzmx.add(bargeList.get(i).getString("cbId"));
					}
					bz.put("bzmx", bzmx);

					// The dialog stays up through both this request and the ship-record fetch that
					// follows; handleMyMessage dismisses it.
					showProgressDialogWithCustomMessage(
							BargeArrangement.this,
							getString(R.string.SAVING));
					final String url = SjfwConstant.SJFW_URL + "/jj!o.a";
					Map<String, String> params = new HashMap<String, String>();
					params.put("js", bz.toString());

					GetServerPostByHttpService requestCB =new GetServerPostByHttpService(url, params, null, new ResultCallback() {
						
						@Override
						public void onSuccess(Object responseInfo) throws JSONException {
							String flag = "";
							String msg = "";
							JSONObject result = JSON.parseObject((String)responseInfo);
							// The flag and msg end up as the last key and value of the reply; a
							// reply such as {"0":"ok"} gives flag "0" and msg "ok".
							Iterator<String> iter = result.keySet().iterator();
							while (iter.hasNext()) {
								flag = iter.next();
								msg = result.getString(flag);
							}
							Bundle data = new Bundle();
							data.putString("flag", flag);
							data.putString("msg", msg);
							sendMessage(1000, data);							
						}
						
						@Override
						public void onFail(int errorNo) {
							Log.e("error", String.valueOf(errorNo));
							// The error number itself becomes the message code, which
							// handleMyMessage passes on to the base class.
							sendMessage(errorNo, null);
							
						}
					});
					
					mDefaultThreadPool.execute(requestCB);

				}
			}
		});

		if (getIntent().getBooleanExtra("isReg", false)) {
			isReg = true;
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_bzmc);
			layout.setVisibility(View.GONE);
			layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_lt);
			layout.setVisibility(View.GONE);
			// Replaces the save-to-server listener set above, so in this mode OK never posts to
			// the server.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 报到登记
					if (bargeList.size() == 0) {
						show(R.string.barge_arrange_msg_bc_null,
								Toast.LENGTH_SHORT);
					} else {
						JSONArray cdxx = new JSONArray();
						JSONArray cckjb = new JSONArray();
						JSONArray czjb = new JSONArray();
						JSONObject bc;
						JSONArray cacheBargeArray = new JSONArray();

						for (int i = 0; i < bargeList.size(); i++) {
							bc = bargeList.get(i);
							cdxx.add(bc.getString("cbId"));
							if (bc.containsKey("cck")) {
								cckjb.add(bc.getString("cck"));
							} else {
								// When a barge has no cck, the first entry of the "CCK" cache
								// supplies its xtzdId, and the value is written back onto the
								// barge so cacheCdxx carries it too. With no cache row nothing is
								// appended, and cckjb can hold fewer entries than cdxx.
								TCache cache = database.getCacheByType("CCK");
								if (cache != null) {
									JSONArray array = JSON.parseArray(cache
											.getContent().toString());
									cckjb.add(JSON.parseObject(
											array.get(0).toString()).get(
											"xtzdId"));
									bc.put("cck",
											JSON.parseObject(
													array.get(0).toString())
													.get("xtzdId"));
								}
							}
							// Same defaulting for "cz", taken from the "CZJB" cache.
							if (bc.containsKey("cz")) {
								czjb.add(bc.getString("cz"));
							} else {
								TCache cache = database.getCacheByType("CZJB");
								if (cache != null) {
									JSONArray array = JSON.parseArray(cache
											.getContent().toString());
									czjb.add(JSON.parseObject(
											array.get(0).toString()).get(
											"xtzdId"));
									bc.put("cz",
											JSON.parseObject(
													array.get(0).toString())
													.get("xtzdId"));
								}
							}
							cacheBargeArray.add(bc);
						}

						// The caller gets parallel JSON arrays of ids, cck and cz values, the
						// barge count, and the full barge objects with defaults filled in.
						Intent intent = new Intent();
						intent.putExtra("cdxx", cdxx.toString());
						intent.putExtra("cckjb", cckjb.toString());
						intent.putExtra("czjb", czjb.toString());
						intent.putExtra("bcsl", bargeList.size());
						intent.putExtra("cacheCdxx", cacheBargeArray.toString());
						setResult(RESULT_OK, intent);
						ActivityManager
								.finishActivityByName(BargeArrangement.class
										.getName());
						
					}
				}
			});

			ImageButton fleetButton = (ImageButton) findViewById(R.id.barge_arrange_btn_fleet);
			((View) fleetButton.getParent()).setVisibility(View.VISIBLE);
			fleetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("select", true);
					intent.setClass(BargeArrangement.this, FleetList.class);
					// Request 1 replaces the whole list with the chosen fleet's barges in
					// onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == 1000) {
			String code = msg.getData().getString("flag");
			// Only flag "0" counts as saved; on it the ship record is fetched again so SHIP_INFO
			// matches the new arrangement.
			if ("0".equals(code)) {
				final String url = SjfwConstant.SJFW_URL + "/kk!a.a?c=" + SjfwConstant.CBID;
				
				GetServerDataByHttpService taskQuey = new GetServerDataByHttpService(url, null, new ResultCallback() {
					
					@Override
					public void onSuccess(Object responseInfo) throws JSONException {
						String result = (String) responseInfo;
						// A body of "-1" is sent on as SjfwConstant.MSG_INVALID; any other body is
						// parsed as the new ship record.
						if ("-1".equals(result)) {
							sendMessage(SjfwConstant.MSG_INVALID, null);
						} else {
							SjfwConstant.SHIP_INFO = JSON.parseObject(result);
							sendMessage(UPDATE_SUCCESS, null);
						}
						
					}
					
					@Override
					public void onFail(int errorNo) {
						Log.e("error getCbInfoById", String.valueOf(errorNo));
						sendMessage(errorNo, null);
						
					}
				});
				
				mDefaultThreadPool.execute(taskQuey);
			} else {
				dismissProgressDialog();
				show( R.string.barge_arrange_msg_save_fail, Toast.LENGTH_SHORT);
				ActivityManager.finishActivityByName(BargeArrangement.class.getName());
			}
		}
		if (msg.what == UPDATE_SUCCESS) {
			dismissProgressDialog();
			show(R.string.barge_arrange_msg_save_success, Toast.LENGTH_SHORT);
			// RESULT_OK with no data tells the caller the save and the refresh both finished.
			setResult(RESULT_OK);
			ActivityManager.finishActivityByName(BargeArrangement.class.getName());
		}
		super.handleMyMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// 驳船信息
			if (data != null) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
				// The move buttons stay hidden until at least one barge result has come back.
				if (layout.getVisibility() == View.GONE) {
					layout.setVisibility(View.VISIBLE);
				}
				JSONArray bcArray = JSON.parseArray(data.getStringExtra("BCArray"));
				for (int i = 0; i < bcArray.size(); i++) {
					// The adapter's add skips barges already in the list, so adding the same barge
					// twice has no effect.
					mAdapter.add(bcArray.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		if (requestCode == 1) {
			// 选取虚拟编组
			if (data != null) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
				if (layout.getVisibility() == View.GONE) {
					layout.setVisibility(View.VISIBLE);
				}
				// A fresh list drops the current barges; the adapter reads the field, so the grid
				// shows only the chosen fleet's barges. Both indices are reset because they
				// pointed into the old list.
				bargeList = new ArrayList<JSONObject>();
				checkedPosition = -1;
				levelPosition = -1;
				JSONArray bcArray = JSON.parseArray(data.getStringExtra("BCArray"));
				for (int i = 0; i < bcArray.size(); i++) {
					mAdapter.add(bcArray.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		if (requestCode == 2) {
			if (data != null) {
				// Results for requests 2 and 3 apply only while a barge is long-pressed; with
				// levelPosition at -1 the returned xtzdId is dropped.
				if (levelPosition != -1) {
					JSONObject bc = bargeList.get(levelPosition);
					bc.put("cz", data.getStringExtra("xtzdId"));
				}
			}
		}

		if (requestCode == 3) {
			if (data != null) {
				if (levelPosition != -1) {
					JSONObject bc = bargeList.get(levelPosition);
					bc.put("cck", data.getStringExtra("xtzdId"));
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initializData() {
		// The database is needed later for the CCK and CZJB cache lookups on OK in the isReg mode.
		database = SjfwDatabase.getDatabase(this);
		bargeList = new ArrayList<JSONObject>();
		mAdapter = new GridViewAdapter();
		if (isReg) {
			// Barges passed in by the caller under "barge" are preloaded; a missing extra leaves
			// the list empty and the button bar hidden.
			JSONArray array = JSON.parseArray(getIntent().getStringExtra(
					"barge"));
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					mAdapter.add(array.getJSONObject(i));
				}
				TextView infoTextView = (TextView) findViewById(R.id.barge_arrange_info_bc);
				infoTextView.setText(String.valueOf(bargeList.size()));
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
				if (layout.getVisibility() == View.GONE) {
					layout.setVisibility(View.VISIBLE);
				}
			}
		}
		// The adapter is attached only after the preload, so the first layout already shows those
		// barges.
		gridView.setAdapter(mAdapter);
	}

	/**
	 * Depends on the row layout order: child 1 is the delete button, whose drawable changes, and
	 * child 2 is the check mark, whose visibility getView's click handler reads back as the
	 * selection state.
	 */
	private void setBargeStyle(boolean selected, final View view) {
		ViewGroup vGroup = (ViewGroup) view;
		if (selected) {
			vGroup.setBackgroundResource(R.drawable.group_bg);
			vGroup.getChildAt(1).setBackgroundResource(R.drawable.btn_delete_z);
			vGroup.getChildAt(2).setVisibility(View.VISIBLE);
		} else {
			vGroup.setBackgroundResource(R.drawable.group_bg_g);
			vGroup.getChildAt(1).setBackgroundResource(R.drawable.btn_delete_g);
			vGroup.getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the selected barge and reinserts it one place over, moving the selection with it.
	 * For [A,B,C] with C selected, move(-1) removes C giving [A,B], inserts it at 1 giving
	 * [A,C,B], and sets checkedPosition to 1.
	 */
	private void move(int movement) {
		JSONObject checked = bargeList.get(checkedPosition);
		bargeList.remove(checkedPosition);
		bargeList.add(checkedPosition + movement, checked);
		checkedPosition += movement;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Overrides the list methods to work on the outer bargeList field directly, so replacing that
	 * field changes what the grid shows.
	 */
	class GridViewAdapter extends ArrayAdapter<JSONObject> {
		public GridViewAdapter() {
			super(BargeArrangement.this, R.layout.ship_barge, bargeList);
		}

		@Override
		public void add(JSONObject object) {
			// The contains check uses equals, so a barge is added only if no equal object is
			// already in the list.
			if (!bargeList.contains(object)) {
				bargeList.add(object);
			}
		}

		@Override
		public void remove(JSONObject object) {
			bargeList.remove(object);
		}

		@Override
		public int getCount() {
			return bargeList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			TextView infoTextView = (TextView) findViewById(R.id.barge_arrange_info_bc);
			infoTextView.setText(String.valueOf(bargeList.size()));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.ship_barge, parent, false);
				holder = new ViewHolder();
				holder.cmch = (TextView) convertView
						.findViewById(R.id.barge_cmch);
				holder.delete = (ImageButton) convertView
						.findViewById(R.id.barge_delete);
				holder.checked = (ImageView) convertView
						.findViewById(R.id.barge_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cmch.setText(bargeList.get(position).getString("cmch"));
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the index captured when this row was bound; notifyDataSetChanged
					// then rebinds every row so later indices shift down.
					bargeList.remove(position);
					// Keeps the selection on the same barge: with barge 3 selected, deleting barge
					// 1 makes it 2; deleting the selected barge clears the selection.
					if (checkedPosition != -1) {
						if (position == checkedPosition) {
							checkedPosition = -1;
						} else if (position < checkedPosition) {
							checkedPosition--;
						}
					}
					// The long-pressed barge's index follows the same way.
					if (position == levelPosition) {
						levelPosition = -1;
					} else if (position < levelPosition) {
						levelPosition--;
					}
					notifyDataSetChanged();
				}
			});
			// Rows are recycled, so the style is set on every bind and not only when the row is
			// created.
			if (position == checkedPosition) {
				setBargeStyle(true, convertView);
			} else {
				setBargeStyle(false, convertView);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					// A hidden check mark means the row is not selected; clicking selects it, and
					// clicking a selected row clears the selection. The full refresh then unstyles
					// the row selected before.
					if (holder.checked.getVisibility() != View.VISIBLE) {
						checkedPosition = position;
						setBargeStyle(true, v);
					} else {
						setBargeStyle(false, v);
						checkedPosition = -1;
					}
					notifyDataSetChanged();
				}
			});
			if (isReg) {
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Remembers which barge the options menu acts on, so a later
								// result with request code 2 or 3 updates that barge.
								levelPosition = position;
								openOptionsMenu();
								// Returning false leaves the long press unconsumed, so the normal
								// click handling can still run afterwards.
								return false;
							}
						});
			}
			return convertView;
		}

		/**
		 * Caches the row's views in its tag so recycled rows skip the lookups; the click handler
		 * reads the check mark from it.
		 */
		class ViewHolder {
			TextView cmch;
			ImageButton delete;
			ImageView checked;
		}
	}
}
