/*
 * Shows the user's profile screen: avatar, nickname, membership expiry lines and a support text
 * loaded from the server. Login state lives only in SPUtils under "token": onResume reads it to
 * choose the logged-in or logged-out views and, when logged in, calls getUserMsg to refresh
 * membership data. Mi SDK login runs startMiLogin, then loginMi, which fills the shared map field
 * and posts to loginHandler, which calls login; login sends the map to the server and stores the
 * returned token. Login, logout and account deletion all end by calling onResume, so the screen is
 * redrawn from the stored values.
 */
package com.ps.zhiruan.fragment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.common.dialog.ZDYDialog;
import com.common.glide.GlideUtils;
import com.common.mvpbase.BaseFragment;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ps.zhiruan.R;
import com.ps.zhiruan.domain.QuestionBean;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.view.ui.MyOrderOneActivity;
import com.ps.zhiruan.view.ui.QuestionActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    	/**
    	 * Filled by ButterKnife.bind in initView; onResume and the response callbacks use them, so
    	 * they must run only after initView.
    	 */
    	@BindView(R.id.img_head) ImageView imgHead;
		@BindView(R.id.txt_name) TextView txtName;
		@BindView(R.id.kf) TextView kf;
		@BindView(R.id.date_tv)
		TextView date_tv;
	@BindView(R.id.date_tv2) TextView date_tv2;

	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it; each btn_del click
	 * replaces it with a new dialog.
	 */
	private ZDYDialog dialog ;

	/**
	 * Any message, whatever its what value, runs login(); the no-argument Handler delivers on the
	 * Looper of the thread that created the fragment.
	 */
	private Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			login();

		}
	};
	/**
	 * 获取用户信息
	 */
	private void getUserMsg() {
		// The token is sent even when empty, but onResume only calls this method when a token is
		// stored.
		Map<String, Object> map = new HashMap<>();
		map.put("token", SPUtils.get(mContext, "token", ""));
		SubjectPost httpResult = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
			@Override
			public void onNext(Object data) {
				// Gson turns the response back into JSON text for org.json; serializeNulls keeps
				// null fields as keys, so getString returns the text "null" for them instead of
				// throwing.
				GsonBuilder gb = new GsonBuilder();
				gb.serializeNulls();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(gb.create().toJson(data));

					// Stored before the group check, so every group keeps it; a missing user_msg
					// or key throws JSONException, which is caught below and leaves the views as
					// they were.
					SPUtils.put(mContext,"endtime2", jsonObject.getJSONObject("user_msg").getString("endtime2"));
					// group_id "1" hides both date lines; "2" shows each line unless its date is
					// null; any other value shows date_tv alone with fixed text.
					if ("1".equals(jsonObject.getJSONObject("user_msg").getString("group_id"))) {
						date_tv.setVisibility(View.GONE);
						date_tv2.setVisibility(View.GONE);
					} else if ("2".equals(jsonObject.getJSONObject("user_msg").getString("group_id"))) {
						date_tv.setVisibility(View.VISIBLE);
						date_tv2.setVisibility(View.VISIBLE);
						if ("null".equals(jsonObject.getJSONObject("user_msg").getString("endtime2"))){
							date_tv2.setVisibility(View.GONE);
						}
						if ("null".equals(jsonObject.getJSONObject("user_msg").getString("endtime"))){
							date_tv.setVisibility(View.GONE);
						}
						// replace removes a "null" text, so with endtime2 null the line is hidden
						// and its text is "海报会员到期日:" with nothing after it.
						date_tv2.setText("海报会员到期日:"+jsonObject.getJSONObject("user_msg").getString("endtime2").replace("null",""));

						date_tv.setText("抠图会员到期日:"+jsonObject.getJSONObject("user_msg").getString("endtime").replace("null",""));
					} else { //终身会员
						date_tv.setVisibility(View.VISIBLE);
						date_tv.setText("终生会员");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Object o) {
				ToastUtil.getInstance().showErrorMsg(o.toString());
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onStart() {

			}
		}, mContext, true, false, "支付中..."), map);
		HttpManager.getInstance().getUserMsg(httpResult);
	}

	/**
	 * These hooks are left empty; requests go straight through HttpManager rather than through a
	 * presenter.
	 */
	@Override
    public void initPresenter() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void errorMsg(String msg) {

    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in the inherited view field, which onResume and the callbacks use to
        // find buttons.
        view = inflater.inflate(R.layout.fragment_mine,null);
    	ButterKnife.bind(this, view);
        view.findViewById(R.id.ll_ques).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtil.startActivity(mContext, QuestionActivity.class);
            }
        });
        // Article "4" is loaded once per view creation; a failure leaves kf unchanged.
        Map<String, Object> maps= new HashMap<>();
        maps.put("article_id", "4");
        SubjectPost httpResults = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject json = JSONUtils.getAsJsonObject(o);
                // Only the paragraph tags are stripped, e.g. "<p>abc</p>" becomes "abc"; other
                // HTML stays in the text.
                kf.setText(new Gson().fromJson(json.getAsJsonObject("article_msg").toString(),QuestionBean.class).content.replaceAll("<p>","")
                        .replaceAll("</p>",""));
            }

            @Override
            public void onFail(Object o) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onStart() {

            }
        },mContext, false, false,"获取详情..."), maps);
        HttpManager.getInstance().getArticleMsg(httpResults);

		view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout clears only the token; nickname, avatar and other keys stay stored, but
				// onResume treats an empty token as logged out and shows defaults.
				SPUtils.put(mContext,"token","");
				onResume();
			}
		});

		view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm button calls delAccount; the dialog closes right after the
				// request is sent, before any response arrives.
				dialog = new ZDYDialog(getActivity(), "温馨提示", "确定要注销该账户?",
						"取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delAccount();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		view.findViewById(R.id.btn_exit1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is shown only while logged out; the token check repeats that rule so
				// a stale click cannot start a second login.
				if("".equals(SPUtils.get(mContext,"token","").toString())){
					startMiLogin();
				}
			}
		});

		view.findViewById(R.id.txt_order_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both order entries need login; without a token they start Mi login instead,
				// otherwise they open MyOrderOneActivity with a title and a type (2 here, 3
				// below).
				if("".equals(SPUtils.get(mContext,"token","").toString())){
					startMiLogin();
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("title", "证件照订单");
					bundle.putInt("type", 2);
					StartActivityUtil.startActivity(mContext, MyOrderOneActivity.class, bundle);
				}
			}
		});


		view.findViewById(R.id.txt_order_two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("".equals(SPUtils.get(mContext,"token","").toString())){
					startMiLogin();
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("title", "图片订单");
					bundle.putInt("type", 3);

					StartActivityUtil.startActivity(mContext, MyOrderOneActivity.class, bundle);
				}
			}
		});
        return view;
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs for both hiding and showing, so the state refresh and the getUserMsg request also
		// happen when the fragment is hidden.
		onResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty token, the default when none is stored, means logged out.
		if("".equals(SPUtils.get(mContext,"token","").toString())){
			txtName.setText("未登录");
			view.findViewById(R.id.btn_exit1).setVisibility(View.VISIBLE);
			date_tv.setVisibility(View.GONE);
			date_tv2.setVisibility(View.GONE);
			Glide.with(MineFragment.this)
					.load(R.drawable.default_avatar)
					.into(imgHead);
			view.findViewById(R.id.btn_exit).setVisibility(View.GONE);
			view.findViewById(R.id.btn_del).setVisibility(View.GONE);
		}else{
			// Avatar URL and nickname come from the keys that login writes; every resume with a
			// token also starts a getUserMsg request.
			GlideUtils.showImageViewToCircle(mContext, null,SPUtils.get(mContext,"av","").toString(), imgHead);
			txtName.setText(SPUtils.get(mContext,"nickname","").toString());
			view.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_exit1).setVisibility(View.GONE);
			view.findViewById(R.id.btn_del).setVisibility(View.VISIBLE);

			getUserMsg();
		}
	}

	@Override
	protected void lazyload() {

	}


	/**
	 * Shared between loginMi, which writes it, and login, which sends it and later reads openid,
	 * nickname and avatar back from it; put overwrites the same keys, so each login sends the
	 * latest values.
	 */
	Map<String, Object> map = new HashMap<>();
	/**
	 * 登录
	 */
	private void login() {

		LogUtil.d("dsfads",map.toString());
		SubjectPost httpResult = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
			@Override
			public void onNext(Object data) {
				JsonObject json = JSONUtils.getAsJsonObject(data);
				// Profile values come from the request map, not the response; only uid and token
				// are taken from the server.
				SPUtils.put(mContext,"openId",map.get("openid").toString());
				SPUtils.put(mContext,"nickname",map.get("nickname").toString());
				SPUtils.put(mContext,"av",map.get("avatar").toString());
				SPUtils.put(mContext,"login_type","mi");
				SPUtils.put(mContext,"user_id",json.get("uid").getAsString());
				SPUtils.put(mContext,"token",json.get("token").getAsString());
				ToastUtil.getInstance().showSuccessMsg("登录成功");
				// onResume redraws the screen with the new token and fetches membership data.
				onResume();
			}

			@Override
			public void onFail(Object o) {
				ToastUtil.getInstance().showErrorMsg(o.toString());
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onStart() {

			}
		}, mContext, true, false, "登录中..."), map);
		HttpManager.getInstance().userLogin(httpResult);
	}
	private void loginMi(String openId, String nickname,String avatar){

		// login does not run here; it runs later, when loginHandler handles the message sent
		// below.
		map.put("openid",openId);
		map.put("type","mi");
		map.put("nickname",nickname);
		map.put("avatar",avatar);

		loginHandler.sendEmptyMessage(0);
	}

	private void startMiLogin(){
		// Mi login starts only when "miok" is stored as "1" (default "0"); otherwise the click
		// does nothing.
		if ("1".equals(SPUtils.get(mContext, "miok", "0").toString())){
			MiCommplatform.getInstance().miLogin(getActivity(), new OnLoginProcessListener() {
				@Override
				public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
					// Only code -3007 proceeds: it records mi_login "1" and passes the account's
					// uid, nickname and head image on; any other code records "0" and stops.
					if (code != -3007){
						SPUtils.put(mContext,"mi_login","0");
					}else {
						SPUtils.put(mContext,"mi_login","1");
						loginMi(accountInfo.getUid(),accountInfo.getNickName(),accountInfo.getHeadImg());
					}
				}
			},0,"mi_sdk",null);
		}
	}

	/**
	 * 注销账号
	 */
	private void delAccount(){
		// This local map hides the login field map, so deletion never changes the stored login
		// parameters.
		Map<String, Object>  map = new HashMap<>();
		map.put("token", SPUtils.get(mContext,"token",""));
		SubjectPost httpResult = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
			@Override
			public void onNext(Object data) {
				// Clears all six login keys, then draws the empty avatar and nickname; onResume
				// then shows the full logged-out state.
				SPUtils.put(getActivity(),"openId","");
				SPUtils.put(getActivity(),"nickname","");
				SPUtils.put(getActivity(),"av","");
				SPUtils.put(getActivity(),"login_type","");
				SPUtils.put(getActivity(),"user_id","");
				SPUtils.put(getActivity(),"token","");
				GlideUtils.showImageViewToCircle(mContext, null,SPUtils.get(mContext,"av","").toString(), imgHead);
				txtName.setText(SPUtils.get(mContext,"nickname","").toString());
				view.findViewById(R.id.btn_exit).setVisibility(View.GONE);
				view.findViewById(R.id.btn_del).setVisibility(View.GONE);
				onResume();
			}

			@Override
			public void onFail(Object o) {
				// ""+o turns a null failure value into the text "null" rather than throwing.
				Toast.makeText(getActivity(), ""+o, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onStart() {

			}
		}, mContext, false, false, "注销账号..."), map);
		HttpManager.getInstance().delAccount(httpResult);
	}

}
