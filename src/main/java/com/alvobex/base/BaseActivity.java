/*
 * Shared base activity for the game's screens. onCreate posts an ongoing "running" notification,
 * switches to full screen and caches the screen size in static fields; onDestroy and killApp
 * cancel that notification. Key events other than MENU and HOME go to the view last passed to
 * setContentView(View). The sound switch lives in the theApp singleton and is saved to a private
 * file holding one serialized boolean. Subclasses supply GetPlatformID, which picks the about-box
 * disclaimer and decides whether the notification gets its title and text.
 */
package com.alvobex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.watcherr.game.pataponmod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 应用程序的基本框架
 */
public abstract class BaseActivity extends Activity {

	/**
	 * These are the values subclasses return from GetPlatformID. ShowHelpAboutDialogText and
	 * ShowNotification branch on them and treat MM and CMGAME alike.
	 */
	public static final int PLATFORM_EGAME = 1;
	public static final int PLATFORM_MM = 2;
	public static final int PLATFORM_CMGAME = 3;

	private static final String GAME_CONFIG_FILE_NAME = "config.dat"; // 声音配置保存文件
	/**
	 * Set only through the protected setters, so subclasses define what each state code means.
	 */
	private int m_Status; // 截止到目前的游戏状态
	private int m_nPreState;// 前一个状态
	/**
	 * Posting and cancelling use the same id, so a repeated ShowNotification replaces the
	 * notification instead of adding a second one.
	 */
	static final int NOTIFICATION_ID = 0x11223; // 运行通知ID
	/**
	 * Static, so every activity instance shares one cached size; 0 means not measured yet.
	 */
	public static int m_ScrW = 0, m_ScrH = 0; // 屏幕宽度和高度
	private Bitmap m_ScrCopyBmp = null; // 缓存的整个屏幕快照
	// 当前的主view
	public View m_CurrentView = null;

	// 应用Activity 必须实现的几个方法 start
	/**
	 * 获取平台ID
	 * 
	 * @return 返回平台ID
	 */
	public abstract int GetPlatformID();

	/**
	 * Static accessors for code without an activity reference; they return 0 until getDeviceInfo,
	 * getWidth or getHeight has stored a size.
	 */
	public static int H() {
		return m_ScrH;
	}

	public static int W() {
		return m_ScrW;
	}

	// 应用Activity 必须实现的几个方法 end
	/**
	 * 获取包名字符串
	 * 
	 * @return 返回包名字符串
	 */
	private String getAppPackageName() {
		// Stays null if the package manager cannot find this package, and then DBGAppMemoryInfo
		// matches no process.
		String packageName = null;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			packageName = packInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	public Bitmap BmpToGray(Bitmap bmp) {
		int w, h; // 宽、高
		// 灰度化图片
		w = bmp.getWidth();
		h = bmp.getHeight();
		// RGB_565 has no alpha channel, so transparent parts of the source do not stay transparent
		// in the result.
		Bitmap outbmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(outbmp);
		Paint paint = new Paint();
		// 创建颜色变换矩阵
		ColorMatrix cMatrix = new ColorMatrix();
		// Saturation 0 reduces each pixel to its luminance, which turns the image gray.
		cMatrix.setSaturation(0);
		// 使用颜色变换矩阵创建颜色过滤器

		ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cMatrix);
		paint.setColorFilter(cmcf);
		canvas.drawBitmap(bmp, 0, 0, paint); // 将黑白图画在输出图上
		return outbmp;
	}

	/**
	 * 
	 * @return 当判定手机空间足够时，返回true，否则返回false.
	 */
	public boolean CheckSpaceIsEnough() {
		// 磁盘分区
		File file = Environment.getDataDirectory();
		StatFs sf = new StatFs(file.getPath());
		// 获取分区大小信息
		long blockSize = sf.getBlockSize();
		// 获得可用磁盘大小
		long blocks = sf.getAvailableBlocks();
		// 剩余磁盘空间
		long rom_SpaceFreeSize = (blocks * blockSize / 1024);
		// The free space is available blocks times block size, in KiB. For example, 1000 blocks of
		// 4096 bytes give 4,096,000 / 1024 = 4000 KiB, which passes because only more than 1 KiB
		// is required.
		if (rom_SpaceFreeSize > 1)
			return true;
		return false;
	}

	/**
	 * 获取当前程序显示的view的一个bitmap对象
	 * 
	 * @return 主窗口图片
	 */
	public Bitmap CopyViewScreen(boolean transParent) {
		Bitmap bitmap = null;
		// The snapshot is taken from the decor view's drawing cache, and that cache is destroyed
		// only after the crop below has been made.
		View view = this.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame equals the status bar height, which is cut off so the
		// snapshot starts below it.
		int statusBarHeight = frame.top;
		// 截图后的scr界面
		Bitmap outbmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight()
						- statusBarHeight);

		if (transParent) {
			if (null != outbmp) {
				// 使用透明图片覆盖平铺整个背景，增加背景光线感
				Bitmap transMap = LoadResImage(R.drawable.transparent);
				Canvas canvas = null;
				canvas = new Canvas(outbmp);
				// Integer division rounds down, so the loops run one extra column and row to cover
				// the remainder. For example, a 480-wide screen with a 100-wide tile gives 4, and
				// 5 columns cover 0 to 500.
				int iTimeH = outbmp.getWidth() / transMap.getWidth();
				int iTimeV = outbmp.getHeight() / transMap.getHeight();
				for (int i = 0; i < iTimeH + 1; i++) {
					for (int j = 0; j < iTimeV + 1; j++) {
						canvas.drawBitmap(transMap, transMap.getWidth() * i,
								transMap.getHeight() * j, null);
					}
				}

				// The tile is decoded fresh on each call and recycled here; only outbmp leaves the
				// method.
				transMap.recycle();
				transMap = null;
				canvas = null;
			}
		}

		view.destroyDrawingCache();
		return outbmp;
	}

	/**
	 * 调试程序，测试内存占用信息
	 * 
	 * @param DrawIndex
	 *            未使用
	 * @return 当前进程的dalvik私有内存大小（MB），未找到进程时返回0
	 */
	public int DBGAppMemoryInfo(int DrawIndex) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager
				.getRunningAppProcesses();
		int memSize = 0;
		for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
			if (procInfo.processName.equals(getAppPackageName())) {
				int[] pids = new int[1];
				pids[0] = procInfo.pid;
				// 获取进程占内存用信息 kb単位
				Debug.MemoryInfo[] memInfo = activityManager
						.getProcessMemoryInfo(pids);
				// dalvikPrivateDirty is in KiB; dividing by 1024 and casting truncates to whole
				// MiB, so 3500 KiB gives 3.
				memSize = (int) (memInfo[0].dalvikPrivateDirty / 1024.0F);
				break;
			}
		}
		return memSize;
	}

	/**
	 * 取消通知消息
	 */
	public void DelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) getSystemService(ns);
		nm.cancel(NOTIFICATION_ID);
	}

	/**
	 * 当sdk为2.0以上时，调用此函数，渐入
	 */
	public void FadeIn() {
		// overridePendingTransition exists from API level 5 on, hence the check; older devices
		// keep the default transition. It only takes effect when called right after startActivity
		// or finish.
		if (getSdkVer() >= 5)
			overridePendingTransition(R.anim.fadein_zoomin_alpha_fk,
					R.anim.fadein_zoomin_alpha_bk);
	}

	/**
	 * 当sdk为2.0以上时，调用此函数，渐出
	 */
	public void FadeOut() {
		if (getSdkVer() >= 5)
			overridePendingTransition(R.anim.fadeout_zoomout_alpha_fk,
					R.anim.fadeout_zoomout_alpha_bk);
	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @return 返回当前版本的版本号
	 */
	public String GetAppVersion() {
		String sVersion;
		Resources res = getResources();
		// The version in the about box comes from a string resource, not from the package info.
		sVersion = res.getString(R.string.ver); // 通过RESOURCE获得版本号
		return sVersion;
	}

	/**
	 * 读取背景音乐开关配置，并设置到应用实例
	 * 
	 * @return 读取成功返回true，否则返回false
	 */
	public boolean GetSoundConfig() {
		// Reads one boolean written by SetSoundConfig with ObjectOutputStream. The format must
		// match on both sides, and on any read failure the sound setting is left unchanged.
		boolean bRet = true;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			// openFileInput throws FileNotFoundException when SetSoundConfig has never saved, so a
			// first run returns false and keeps the default sound setting.
			fis = openFileInput(GAME_CONFIG_FILE_NAME);
			if (fis != null) {
				ois = new ObjectInputStream(fis);
				this.getApp().setSoundOpen(ois.readBoolean());
			} else {
				bRet = false;
			}
		} catch (FileNotFoundException ex) {
			bRet = false;
			ex.printStackTrace();
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * 加载资源图片
	 * 
	 * @param resid
	 *            图片id
	 * @return 位图
	 */
	public Bitmap LoadResImage(int resid) {
		Bitmap bitmap = null;
		// Decodes with default options, unlike readBitmap, which forces RGB_565.
		bitmap = BitmapFactory.decodeResource(this.getResources(), resid);
		return bitmap;
	}

	/**
	 * 保存屏幕快照成位图
	 */
	public void SaveScreenBmp(boolean transParent) {
		// Whatever bitmap is held here when the activity ends is recycled by onDestroy.
		m_ScrCopyBmp = CopyViewScreen(transParent);
	}

	/**
	 * 设置位图的值
	 * 
	 * @param scrBmp
	 *            位图
	 */
	public void SetScreenBmp(Bitmap scrBmp) {
		// The passed bitmap comes under this activity's ownership, because onDestroy recycles it.
		m_ScrCopyBmp = scrBmp;
	}

	/**
	 * 设置当前游戏背景音乐开关
	 * 
	 * @param sound
	 *            背景音乐开关
	 * @return 保存成功返回true，否则返回false
	 */
	public boolean SetSoundConfig(boolean sound) {
		boolean bRet = true;
		// 当判定空间足够时，才保存配置。
		if (CheckSpaceIsEnough()) {
			ObjectOutputStream oos = null;
			FileOutputStream fout = null;
			try {
				// MODE_PRIVATE overwrites the file, so it holds only the single boolean that
				// GetSoundConfig reads back.
				fout = openFileOutput(GAME_CONFIG_FILE_NAME, MODE_PRIVATE);
				if (fout == null) {

					if (oos != null)
						oos.close();
					if (fout != null)
						fout.close();
					return false;
				}
				oos = new ObjectOutputStream(fout);
				oos.writeBoolean(sound);

			} catch (FileNotFoundException ex) {
				bRet = false;
				ex.printStackTrace();
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			} finally {
				try {
					if (oos != null)
						oos.close();
					if (fout != null)
						fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	public void ShowDialogText(String text,
			DialogInterface.OnClickListener listener, boolean bClickOutsideDel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String sDialogTitle = "信息提示";
		String sDialogOk = "确定";
		builder.setTitle(sDialogTitle); // 设置对话框的标题
		builder.setMessage(text);// 设置对话框的内容
		builder.setIcon(android.R.drawable.ic_dialog_info); // 设置对话框的图标
		// With no listener, DefaultDialogListener does nothing on click, but AlertDialog still
		// closes when its positive button is pressed.
		if (listener != null) {
			builder.setPositiveButton(sDialogOk, listener);
		} else {
			builder.setPositiveButton(sDialogOk, new DefaultDialogListener(this));
		}
		AlertDialog dialog = builder.create(); // 生成AlertDialog对象，以便使用
		// When false, neither the back key nor a touch outside closes the dialog; only the button
		// does.
		if (!bClickOutsideDel) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * 显示帮助关于对话框
	 * 
	 * @param rId
	 *            语言资源id
	 * @return 返回AlertDialog对象
	 */
	public AlertDialog ShowHelpAboutDialogText(int rId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String sDialogTitle = "帮助关于";
		String sDialogOk = "确定";
		builder.setTitle(sDialogTitle); // 设置对话框的标题
		String strDialogText = getResources().getString(rId);
		// The version is appended before the placeholders are replaced, so it can itself contain
		// neither placeholder's effect.
		strDialogText += GetAppVersion();

		// Another platform leaves the placeholders as they are.
		String username = "app_name_str", disclaimer = "disclaimer_str";
		if (this.GetPlatformID() == PLATFORM_EGAME) {
			username = this.getResources().getString(R.string.app_name);
			disclaimer = this.getResources().getString(R.string.disclaimer_egame);
		} else if (this.GetPlatformID() == PLATFORM_MM
				|| this.GetPlatformID() == PLATFORM_CMGAME) {
			username = this.getResources().getString(R.string.app_name);
			disclaimer = this.getResources().getString(R.string.disclaimer_mm);
		}
		// Every occurrence is replaced. For example, on an EGAME build "About app_name_str"
		// becomes "About " followed by the app_name string.
		strDialogText = strDialogText.replace("app_name_str", username);
		strDialogText = strDialogText.replace("disclaimer_str", disclaimer);
		
		builder.setMessage(strDialogText);// 设置对话框的内容
		builder.setIcon(android.R.drawable.ic_dialog_info); // 设置对话框的图标
		builder.setPositiveButton(sDialogOk, new HelpDialogListener(this));
		AlertDialog dialog = builder.create();// 生成AlertDialog对象，以便使用
		dialog.show();
		return dialog;
	}

	/**
	 * 显示程序正在运行的通知
	 */
	public void ShowNotification() {
		// 启动一个Notifcation
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) this.getSystemService(ns);
		// 定义Notification信息
		int icon = R.drawable.notify;
		CharSequence tickerText = "程序正在运行";
		Notification notify = new Notification(icon, tickerText, System.currentTimeMillis());
		notify.flags = 2; // 持续显示的通知

		// This mirrors a launcher tap on this same activity class, so tapping the notification
		// brings the app's existing task to the front.
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cmpName = new ComponentName(getPackageName(),
				getLocalClassName());
		appIntent.setComponent(cmpName);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                   | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,appIntent,0);
		// Only the three known platform IDs set a title and text, and both branches set identical
		// content; any other ID posts the notification without them.
		if (this.GetPlatformID() == PLATFORM_EGAME) {
			notify.setLatestEventInfo(this, this.getResources().getString(R.string.app_name),
				"程序正在运行", contentIntent);
		} else if(this.GetPlatformID() == PLATFORM_MM
				|| this.GetPlatformID() == PLATFORM_CMGAME) {
			notify.setLatestEventInfo(this, this.getResources().getString(R.string.app_name),
				"程序正在运行", contentIntent);
		}
		// 注册Notification组件
		nm.notify(NOTIFICATION_ID, notify);
	}

	public void ShowiPhoneDialog(String text,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		ShowiPhoneDialog(text, okListener, cancelListener, true);
	}

	/**
	 * iPhone样式提示框
	 * 
	 * @param text
	 *            提示文本
	 * @param okListener
	 *            确定时事件
	 * @param cancelListener
	 *            取消时事件
	 * @param bClickOutsideDel
	 *            为false时，对话框不可取消
	 */
	public void ShowiPhoneDialog(String text,
			View.OnClickListener okListener, View.OnClickListener cancelListener, boolean bClickOutsideDel) {
		// The translucent full-screen theme lets the layout draw its own frame over the current
		// screen.
		final Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout decides whether a cancel button exists, so R.id.cancel is looked up only when
		// a cancel listener is given.
		if(cancelListener != null) {
			dlg.setContentView(R.layout.r_okcanceldialogview);
		}
		else {
			dlg.setContentView(R.layout.r_okdialogview);
		}
		TextView dialogText;
		dialogText = (TextView) dlg.findViewById(R.id.dialog_title);
		dialogText.setText("信息提示");
		dialogText = (TextView) dlg.findViewById(R.id.dialog_message);
		dialogText.setText(text);
		Button btn = null;
		btn = (Button) dlg.findViewById(R.id.ok);
		btn.setText("确定");
		// This method attaches no dismiss on click, so listeners close the dialog through the
		// button's tag, e.g. ((Dialog) v.getTag()).dismiss().
		btn.setTag(dlg);
		btn.setOnClickListener(okListener);
		if(cancelListener != null) {
			btn = (Button) dlg.findViewById(R.id.cancel);
			btn.setText("取消");
			btn.setTag(dlg);
			btn.setOnClickListener(cancelListener);
		}
		if (!bClickOutsideDel) {
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
		}
		dlg.show();
	}
	
	public void ShowiPhoneMessageDialog(String text,
			View.OnClickListener okListener) {
		ShowiPhoneDialog(text, okListener, null, true);
	}
	
	public void ShowiPhoneMessageDialog(String text,
			View.OnClickListener okListener, boolean bClickOutsideDel) {
		ShowiPhoneDialog(text, okListener, null, bClickOutsideDel);
	}

	/**
	 * 获得应用实例
	 * 
	 * @return theApp实例
	 */
	public theApp getApp() {
		return theApp.getInstance();
	}

	/**
	 * 返回游戏的前一个状态的常数
	 * 
	 * @return 返回游戏的前一个状态的常数
	 */
	public int getAppPreStatus() {
		return m_nPreState;
	}

	/**
	 * 返回游戏的状态常数
	 * 
	 * @return 返回游戏的状态常数
	 */
	public int getAppStatus() {
		return m_Status;
	}

	/**
	 * 获取屏幕DPI，240是表示硬RES_HIGH
	 * 
	 * @return 返回DPI
	 */
	public int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	/**
	 * 获取屏幕宽度和高度
	 */
	protected void getDeviceInfo() {
		// This fills the static size cache. getWidth and getHeight measure only while the cached
		// value is 0, so later calls keep the first size they measured.
		m_ScrW = getWidth();
		m_ScrH = getHeight();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return 返回屏幕高度
	 */
	public int getHeight() {
		if (0 == m_ScrH) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			m_ScrH = metrics.heightPixels;
		}
		return m_ScrH;
	}

	/**
	 * 获取缓存的屏幕快照对象
	 * 
	 * @return 位图对象
	 */
	public Bitmap getScreenBmp() {
		return m_ScrCopyBmp;
	}

	/**
	 * 获取系统SDK版本
	 * 
	 * @return 返回SDK版本号
	 */
	public int getSdkVer() {
		// Build.VERSION.SDK is the API level as a string and is parsed to an int here.
		return Integer.valueOf(Build.VERSION.SDK).intValue();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 返回屏幕宽度
	 */
	public int getWidth() {
		if (0 == m_ScrW) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			m_ScrW = metrics.widthPixels;
		}
		return m_ScrW;
	}

	/**
	 * 判断应用程序当前线程是否处于加载状态
	 * 
	 * @return 正在加载返回true，否则返回false
	 */
	public boolean isAppSuspend() {
		return theApp.getInstance().isSuspended();
	}

	/**
	 * 获得背景音乐开关标识
	 * 
	 * @return 当带背景音乐时返回true ，否则返回false
	 */
	public boolean isSoundOpen() {
		return this.getApp().isSoundOpen();
	}

	public void killApp() {
		// The notification is cancelled first because killing the process skips onDestroy, which
		// would otherwise cancel it.
		DelNotification();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setFullScreen calls requestWindowFeature, which has to run before any content is set, so
		// subclasses call super.onCreate before setContentView.
		super.onCreate(savedInstanceState);
		ShowNotification();
		setFullScreen();
		getDeviceInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DelNotification();

		// Frees the cached snapshot's pixels; after this, getScreenBmp returns null.
		if (m_ScrCopyBmp != null) {
			if (m_ScrCopyBmp.isRecycled() != true) {
				m_ScrCopyBmp.recycle();
			}
			m_ScrCopyBmp = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU and HOME are swallowed here. Other keys go to m_CurrentView first and reach the
		// default handling (such as BACK finishing the activity) only when the view returns false.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (m_CurrentView != null) {
			if (m_CurrentView.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按键处理事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same routing as onKeyDown, so a view sees matching down and up events for every key
		// except MENU and HOME.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (m_CurrentView != null) {
			if (m_CurrentView.onKeyUp(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 读入资源图片
	 * 
	 * @param context
	 *            要读取的内容
	 * @param resId
	 *            图片资源的ID
	 * @return 位图资源
	 */
	public Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 halves pixel memory compared with ARGB_8888 and drops alpha. The purgeable flags
		// let the system free the pixels and decode them again when needed.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty here; subclasses can override it.
	 */
	public void sendEmptyMessage(int msg) {

	}

	protected void setAppPreStatus(int nStatus) {
		m_nPreState = nStatus;
	}

	protected void setAppStatus(int nStatus) {
		m_Status = nStatus;
	}

	/**
	 * 设置应用程序当前线程的加载状态
	 * 
	 * @param b
	 *            布尔值
	 */
	public void setAppSuspend(boolean b) {
		theApp.getInstance().setSuspended(b);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Only this overload records the view for key forwarding; setContentView(int) leaves
		// m_CurrentView as it was.
		m_CurrentView = view;
	}

	/**
	 * 设置窗口全屏模式
	 */
	public void setFullScreen() {
		// Has to be called before any content is added; onCreate calls it for that reason.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 设置背景音乐开关标识
	 * 
	 */
	public void setSoundOpen(boolean isOpen) {
		this.getApp().setSoundOpen(isOpen);
	}

	/**
	 * 用于提示用户信息
	 * 
	 * @param text
	 *            提示内容
	 */
	public void toastDisplay(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
