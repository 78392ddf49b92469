/*
 * Landscape full-screen player with the same flow as PlayerActivity: findView reads and cleans the
 * "path" extra, initView wires the prepare, error and completion listeners, and play starts the
 * stream. The up and down keys look up the current address in the JSON playlist on external
 * storage and start PlayerActivity with a neighbouring address. The two classes therefore
 * alternate as the user steps through channels. On completion it differs from its counterpart by
 * resetting the player before deciding whether to reload.
 */
package com.example.zibo.quan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.tengzhouplay.test.untils.HttpUntils;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RstPlayerActivity extends Activity {
	private VideoView videoView;
	private ImageView image;
	private Context mContext;
	private AudioManager mAudioManager;
	private String prePlayUrl;
	/**
	 * Clip duration in milliseconds, recorded in the prepared listener and compared on completion;
	 * it is 0 before the first preparation.
	 */
	int totletime;
	int responseCode;
	Handler handerer = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
				
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 状态栏、标题栏的屏蔽
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before this call, or Android refuses the window
		// feature.
		setContentView(R.layout.play_move); // 设置视频播放UI布局

		mContext = this;
		// findView needs only the content view set above, so it can run before the audio service
		// and orientation are set up.
		findView();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置成横屏的模式
		// 连接播放框架，初始化界面
		initView();
		// The listeners are already registered when playback starts, so the first prepare, error
		// or completion reaches them.
		play(prePlayUrl); // 执行播放操作
	}

	// 视频数据接口的连接，以及视频界面大小的设置
	private void findView() {
		// A missing "path" extra makes getStringExtra return null, so callers must provide it. The
		// cleaned value must equal a playlist url exactly for channel switching to find it.
		prePlayUrl = getIntent().getStringExtra("path").replaceAll("\r", "")
				.replaceAll("\n", "").trim(); // 获取视频播放地址并去掉换行和空格
		videoView = (VideoView) findViewById(R.id.rtsp_player);
		image = (ImageView) findViewById(R.id.videoimageview);
		//获得屏幕的宽度和高度
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		videoView.setVideoHeight(height); //设置视频显示区域的高度
		videoView.setVideoWidth(width); //设置视频显示区域的宽度
	

	}
	@Override
	public void onBackPressed() {
		// 弹出对话框，确认后退出播放
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u63d0\u793a");
		builder.setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Only this button finishes; the null listener on the other button just closes the dialog.
		builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	

				finish();
			}
		});
		// 设置取消按钮
		builder.setNegativeButton("\u53d6\u6d88", null);

		builder.show();
	}

	// videoview播放视频的设置
	private void initView() {

		// 准备完成后清除背景并隐藏占位图片
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				videoView.setBackgroundDrawable(null);
				image.setVisibility(View.GONE);

			}
		});
		// 播放出错时的处理：1代表未知的播放错误，Integer.MIN_VALUE代表系统底层错误，-1007代表数据格式错误，
		// 这两种情况弹出提示对话框，其余情况重新连接播放
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer p, int what, int extra) {
				// Both MEDIA_ERROR_SYSTEM and MEDIA_ERROR_MALFORMED show the no-signal dialog; any other
				// error re-sets the URI and restarts. Returning true marks the error as handled.
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
					showNoSignalDialog();

				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
					showNoSignalDialog();
				} else {
					videoView.setVideoURI(Uri.parse(prePlayUrl));
					videoView.requestFocus();
					videoView.start();

				}
				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				videoView.setBackgroundDrawable(null);
				image.setVisibility(View.GONE);
				// 获取视频播放的总时间(时间以毫秒为单位)
				totletime=videoView.getDuration();
			}
		});

		// 播放结束时，若当前位置不等于总时长则重新播放
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
		        // The position is read before the player is reset, which would report 0.
		        int position=videoView.getCurrentPosition();
		        mp.reset(); // 将MediaPlayer对象重置到刚刚创建的状态
				// Example: for a 90000 ms clip that ends at 30000, the address is set again and
				// restarted, while an end at exactly 90000 leaves the player reset and idle.
				if(position!=totletime){
					videoView.setVideoURI(Uri.parse(prePlayUrl));
					videoView.requestFocus();
					videoView.start();
				}
				
			}
		});
	}

	// 视频播放设置
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void play(String rtspUrl) {

		videoView.setVideoURI(Uri.parse(rtspUrl)); // 设置视频播放地址
		videoView.requestFocus(); // 设置为焦点状态
		videoView.start(); // 开始播放
		// The address is logged only when isPlaying is already true right after start.
		if (videoView.isPlaying()) // 正在播放时输出播放地址
		{
			System.out.println(rtspUrl);
		}

	}

	// 监听电视机遥控器的操作，包括方向键、确认键、音量键和返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys return true without the superclass call, so the back key finishes directly,
		// without the confirmation dialog that onBackPressed shows.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		// The volume keys are consumed here, so the music stream is changed with the volume panel
		// visible.
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 增加当前音量，见AudioManager中ADJUST系列常量
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 降低当前音量，见AudioManager中ADJUST系列常量
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			break;
				
		case KeyEvent.KEYCODE_DPAD_UP:// 上下键可以在播放时切换频道
			playNext();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			playPrevious();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:// 调整进度条的方向（+：向前进  -：向后退 ）
			// Rewinds 10000 ms only if that stays above 0: 18000 becomes 8000, while 10000 or 4000
			// is left alone.
			int position=videoView.getCurrentPosition();
			if((position-10000)>0){
				videoView.seekTo(position-10000);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			
			// Example: duration 30000 and position 12000 seek to 22000. At position 25000 the
			// target 35000 is not below 30000, so it seeks to 29000.
			int duration=videoView.getDuration();
			int currentTime=videoView.getCurrentPosition();
			int toqian=currentTime+10000;
			if(duration>toqian){
				
				videoView.seekTo(toqian);
			}else{
				videoView.seekTo(duration-1000);
			
			}
			
			
			break;
		
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// 按下中间键实现暂停或继续播放
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();

			}

			break;

		default:
			break;
		}
		return true;
	}
	//播放列表中的上一个视频，当前为第一个时播放第一个视频
	public void playPrevious(){
		// The playlist file is JSON with a "movelist" array of "url"/"title" objects. Failures are
		// caught and only printed; the stream is closed once it is read.
		try {
			String path="/mnt/sdcard/gongan/movielist.txt";
			FileInputStream fileInputStream = new FileInputStream(path);
			byte[] jsondate;
			jsondate = HttpUntils.readStream(fileInputStream);
			fileInputStream.close();
			// The bytes are decoded with the platform default charset before JSON parsing.
			String getjsondata = new String(jsondate);
			//获取json文件中的数据数组
			JSONObject jsonobj = new JSONObject(getjsondata);	
			JSONArray jsonarr = jsonobj.getJSONArray("movelist");
			//遍历视频列表，找到当前播放的视频
			for(int i=0;i<jsonarr.length();i++){
				// A non-object entry or one without url or title throws, and the catch below stops
				// the whole search.
				JSONObject entry = (JSONObject) jsonarr.opt(i);
				String entryUrl=entry.getString("url");
				String titlename=entry.getString("title");			 
				// Matching continues after a launch, so every entry equal to prePlayUrl starts an
				// activity; if none match, nothing is launched.
				if(entryUrl.equals(prePlayUrl)){					
					// Example with four entries: index 3 launches index 2, and index 0 relaunches
					// index 0, the same address.
					if(i > 0){
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(i-1)).getString("url");
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						// The chosen address is passed to PlayerActivity, and this player
						// finishes.
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						startActivity(intent); 
						finish();
					}
					else if(i==0){
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(0)).getString("url");
						videoView.stopPlayback();
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						startActivity(intent); 
						finish();
					}
					else{
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(0)).getString("url");
						videoView.stopPlayback();
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						startActivity(intent); 
						finish();
					}
				}
			}                		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	//播放列表中的下一个视频，当前为最后一个时重新播放当前视频
	public void playNext(){
		try {
			String path="/mnt/sdcard/gongan/movielist.txt";
			FileInputStream fileInputStream = new FileInputStream(path);
			byte[] jsondate;
			jsondate = HttpUntils.readStream(fileInputStream);
			fileInputStream.close();
			String getjsondata = new String(jsondate);
			//获取json文件中的数据数组
			JSONObject jsonobj = new JSONObject(getjsondata);	
			JSONArray jsonarr = jsonobj.getJSONArray("movelist");
			//遍历视频列表，找到当前播放的视频
			for(int i=0;i<jsonarr.length();i++){
				JSONObject entry = (JSONObject) jsonarr.opt(i);
				String entryUrl=entry.getString("url");
				String titlename=entry.getString("title");			 
				if(entryUrl.equals(prePlayUrl)){					
					// Example with four entries: index 1 launches index 2. At index 3, the last,
					// the next branch relaunches index 3 itself.
					if(i < jsonarr.length()-1){
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(i+1)).getString("url");
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent); 
						finish();
					}
					else if(i==jsonarr.length()-1){
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(i)).getString("url");
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent); 
						finish();
					}else{
						videoView.stopPlayback();
						String jsondt = ((JSONObject)jsonarr.opt(i)).getString("url");
						Intent intent=new Intent();  
						intent.putExtra("path", jsondt);
						intent.setClass(RstPlayerActivity.this, PlayerActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}                		
		} catch (Exception e) {
			e.printStackTrace();
		}	

	}
	//无信号时弹出提示对话框
	public void showNoSignalDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u63d0\u793a");
		builder.setMessage("\u6b64\u9891\u9053\u65e0\u4fe1\u53f7\uff01");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("\u4e0b\u4e00\u4e2a\u9891\u9053", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// playNext may already have finished this activity; calling finish again here has
				// no further effect.
				playNext();
				// This runs even when playNext found no match and launched nothing, so the player
				// always closes.
				finish();
			}
		});
		builder.setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
							
		builder.show();		
	}
	
	/**
	 * Click handler that finishes the activity when it is set on a view.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};	


}
