package app.pelvorix.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pelvorix.CISCO;
import app.pelvorix.Constantse;
import app.pelvorix.MainActivity;
import app.pelvorix.MainLogs;
import app.pelvorix.MyCustomService;
import app.pelvorix.OurInjector;
import app.pelvorix.OurUtility;
import app.pelvorix.PhCyber;
import app.pelvorix.PreferenceUtils;
import app.pelvorix.VpnProfile;
import app.pelvorix.api.GrantPermissionsActivity;
import app.pelvorix.core.OpenConnectManagementThread;
import app.pelvorix.core.OpenVpnService;
import app.pelvorix.core.ProfileManager;
import app.pelvorix.core.VPNConnector;
import app.pelvorix.utils.Constraints;
import app.pelvorix.utils.XxTea;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import initux.soft.dev.smartpin.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class VPNProfileList extends Fragment implements MyCustomService.MyCustomServiceListener {
	private TextView mSpeedView, mSpeedView2, time_state, status,  update_version1, expiryview;
	private EditText edit;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private View v;
	private Context con;
	private String app_version;
	private Button mReconnectButton, disconnect, emmergencyStop, mReconnectButtonReconnect;
	private LinearLayout logout, update, about, exit;
	private TextView pin;
	private AlertDialog mDialog;
	public static String password="";
	public static String username="";
	public static int server = 0;
	private ArrayList<VpnProfile> allvpn;
	private ArrayList<String> server_names;
	private ArrayList<String> payload_names;
	private ArrayList<String> payloads;
	private ArrayList<String> categories;
	private Spinner serversSpin, payload_spin;
	private CardView serverspinLayout, payloadspinLayout;
	private AlertDialog.Builder builder;
	private TextView noticeText;
	private ImageView logo;
	private ImageView ibPassword;
	private static String host = "", host_name = "", proxyport = "";
	public static int slport = 8989, lport = 8989;
	private static String vpnport, sslport;
	private boolean getExp;
	public static String payload = "";
	public static String sni = "";
	private ImageButton moreButton;
	private VPNConnector mConn;

	private PowerManager.WakeLock wakeLock;
	private RequestQueue requestQueue;
	public static boolean isConnected = false;
	private static String update_version;
	private static int selectedServer;
	private static boolean ischeck;
	private static final int MENU_ADD_PROFILE = 1;
private static Context conn;
	private ArrayAdapter<String> serverAdapter;
	private ArrayAdapter<String> payloadAdapter;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyCustomService.getInstance().AddListener(this);
		if(MainActivity.cc != null){
			con = MainActivity.cc;
			conn = MainActivity.cc;
		}
		requestQueue = Volley.newRequestQueue(con);
		String autocon = PreferenceUtils.getautoconnect(getActivity());
		if(autocon.equals("yes")){
			PreferenceUtils.setautoconnect(getActivity(), "no");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mReconnectButton.performClick();
				}
			}, 5000);
		}
		AutoUpdate();
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.cc);
			editor = prefs.edit();
		setHasOptionsMenu(true);

	}

	private void loadInterstitialAd(){
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.vpn_profile_list, container, false);
		serversSpin = v.findViewById(R.id.serversSpin);
		payload_spin = v.findViewById(R.id.payloads_spin);
		serverspinLayout = v.findViewById(R.id.serverspinLayout);
		payloadspinLayout = v.findViewById(R.id.payloadspinLayout);
		payload_names = new ArrayList<>();
		payloads = new ArrayList<>();
		categories = new ArrayList<>();
		server_names = new ArrayList<>();
		update = v.findViewById(R.id.update);
		about = v.findViewById(R.id.about);
		logout = v.findViewById(R.id.logout);
		exit = v.findViewById(R.id.exit);
		edit = v.findViewById(R.id.pincode);
		if(!PreferenceUtils.getscanuname(getActivity()).equals("")){
			edit.setText(PreferenceUtils.getscanuname(getActivity()));
		}
		try {
			JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
			JSONArray servers = loadJsonObject.getJSONArray("servers");
			JSONArray pays = loadJsonObject.getJSONArray("payloads");
			String server_show = loadJsonObject.getString("server_show");

			if(!server_show.equals("true")){
				serverspinLayout.setVisibility(View.GONE);
				editor.putInt("current_server", 0).apply();
			}
			String payload_show = loadJsonObject.getString("payload_show");
			if(!payload_show.equals("true")){
				payloadspinLayout.setVisibility(View.GONE);
				editor.putInt("current_payload", 0).apply();
			}

			update_version = loadJsonObject.getString("release_version");
			PreferenceUtils.setUpdateVersion(getActivity(), update_version);
			PreferenceUtils.setPayload(con, pays.toString());
			PreferenceUtils.setCredientials(con, servers.toString());
			for(int i = 0; i < pays.length(); i++){
				payload_names.add(pays.getJSONObject(i).getString("name"));
				payloads.add(pays.getJSONObject(i).getString("tweaks"));
				categories.add(pays.getJSONObject(i).getString("type"));
			}
			payloadAdapter = new ArrayAdapter<>(con, R.layout.my_list_item, payload_names);
			payloadAdapter.setDropDownViewResource(R.layout.my_list_item);
			payloadAdapter = new IconSpinnerAdapterPayload(con, payload_names);
			payload_spin.setAdapter(payloadAdapter);
			payload_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setPayloadJs(payload_spin.getSelectedItemPosition());
					editor.putInt("current_payload", position).apply();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Reload Profile
			allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
			for(VpnProfile pr : allvpn){
				ProfileManager.delete(pr.getUUID().toString());
			}
			try {
				for(int i=0; i < servers.length(); i++) {
					server_names.add(servers.getJSONObject(i).getString("name"));
					ProfileManager.create2(servers.getJSONObject(i).getString("name"),servers.getJSONObject(i).getString("server_ip"), "");
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
			serverAdapter = new ArrayAdapter<>(con, R.layout.my_list_item, server_names);
			serverAdapter.setDropDownViewResource(R.layout.my_list_item);
			serverAdapter = new IconSpinnerAdapterServer(con, server_names);
			serversSpin.setAdapter(serverAdapter);
			serversSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					server = position;
					editor.putInt("current_server", position).apply();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}catch (Exception e){

		}
		payload_spin.setSelection(prefs.getInt("current_payload", 0));
		serversSpin.setSelection(prefs.getInt("current_server", 0));


		mSpeedView = v.findViewById(R.id.speedtextd);
		mSpeedView2 = v.findViewById(R.id.speedtextu);
		update_version1 = v.findViewById(R.id.update_version1);
			update_version1.setText("V: 1.0 | Build: "+PreferenceUtils.getUpdateVersion(con)+" | AV: "+Build.VERSION.SDK_INT);
		status = v.findViewById(R.id.status_state);
		pin = v.findViewById(R.id.pin);
		pin.setText("Your Pin: "+PreferenceUtils.getscanuname(con));
		expiryview = v.findViewById(R.id.expiryview);
		mReconnectButton = v.findViewById(R.id.reconnect_button);
		mReconnectButtonReconnect = v.findViewById(R.id.mReconnectButtonReconnect);
		moreButton = v.findViewById(R.id.moreButton);
		disconnect = v.findViewById(R.id.disconnect);

		disconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doRestart(con);
			}
		});
		mReconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.setscanuname(getActivity(), edit.getText().toString());
				if(mConn.service.getConnectionState() == OpenVpnService.DISCONNECTED){
					if(!hasInternetConnection()){
						Toast.makeText(con, "No Internet Connection----", Toast.LENGTH_LONG).show();
					}else{

						String username = Constantse.decrypt("MmzZIYvGg0x9BZT+alfhIw==");
						String password = Constantse.decrypt("msVjIQDY5NZEkiY8nCv3eL==");

						VPNProfileList.username = username;
						VPNProfileList.password = password;
						editor.putString("username", username).commit();
						editor.putString("password", password).commit();
						isConnected = false;
						getExp = true;
						lport = new Random().nextInt(1000) + 7979;
						slport = new Random().nextInt(1000) + 8999;
						connectVpn();
					}
				}else {
					if(prefs.getBoolean("isInject", false)){
						OurInjector.stopInjector();
					}
					if(prefs.getBoolean("isSSL", false)){
						OurUtility.stop();
					}
					mConn.service.stopVPN();
				}
			}
		});
		mReconnectButtonReconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.setscanuname(getActivity(), edit.getText().toString());
				String username = Constantse.decrypt("MmzZIYvGg0x9BZT+alfhIw==");
				String password = Constantse.decrypt("msVjIQDY5NZEkiY8nCv3eL==");

				VPNProfileList.username = username;
				VPNProfileList.password = password;
				editor.putString("username", username).commit();
				editor.putString("password", password).commit();
				isConnected = false;
				getExp = true;
				lport = new Random().nextInt(1000) + 7979;
				slport = new Random().nextInt(1000) + 8999;
				connectVpn();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupMenu popupMenu = new PopupMenu(con, v);
				popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						switch (id) {
							case R.id.check_update:
								ManualUpdate();
								break;
							case R.id.exit_app:
								System.exit(0);
								break;
								case R.id.log_btn:
									LogBtn();
									break;
						}
						return true;
					}
				});
				popupMenu.show();
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logOut();
			}
		});
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkUpdate();
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlertVersion();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Exit();
			}
		});

		time_state = v.findViewById(R.id.time_state);

		mConn = new VPNConnector(con, false) {
			@Override
			public void onUpdate(OpenVpnService service) {
				service.getReconnectName();
				updateUI(service);

				if(service.getConnectionState() == OpenVpnService.DISCONNECTED){

					mReconnectButton.setText("CONNECT");
					mReconnectButton.setBackgroundResource(R.drawable.connect);
					payload_spin.setEnabled(true);
					edit.setEnabled(true);
					OurUtility.stop();
					unsetWakelock();
					expiryview.setText("Expire: "+PreferenceUtils.getExpireDate(con));
					time_state.setText("00:00");
				}else {
					expiryview.setText("Expire: "+PreferenceUtils.getExpireDate(con));
					mReconnectButton.setBackgroundResource(R.drawable.disconnect);
					mReconnectButton.setText("DISCONNECT");
					payload_spin.setEnabled(false);
					edit.setEnabled(false);
				}

			}
		};

		return v;
	}

	public void Reconnect(){

		final String name = edit.getText().toString();
		PreferenceUtils.setscanuname(getActivity(), name);
		String username = Constantse.decrypt("MmzZIYvGg0x9BZT+alfhIw==");
		String password = Constantse.decrypt("msVjIQDY5NZEkiY8nCv3eL==");

		VPNProfileList.username = username;
		VPNProfileList.password = password;
		editor.putString("username", username).commit();
		editor.putString("password", password).commit();
		isConnected = false;
		getExp = true;
		lport = new Random().nextInt(1000) + 7979;
		slport = new Random().nextInt(1000) + 8999;
		connectVpn();

	}

	public void vpnDisconnect(){
		Toast.makeText(con, "Try to stop", Toast.LENGTH_LONG).show();
		mConn.service.stopVPN();
	}
	  void killMyProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public void vpnReconnect(){
		mConn.service.stopVPN();
		getActivity().finish();
		startActivity(getActivity().getIntent());

		String username = Constantse.decrypt("MmzZIYvGg0x9BZT+alfhIw==");
		String password = Constantse.decrypt("msVjIQDY5NZEkiY8nCv3eL==");

		VPNProfileList.username = username;
		VPNProfileList.password = password;
		editor.putString("username", username).commit();
		editor.putString("password", password).commit();
		isConnected = false;
		getExp = true;
		lport = new Random().nextInt(1000) + 7979;
		slport = new Random().nextInt(1000) + 8999;
		unsetWakelock();
		connectVpn1();
	}
	public void checkUpdate(){
		String def_update_url = "";
		try {
			JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
			def_update_url = loadJsonObject.getString("def_update_url") + getResources().getString(R.string.sort_code) + "/?type=1";
		}catch (Exception e){

		}
		StringRequest postRequest = new StringRequest(Request.Method.GET, def_update_url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				try {
					JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
					JSONObject newConfig  = new JSONObject(XxTea.decryptBase64StringToString(response, new Constraints().confpass));
					if(Integer.parseInt(newConfig.getString("release_version")) > Integer.parseInt(loadJsonObject.getString("release_version"))){
						PreferenceUtils.setCredientials(con, newConfig.getJSONArray("servers").toString());
						PreferenceUtils.setPayload(con, newConfig.getJSONArray("payloads").toString());
						PreferenceUtils.setAllData(con, response);
						editor.putInt("current_server", 0).apply();
						editor.putInt("current_payload", 0).apply();
						Toast.makeText(getActivity(), "Update Success", Toast.LENGTH_SHORT).show();
						getActivity().finish();
						startActivity(getActivity().getIntent());
					}else{
						Toast.makeText(getActivity(), "Already Updated", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
				}

			}
		},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};

		postRequest.setShouldCache(false);
		requestQueue.add(postRequest);
		requestQueue.getCache().clear();
	}
	public void ManualUpdate(){
		String def_update_url = "";
		try {
			JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
			def_update_url = loadJsonObject.getString("def_update_url") + getResources().getString(R.string.sort_code) + "/?type=1";
		}catch (Exception e){

		}
		StringRequest postRequest = new StringRequest(Request.Method.GET, def_update_url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				try {
					JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
					JSONObject newConfig  = new JSONObject(XxTea.decryptBase64StringToString(response, new Constraints().confpass));
					if(Integer.parseInt(newConfig.getString("release_version")) > Integer.parseInt(loadJsonObject.getString("release_version"))){
						PreferenceUtils.setCredientials(con, newConfig.getJSONArray("servers").toString());
						PreferenceUtils.setPayload(con, newConfig.getJSONArray("payloads").toString());
						PreferenceUtils.setAllData(con, response);
						editor.putInt("current_server", 0).apply();
						editor.putInt("current_payload", 0).apply();
						Toast.makeText(getActivity(), "Update Success", Toast.LENGTH_SHORT).show();
						getActivity().finish();
						startActivity(getActivity().getIntent());
					}else{
						Toast.makeText(getActivity(), "Already Updated", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
				}

			}
		},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AutoUpdatePastbin();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};
		postRequest.setShouldCache(false);
		requestQueue.add(postRequest);
		requestQueue.getCache().clear();
	}
	public void AutoUpdate(){
		String def_update_url = "";
		try {
			JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
			def_update_url = loadJsonObject.getString("def_update_url") + getResources().getString(R.string.sort_code) + "/?type=1";
		}catch (Exception e){

		}
		StringRequest postRequest = new StringRequest(Request.Method.GET, def_update_url, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {
							JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
							JSONObject newConfig  = new JSONObject(XxTea.decryptBase64StringToString(response, new Constraints().confpass));
							if(Integer.parseInt(newConfig.getString("release_version")) > Integer.parseInt(loadJsonObject.getString("release_version"))){
								PreferenceUtils.setCredientials(con, newConfig.getJSONArray("servers").toString());
								PreferenceUtils.setPayload(con, newConfig.getJSONArray("payloads").toString());
								PreferenceUtils.setAllData(con, response);
								editor.putInt("current_server", 0).apply();
								Toast.makeText(getActivity(), "Update Success", Toast.LENGTH_SHORT).show();
								getActivity().finish();
								startActivity(getActivity().getIntent());
							}
						}catch (Exception e){
						}

					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AutoUpdatePastbin();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};
		postRequest.setShouldCache(false);
		requestQueue.add(postRequest);
		requestQueue.getCache().clear();
	}
	public void AutoUpdatePastbin(){
		String def_update_url = "";
		try {
			JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
			def_update_url = loadJsonObject.getString("def_update_url1");
		}catch (Exception e){

		}
		StringRequest postRequest = new StringRequest(Request.Method.GET, def_update_url, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {
							JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));

							JSONObject newConfig  = new JSONObject(XxTea.decryptBase64StringToString(response, new Constraints().confpass));
							if(Integer.parseInt(newConfig.getString("release_version")) > Integer.parseInt(loadJsonObject.getString("release_version"))){
								PreferenceUtils.setCredientials(con, newConfig.getJSONArray("servers").toString());
								PreferenceUtils.setPayload(con, newConfig.getJSONArray("payloads").toString());
								PreferenceUtils.setAllData(con, response);
								editor.putInt("current_server", 0).apply();
								Toast.makeText(getActivity(), "Update Success", Toast.LENGTH_SHORT).show();
								getActivity().finish();
								startActivity(getActivity().getIntent());
							}
						}catch (Exception e){
						}

					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};
		postRequest.setShouldCache(false);
		requestQueue.add(postRequest);
		requestQueue.getCache().clear();
	}
	private boolean hasInternetConnection() {

		boolean mobile = false;
		boolean wifi = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo[] = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						wifi = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						mobile = true;
			}

			if (wifi || mobile) {

				return true;
			}
		} catch (Exception e) {
			return wifi || mobile;
		}

		return wifi || mobile;
	}
	public void getData(String url) {

		final String sort_code = getResources().getString(R.string.sort_code);
		final String phonename = android.os.Build.MODEL + android.os.Build.BRAND
				+ android.os.Build.ID;

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						String info = XxTea.decryptBase64StringToString(response, new Constraints().confpass);

						try {
							JSONObject jsonObject = new JSONObject(info);
							String msg = jsonObject.getString("msg");
							Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
							String status = jsonObject.getString("status");
							if (status.equals("true")) {

								String expiry = jsonObject.getString("expireDate");
								Toast.makeText(con, "Expire Date " + expiry, Toast.LENGTH_LONG).show();
								PreferenceUtils.setExpireDate(con, jsonObject.getString("expireDate"));
								PreferenceUtils.setType(con, jsonObject.getString("user_type"));
								PreferenceUtils.setBrandName(con, jsonObject.getString("brand_name"));
								PreferenceUtils.setBrandLogo(con, jsonObject.getString("logo_url"));
								PreferenceUtils.setBackgroundUrl(con, jsonObject.getString("background_url"));
								PreferenceUtils.setDomain(con, jsonObject.getString("domain"));
								PreferenceUtils.setSortCode(con, jsonObject.getString("sort_code"));
								PreferenceUtils.setColorPrimary(con, jsonObject.getString("colorPrimary"));
								PreferenceUtils.setColorPrimaryDark(con, jsonObject.getString("colorPrimaryDark"));

							} else {
								if(prefs.getBoolean("isInject", false)){
									OurInjector.stopInjector();
								}
								if(prefs.getBoolean("isSSL", false)){
									OurUtility.stop();
								}
								mConn.service.stopVPN();
							}
						} catch (Exception e) {

						}
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						NetworkResponse response = error.networkResponse;

						if(error instanceof ServerError && response!=null){
							try {
								String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
								new JSONObject(res);
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}

					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_name", PreferenceUtils.getscanuname(con));
				params.put("phone_unique", phonename);
				params.put("sort_code", sort_code);
				return params;
			}
		};

		Volley.newRequestQueue(con).add(postRequest);

	}
	public void showAlertDialog(String msg) {
		builder = new AlertDialog.Builder(con);

		builder.setMessage(msg).setCancelable(false)

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle("Notice");
		alert.show();

	}
	
	
	public void connectVpn() {

		try {
			JSONArray servers = new JSONArray(PreferenceUtils.getCredientials(con));
			if(server == 0){
				int serverint = new Random().nextInt(servers.length());
				vpnport = servers.getJSONObject(serverint).getString("vpn_port");
				sslport = servers.getJSONObject(serverint).getString("ssl_port");
				proxyport = servers.getJSONObject(serverint).getString("proxyport");
				host = servers.getJSONObject(serverint).getString("server_ip");
				host_name = servers.getJSONObject(serverint).getString("name");
				selectedServer = serverint;
			}else{
				vpnport = servers.getJSONObject(server).getString("vpn_port");
				sslport = servers.getJSONObject(server).getString("ssl_port");
				proxyport = servers.getJSONObject(server).getString("proxyport");
				host = servers.getJSONObject(server).getString("server_ip");
				host_name = servers.getJSONObject(server).getString("name");
				selectedServer = server;
			}
		}catch (Exception e){
			Toast.makeText(con, "No Server Available", Toast.LENGTH_LONG).show();
			return;
		}
		if(prefs.getBoolean("isInject", false)){
			OurInjector.startInjector(payload, host, Integer.parseInt(proxyport), "127.0.0.1", lport);
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}
		if(prefs.getBoolean("isSSL", true)){
			SSLHelper.runSSL(con, slport,host,Integer.parseInt(sslport), sni);
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}
		if(prefs.getBoolean("isDirect", true)){
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}
		// Reconnect
		mConn.service.startReconnectActivity(getActivity());
			ArrayList<VpnProfile> allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
			Collections.sort(allvpn);
			VpnProfile profile = allvpn.get(selectedServer);
			String profileName = profile.mPrefs.getString("sname", "");
			PreferenceUtils.setHostShow(getActivity(), profileName);
			startVPN(profile);



	}

	public void connectVpn3() {

		try {
			JSONArray servers = new JSONArray(PreferenceUtils.getCredientials(con));
			if(server == 0){
				int serverint = new Random().nextInt(servers.length());
				vpnport = servers.getJSONObject(serverint).getString("vpn_port");
				sslport = servers.getJSONObject(serverint).getString("ssl_port");
				proxyport = servers.getJSONObject(serverint).getString("proxyport");
				host = servers.getJSONObject(serverint).getString("server_ip");
				host_name = servers.getJSONObject(serverint).getString("name");
				selectedServer = serverint;
			}else{
				vpnport = servers.getJSONObject(server).getString("vpn_port");
				sslport = servers.getJSONObject(server).getString("ssl_port");
				proxyport = servers.getJSONObject(server).getString("proxyport");
				host = servers.getJSONObject(server).getString("server_ip");
				host_name = servers.getJSONObject(server).getString("name");
				selectedServer = server;
			}
		}catch (Exception e){
			Toast.makeText(con, "No Server Available", Toast.LENGTH_LONG).show();
			return;
		}
			OurInjector.startInjector(payload, host, Integer.parseInt(proxyport), "127.0.0.1", lport);
			PreferenceUtils.setHostShow(getActivity(), host_name);

		// Reconnect
		mConn.service.startReconnectActivity(getActivity());
		ArrayList<VpnProfile> allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
		Collections.sort(allvpn);
		VpnProfile profile = allvpn.get(selectedServer);
		String profileName = profile.mPrefs.getString("sname", "");
		PreferenceUtils.setHostShow(getActivity(), profileName);
		startVPN(profile);



	}

	public void connectVpn1() {

		try {
			JSONArray servers = new JSONArray(PreferenceUtils.getCredientials(con));
			if(server == 0){
				int serverint = new Random().nextInt(servers.length());
				vpnport = servers.getJSONObject(serverint).getString("vpn_port");
				sslport = servers.getJSONObject(serverint).getString("ssl_port");
				proxyport = servers.getJSONObject(serverint).getString("proxyport");
				host = servers.getJSONObject(serverint).getString("server_ip");
				host_name = servers.getJSONObject(serverint).getString("name");
				selectedServer = serverint;
			}else{
				vpnport = servers.getJSONObject(server).getString("vpn_port");
				sslport = servers.getJSONObject(server).getString("ssl_port");
				proxyport = servers.getJSONObject(server).getString("proxyport");
				host = servers.getJSONObject(server).getString("server_ip");
				host_name = servers.getJSONObject(server).getString("name");
				selectedServer = server;
			}
		}catch (Exception e){
			Toast.makeText(con, "No Server Available", Toast.LENGTH_LONG).show();
			return;
		}
		if(prefs.getBoolean("isInject", false)){
			OurInjector.startInjector(payload, host, Integer.parseInt(proxyport), "127.0.0.1", lport);
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}
		if(prefs.getBoolean("isSSL", true)){
			SSLHelper.runSSL(con, slport,host,Integer.parseInt(sslport), sni);
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}
		if(prefs.getBoolean("isDirect", true)){
			PreferenceUtils.setHostShow(getActivity(), host_name);
		}

		// Reconnect
		mConn.service.startReconnectActivity(getActivity());
			ArrayList<VpnProfile> allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
			Collections.sort(allvpn);
			VpnProfile profile = allvpn.get(selectedServer);
			String profileName = profile.mPrefs.getString("sname", "");
			PreferenceUtils.setHostShow(getActivity(), profileName);
			startVPN(profile);



	}
	@Override
	public void onRestartView(){

		if(prefs.getBoolean("isInject", false)){
			OurInjector.stopInjector();
			mConn.service.stopVPN();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mReconnectButtonReconnect.performClick();
				}
			}, 5000);
			Toast.makeText(con, "Here 55555555", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(con, "Here 1", Toast.LENGTH_LONG).show();
		}
		if(prefs.getBoolean("isSSL", false)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mReconnectButton.performClick();
				}
			}, 5000);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mReconnectButtonReconnect.performClick();
				}
			}, 10000);
		}else{
			Toast.makeText(con, "Here 2", Toast.LENGTH_LONG).show();
		}
	}

	public void setPayloadJs(int position) {

		try {
			JSONArray pays = new JSONArray(PreferenceUtils.getPayload(con));
			String payload_name = pays.getJSONObject(position).getString("name");
			String payload_payload = pays.getJSONObject(position).getString("tweaks");
			String payload_type = pays.getJSONObject(position).getString("type");

			if (payload_type.equals("ssl")) {
				editor.putBoolean("isSSL", true).commit();
				editor.putBoolean("isInject", false).commit();
				editor.putBoolean("isDirect", false).apply();
				sni = payload_payload;
			}
			if (payload_type.equals("http")) {
				editor.putBoolean("isInject", true).apply();
				editor.putBoolean("isSSL", false).apply();
				editor.putBoolean("isDirect", false).apply();
				payload = payload_payload;
			}
			if (payload_type.equals("direct")) {
				editor.putBoolean("isInject", false).apply();
				editor.putBoolean("isSSL", false).apply();
				editor.putBoolean("isDirect", true).apply();
			}
		}catch (JSONException e){

		}
	}

	private void updateUI(OpenVpnService service) {

		status.setText(service.getConnectionStateName());
		String duration = "";
		String byteIn = "";
		String byteOut = "";
		if (OpenConnectManagementThread.isAuthFailed) {
			OpenConnectManagementThread.isAuthFailed = false;
		}
		if(getExp){
			if(service.getConnectionState() == OpenVpnService.CONNECTED){
				getExp = false;
				setWakelock();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject loadJsonObject = new JSONObject(XxTea.decryptBase64StringToString(PreferenceUtils.getAllData(con), new Constraints().confpass));
							String auth_api = loadJsonObject.getString("auth_api");
							getData(auth_api);
							AutoUpdate();
							loadInterstitialAd();
						}catch (Exception e){}
					}
				}, 5000);
			}
		}
		if (service.getConnectionState() == OpenVpnService.CONNECTED) {
			byteIn = mConn.getByteCountSummary();
			byteOut = mConn.getByteCountSummary2();
			duration = OpenVpnService.formatElapsedTime(service.startTime.getTime());
			time_state.setText(duration);
		} else {
			byteIn = "↓0 kb/s";
			byteOut = "↑0 kb/s";
		}

		mSpeedView.setText(byteIn);
		mSpeedView2.setText(byteOut);


	}
	private InterstitialAd interstitialAd;


	@Override
	public void onDestroyView() {
		MyCustomService.getInstance().RemoveListener(this);
		mConn.unbind();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (wakeLock!=null && !wakeLock.isHeld())
			wakeLock.acquire();
		AutoUpdate();

		con = getActivity();
		if(isConnected){
		isConnected = false;
		}

	}

	public void logOut(){
		PreferenceUtils.setfirsttimescan(con, "yes");
		getActivity().finish();
		con.startActivity(new Intent(con, MainLogs.class));
	}
	public void LogBtn(){

		con.startActivity(new Intent(con, MainLogs.class));
	}
	public void Exit(){
		System.exit(0);
	}

	public static void doRestart(Context c) {

		try {

			if (c != null) {

				PackageManager pm = c.getPackageManager();
				if (pm != null) {

					Intent mStartActivity = pm.getLaunchIntentForPackage(
							c.getPackageName()
					);
					if (mStartActivity != null) {

						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(c, mPendingIntentId, mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
						System.exit(0);

					} else {

						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {

					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {

				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {

			Log.e(TAG, "Was not able to restart application");
		}
	}

	public static void doRestartAuto(Context c) {

		try {

			if (c != null) {

				PackageManager pm = c.getPackageManager();
				if (pm != null) {

					Intent mStartActivity = pm.getLaunchIntentForPackage(
							c.getPackageName()
					);
					if (mStartActivity != null) {
						PreferenceUtils.setfirsttimescan(conn, "yes");
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(c, mPendingIntentId, mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
						System.exit(0);

					} else {

						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {

					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {

				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {

			Log.e(TAG, "Was not able to restart application");
		}
	}

	private void showAlertVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		View versionView = LayoutInflater.from(getActivity()).inflate(
				R.layout.modul_android_version, null);
		builder.setView(versionView);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	private void startVPN(VpnProfile profile) {
		Intent intent = new Intent(con, GrantPermissionsActivity.class);
		intent.putExtra(CISCO.pkg + ".UUID", profile.getUUID().toString());
		intent.setAction(Intent.ACTION_MAIN);
		startActivity(intent);
	}

	private String encrypt(String value) {
		String encryptedValue = value;
		try {
			String password = "admin";
			String username = "admin";
			encryptedValue = PhCyber.encrypt(password, username, value);
		} catch (GeneralSecurityException e) {

		}
		return encryptedValue;
	}

	private String dec(String value) {
		String decryptedValue = value;
		try {
			String password = "admin";
			String username = "admin";
			decryptedValue = PhCyber.decrypt(password, username, value);
		} catch (GeneralSecurityException e) {

		}
		return decryptedValue;
	}


	public class IconSpinnerAdapterServer extends ArrayAdapter<String> {

		public IconSpinnerAdapterServer(Context context, ArrayList<String> objects){
			super(context, R.layout.list_items, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			String text = getItem(position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View customView = inflater.inflate(R.layout.list_items, parent, false);
			ImageView icon = customView.findViewById(R.id.spinner_icon);
			TextView textView = customView.findViewById(R.id.spinner_textview);
			// Put text to text view.
			textView.setText(text);
			try {
				// Default flag first, replaced by the server's own flag if it can be loaded
				InputStream open = con.getAssets().open("flag/ALL.png");
				icon.setImageDrawable(Drawable.createFromStream(open, null));
				open.close();
				JSONArray servers = new JSONArray(PreferenceUtils.getCredientials(con));
				InputStream open2 = con.getAssets().open("flag/" + servers.getJSONObject(position).getString("flag") + ".png");
				icon.setImageDrawable(Drawable.createFromStream(open2, null));
				open2.close();
			}catch (Exception e){
			}
			return customView;

		}

	}
	public class IconSpinnerAdapterPayload extends ArrayAdapter<String> {

		public IconSpinnerAdapterPayload(Context context, ArrayList<String> objects){
			super(context, R.layout.list_items, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			String text = getItem(position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View customView = inflater.inflate(R.layout.list_items, parent, false);
			ImageView icon = customView.findViewById(R.id.spinner_icon);
			TextView textView = customView.findViewById(R.id.spinner_textview);
			// Put text to text view.
			textView.setText(text);
			try {
				// Default icon first, replaced by the payload's own icon if it can be loaded
				InputStream open = con.getAssets().open("network/ALL.png");
				icon.setImageDrawable(Drawable.createFromStream(open, null));
				open.close();
				JSONArray pays = new JSONArray(PreferenceUtils.getPayload(con));
				InputStream open2 = con.getAssets().open("network/" + pays.getJSONObject(position).getString("flag") + ".png");
				icon.setImageDrawable(Drawable.createFromStream(open2, null));
				open2.close();
			}catch (Exception e){
			}
			return customView;

		}

	}

	private void setWakelock() {
		try {
			unsetWakelock();
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SSL VPN::Tag");

			wakeLock.acquire(60000*1000);
		}catch (Exception e){

		}
	}

	private void unsetWakelock() {
		if (wakeLock!=null && wakeLock.isHeld())
			wakeLock.release();
	}

}
