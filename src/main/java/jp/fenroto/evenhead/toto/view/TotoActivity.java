/*
 * Drives the main screen: a sortable list of betting entries held by the application-wide DataMgr,
 * running totals for money spent, money won and their balance, a file-name label and a bar of
 * action buttons. Buttons, list taps and the back key open dialog fragments or child activities by
 * request code, and ConcretePauseOnResultHandler applies each returned result to DataMgr and then
 * refreshes the adapter, the title and the totals. File loads and saves run on OpenTask or
 * SaveTask threads that report into StateOfProgress under a state number. A non-cancelable
 * progress dialog fragment carries that number and, in its onResume, starts a ProgressTask whose
 * main-looper callbacks rebuild the screen or show an error. The field m_is_dlg_opening is shared
 * by all of these paths: most entry points return early while it is set, and each dialog or result
 * path has to clear it again or the screen stops reacting.
 */
package jp.fenroto.evenhead.toto.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.common.SortableListView;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.DlFinalData;
import jp.fenroto.evenhead.toto.data.DlFinalGoalData;
import jp.fenroto.evenhead.toto.data.DlFinalTotoData;
import jp.fenroto.evenhead.toto.data.DlFinalVisitor;
import jp.fenroto.evenhead.toto.data.KinFlagKind;
import jp.fenroto.evenhead.toto.data.MiniTotoA;
import jp.fenroto.evenhead.toto.data.MiniTotoB;
import jp.fenroto.evenhead.toto.data.SumMoneyData;
import jp.fenroto.evenhead.toto.data.Toto;
import jp.fenroto.evenhead.toto.data.Toto100Big;
import jp.fenroto.evenhead.toto.data.Toto5;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoBig;
import jp.fenroto.evenhead.toto.data.TotoBig1000;
import jp.fenroto.evenhead.toto.data.TotoData;
import jp.fenroto.evenhead.toto.data.TotoGoal;
import jp.fenroto.evenhead.toto.data.TotoGoal2;
import jp.fenroto.evenhead.toto.data.TotoGoal3;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalMultiRec;
import jp.fenroto.evenhead.toto.data.TotoGoalResultKind;
import jp.fenroto.evenhead.toto.data.TotoMiniBig;
import jp.fenroto.evenhead.toto.data.TotoMultiRec;
import jp.fenroto.evenhead.toto.data.TotoResultKind;
import jp.fenroto.evenhead.toto.excep.ControlException;

/**
 * Request codes are compared only inside pauseOnActivityResult, so each must be distinct; the four
 * REQUEST_SEL_SAVE_FILE_THEN_* codes encode which SaveAfterMode runs once the chosen file is
 * saved. The KEY_* strings are Bundle keys written in onSaveInstanceState and read back in
 * onCreate and onRestoreInstanceState, while the ARGS_* strings are fragment argument keys shared
 * by several nested dialog fragments.
 */
public class TotoActivity extends FragmentActivity {
	/** リクエスト: toto追加 */
	private static final int REQUEST_ADD_TOTO = 0;
	/** リクエスト: mini toto A追加 */
	private static final int REQUEST_ADD_MINI_TOTO_A = 1;
	/** リクエスト: mini toto B追加 */
	private static final int REQUEST_ADD_MINI_TOTO_B = 2;
	/** リクエスト: toto5追加 */
	private static final int REQUEST_ADD_TOTO5 = 3;
	/** リクエスト: toto goal追加 */
	private static final int REQUEST_ADD_TOTO_GOAL = 4;
	/** リクエスト: toto goal3追加 */
	private static final int REQUEST_ADD_TOTO_GOAL3 = 5;
	/** リクエスト: toto goal2追加 */
	private static final int REQUEST_ADD_TOTO_GOAL2 = 6;
	/** リクエスト: BIG追加 */
	private static final int REQUEST_ADD_BIG = 7;
	/** リクエスト: BIG1000追加 */
	private static final int REQUEST_ADD_BIG1000 = 8;
	/** リクエスト: mini BIG追加 */
	private static final int REQUEST_ADD_MINI_BIG = 9;
	/** リクエスト: 100円BIG追加 */
	private static final int REQUEST_ADD_100_BIG = 10;
	/** リクエスト: toto一口購入 */
	private static final int REQUEST_BUY_SINGLE = 11;
	/** リクエスト: toto goal一口購入 */
	private static final int REQUEST_BUY_SINGLE_GOAL = 12;
	/** リクエスト: toto マルチ購入 */
	private static final int REQUEST_BUY_MULTI = 13;
	/** リクエスト: toto goal マルチ購入 */
	private static final int REQUEST_BUY_MULTI_GOAL = 14;
	/** リクエスト: toto 購入確認 */
	private static final int REQUEST_CHECK = 15;
	/** リクエスト: toto goal 購入確認 */
	private static final int REQUEST_CHECK_GOAL = 16;
	/** リクエスト: toto 結果入力 */
	private static final int REQUEST_INPUT_RESULT = 17;
	/** リクエスト: toto goal 結果入力 */
	private static final int REQUEST_INPUT_RESULT_GOAL = 18;
	/** リクエスト: ダウンロード */
	private static final int REQUEST_DOWNLOAD = 19;
	/** リクエスト: ダウンロードした結果のtoto確認 */
	private static final int REQUEST_DL_CHK_TOTO = 20;
	/** リクエスト: ダウンロードした結果のtoto goal確認 */
	private static final int REQUEST_DL_CHK_GOAL = 21;
	/** リクエスト: ファイル選択 */
	private static final int REQUEST_SEL_FILE = 22;
	/** リクエスト: 保存ファイル選択 */
	private static final int REQUEST_SEL_SAVE_FILE_THEN_NONE = 23;
	/** リクエスト: 保存ファイル選択 そして 新規作成 */
	private static final int REQUEST_SEL_SAVE_FILE_THEN_NEW = 24;
	/** リクエスト: 保存ファイル選択 そして 開く */
	private static final int REQUEST_SEL_SAVE_FILE_THEN_OPEN = 25;
	/** リクエスト: 保存ファイル選択 そして 終了 */
	private static final int REQUEST_SEL_SAVE_FILE_THEN_FINISH = 26;
	/** キー: ファイル名スクロール-x座標 */
	private static final String KEY_FNAME_SCROLL_X = "file name scroll-x";
	/** キー: toto battle listview基準位置 */
	private static final String KEY_LV_POSITION = "list view position";
	/** キー: toto battle listview y座標 */
	private static final String KEY_LV_Y = "list view Y";
	/** キー: ダイアログが開いているかどうか */
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	/** キー: tab bar のスクロール位置 */
	private static final String KEY_TBAR_SCROLL_X = "tbar-scroll-x";
	/** 関連キー: メッセージ */
	private static final String ARGS_MESSAGE = "MESSAGE";
	/** 関連キー: タイトル */
	private static final String ARGS_TITLE = "TITLE";
	/** 関連キー: 位置 */
	private static final String ARGS_POSITION = "POSITION";

	/**
	 * メッセージ追加
	 * @param list メッセージ一覧
	 * @param message メッセージ
	 * @param mean_list 意味一覧
	 * @param mean メニューの意味
	 */
	private static void addMenuItem( ArrayList<String> list, String message,
			ArrayList<MenuMean> mean_list, MenuMean mean ) {
		// The two lists are kept parallel: the label at index i is what the dialog shows, and the
		// MenuMean at the same index is what OnMenuClick looks up with the clicked position, so
		// labels and meanings must always be added together through this method.
		list.add( message );
		mean_list.add( mean );
	}
	/** リスト */
	private SortableListView m_lv;
	/** アダプター */
	private TotoListAdapter m_adapter;
	/** 購入合計金額 */
	private TextView m_txt_total_buy_money;
	/** 当選合計金額 */
	private TextView m_txt_total_winning_money;
	/** 収支 */
	private TextView m_txt_io;
	/** ファイル名スクロール */
	private HorizontalScrollView m_sv_fname;
	/** ファイル名 */
	private TextView m_txt_fname;
	/**
	 * Exactly one of these two references is non-null, chosen in onCreate from the screen
	 * orientation; TBarScroll, onSaveInstanceState and onDestroy all test m_hsv_tbar for null to
	 * decide which view to use and whether a tab-bar position is an x or a y offset.
	 */
	private HorizontalScrollView m_hsv_tbar;
	private ScrollView m_sv_tbar;
	/** 保存ボタン */
	private Button m_btn_save;
	/** リストの位置 */
	private int m_lv_position;
	/** リスト先頭項目のY座標 */
	private int m_lv_y;
	/** 結果ハンドラー */
	private final ConcretePauseOnResultHandler m_on_result_handler;
	/** ダイアログを開いているかどうか */
	private boolean m_is_dlg_opening;
	/** 進捗タスク */
	private ProgressTask m_progress_task;
	/** タイトルセッタータスク */
	private SetTitleTask m_title_task;
	/** 実行中のファイル名スクロール */
	private FNameScroll m_run_fname_scroll;
	/** 実行中のタブバースクロール */
	private TBarScroll m_run_tbar_scroll;

	/**
	 * コンストラクタ
	 */
	public TotoActivity() {
		// ダイアログを開いていない状態に初期化
		m_is_dlg_opening = false;
		// タスクを初期化
		m_progress_task = null;
		// A null task or runnable means nothing is pending; onSaveInstanceState prefers a pending
		// value over the live scroll position, and onDestroy cancels only what is non-null.
		m_title_task = null;
		m_run_fname_scroll = null;
		m_run_tbar_scroll = null;
		// 結果ハンドラー生成
		m_on_result_handler = new ConcretePauseOnResultHandler();
	}
	/**
	 * 生成された時の処理
	 */
	@Override
	public void onCreate( Bundle saved_bundle ) {
		super.onCreate( saved_bundle );
		// インテントを取得
		Intent intent = getIntent();
		// When launched from the launcher while another activity already sits below this one in
		// its task, the new instance closes immediately instead of building a second screen, and
		// the existing task is left as it is.
		if(Intent.ACTION_MAIN.equals( intent.getAction() ) && !isTaskRoot() ) {
			finish();
			return;
		}
		// 画面構築
		setContentView( R.layout.main );
		// タブバーへの参照取得(方法は画面の向きによって違う)
		if( getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT ) {
			// 画面が縦
			m_hsv_tbar = (HorizontalScrollView)findViewById( R.id.hsv_tbar );
			// The landscape layout holds the tab bar in a vertical ScrollView instead of the
			// portrait HorizontalScrollView, so in this case its saved position is a y offset.
			m_sv_tbar = null;
		}
		else {
			// 画面が横
			m_hsv_tbar = null;
			m_sv_tbar = (ScrollView)findViewById( R.id.sv_tbar );
		}
		// 部品が変数に格納
		Button btn_new = (Button)findViewById( R.id.btn_new );
		Button btn_open = (Button)findViewById( R.id.btn_open );
		m_btn_save = (Button)findViewById( R.id.btn_save );
		Button btn_save_as = (Button)findViewById( R.id.btn_save_as );
		Button btn_input = (Button)findViewById( R.id.btn_input );
		Button btn_download = (Button)findViewById( R.id.btn_download );
		Button btn_version = (Button)findViewById( R.id.btn_version );
		Button btn_end = (Button)findViewById( R.id.btn_end );
		m_sv_fname  = (HorizontalScrollView)findViewById( R.id.sv_fname );
		m_txt_fname
			= (TextView)findViewById( R.id.txt_fname );
		m_lv = (SortableListView)findViewById( R.id.lv_toto );
		m_txt_total_buy_money
			= (TextView)findViewById( R.id.txt_total_buy_money );
		m_txt_total_winning_money
			= (TextView)findViewById( R.id.txt_total_winning_money );
		m_txt_io = (TextView)findViewById( R.id.txt_io );
		// ボタンにアクションリスナー登録
		btn_new.setOnClickListener( new OnBtnNew() );
		btn_open.setOnClickListener( new OnBtnOpen() );
		m_btn_save.setOnClickListener( new OnBtnSave() );
		btn_save_as.setOnClickListener( new OnBtnSaveAs() );
		btn_input.setOnClickListener( new OnBtnInput() );
		btn_download.setOnClickListener( new OnBtnDownload() );
		btn_version.setOnClickListener( new OnBtnVersion() );
		btn_end.setOnClickListener( new OnBtnEnd() );
		// リストにアイテムリスナー登録
		m_lv.setOnItemClickListener( new OnLv() );
		// テキストを初期化
		m_txt_total_buy_money.setText( "0" );
		m_txt_total_winning_money.setText( "0" );
		m_txt_io.setText( "0" );
		// パーミッションチェック (API 23～32)
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		int sdk_int = Build.VERSION.SDK_INT;
		// The storage permission request is made only on API levels 23 to 32 inclusive. Outside
		// that range, when permission is already held, or when the platform says a rationale
		// should be shown, setup simply continues below. When both permissions are requested,
		// onCreate returns before any adapter is set, and the fresh-start setup is repeated in
		// pauseOnRequestPermissionsResult once an answer arrives.
		if( 23 <= sdk_int && sdk_int <= 32 ) {
			// 権限がなく、説明表示も不要な場合、両方の権限を求める
			if( ActivityCompat.checkSelfPermission( this, permission )
					== PackageManager.PERMISSION_DENIED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(
						this, permission ) ) {
				// パーミッション権限の問い合わせ
				ActivityCompat.requestPermissions( this, new String[] {
					permission,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
				}, 0 );
				// 結果は、ActivityのonRequestPermissionsResultで取得
				return;
			}
		}
		// 記録された値を変数に格納
		DataMgr data = ((TotoApp)getApplication()).getData();

		// A non-null bundle means the activity is being recreated, as after a rotation, so the
		// list and totals are rebuilt from whatever DataMgr currently holds instead of reloading a
		// file, and the list position and both scroll positions saved by onSaveInstanceState are
		// restored.
		if( saved_bundle != null ) {
			// 画面回転や終了からの復帰
			// リスト設定
			ArrayList<TotoData> toto_data = data.getData();
			m_adapter = new TotoListAdapter( this, toto_data );
			m_lv.setAdapter( m_adapter );
			m_lv.setDragListener(
					m_adapter.createDragListener( this, data ) );
			m_lv_position = saved_bundle.getInt( KEY_LV_POSITION );
			m_lv_y = saved_bundle.getInt( KEY_LV_Y );
			// Restores the first visible row and its pixel offset from the list top; for example a
			// saved position 4 with Y -30 shows row 4 with its top 30 pixels above the list's top
			// edge.
			m_lv.setSelectionFromTop( m_lv_position, m_lv_y );
			// 金額
			SumMoneyData sum_data = data.getSumMoneyData();
			int buy = sum_data.getBuyMoney();
			int win = sum_data.getWinningMoney();
			m_txt_total_buy_money.setText(
					String.format( Locale.JAPAN, "%,d", buy ) );
			m_txt_total_winning_money.setText(
					String.format( Locale.JAPAN, "%,d", win ) );
			// Balance is winnings minus purchases, formatted with thousands separators; for
			// example buy 3000 and win 1200 display as "3,000", "1,200" and "-1,800".
			m_txt_io.setText( String.format( Locale.JAPAN, "%,d", win-buy ) );
			// The saved file-name scroll x is passed on so SetTitleHandler scrolls the label back
			// after the title text is set; a saved value of -1 means no scrolling.
			setTitleName(
					saved_bundle.getInt( KEY_FNAME_SCROLL_X ) );
			// The scroll is posted so it runs after the bar has been laid out; keeping it in
			// m_run_tbar_scroll lets onSaveInstanceState save this pending value and lets
			// onDestroy remove it if the activity goes away first.
			TBarScroll tbar = new TBarScroll(
					saved_bundle.getInt( KEY_TBAR_SCROLL_X ) );
			m_run_tbar_scroll = tbar;
			if( m_hsv_tbar != null ) {
				m_hsv_tbar.post( tbar );
			}
			else {
				m_sv_tbar.post( tbar );
			}
		}
		else {
			// First creation: there is no saved list position, so the list starts at its top.
			m_lv_position = 0;
			m_lv_y = 0;
			// アクションに応じた処理分岐
			String action = intent.getAction();
			// Without an action there is nothing to open or start, so the activity closes.
			if( action == null ) {
				// アクションが指定されていないため終了
				finish();
			}
			else if( Intent.ACTION_MAIN.equals( action ) ) {
				// アプリをそのまま開いてきたために初期化
				// 一時データクリア
				data.clearTmp();
				// 起動前ファイルの確認
				FileContract file = data.getFile();
				// The file is read before data.init(), so the reopen below uses the file DataMgr
				// knew before the reset, whatever init() does to it.
				data.init();
				if( file != null ) {
					// 起動前ファイルから復帰する
					// 立ち上げ
					OpenTask read_task = new OpenTask( file );
					// The thread is started first so its state number exists; the progress dialog
					// fragment stores that number and, in onResume, calls load() to watch it,
					// after which DisplayHandler builds the list.
					read_task.start();
					// ダイアログ表示
					LoadProgressDlgFragment.show(
							getSupportFragmentManager(),
							read_task.getStateNo() );
				}
				else {
					// 起動前ファイルから復帰しない
					// リスト設定
					ArrayList<TotoData> toto_data = data.getData();
					m_adapter = new TotoListAdapter( this, toto_data );
					m_lv.setAdapter( m_adapter );
					m_lv.setDragListener(
							m_adapter.createDragListener( this, data ) );
					// 金額
					SumMoneyData sum_data = data.getSumMoneyData();
					int buy = sum_data.getBuyMoney();
					int win = sum_data.getWinningMoney();
					m_txt_total_buy_money.setText(
							String.format( Locale.JAPAN, "%,d", buy ) );
					m_txt_total_winning_money.setText(
							String.format( Locale.JAPAN, "%,d", win ) );
					m_txt_io.setText(
							String.format( Locale.JAPAN, "%,d", win-buy ) );
					// -1 tells SetTitleHandler to leave the file-name scroll position alone.
					setTitleName( -1 );
				}
			}
			else {
				// ビューのURIから開く
				// 立ち上げ
				OpenTask read_task
					= new OpenTask( FileContract.getInstance(
							this, intent.getData() ) );
				// Any other action is treated as a request to open the URI carried in the intent
				// data.
				read_task.start();
				// ダイアログ表示
				LoadProgressDlgFragment.show(
						getSupportFragmentManager(), read_task.getStateNo() );
			}
		}
	}
	/**
	 * 起動中の別活動の結果を得た時の処理
	 */
	@Override
	protected void onActivityResult( int request_code, int result_code,
			Intent data ) {
		super.onActivityResult( request_code, result_code, data );
		// The handler is paused in onPause and resumed in onResume; the actual processing is done
		// in its pauseOnActivityResult override further down.
		m_on_result_handler.onActivityResult( request_code, result_code, data );
	}
	/**
	 * パーミッション要求の結果を得た時の処理
	 */
	@Override
	public void onRequestPermissionsResult( int request_code,
			String[] perms, int[] grant_results ) {
		super.onRequestPermissionsResult( request_code, perms, grant_results );
		// Permission answers go through the same handler, whose pauseOnRequestPermissionsResult
		// override completes the startup that onCreate returned early from.
		m_on_result_handler.onRequestPermissionsResult(
				request_code, perms, grant_results );
	}
	/**
	 * バックキーの押下処理
	 */
	@Override
	public void onBackPressed() {
		// ダイアログ表示中は無視
		if( m_is_dlg_opening ) {
			return;
		}
		// The flag is set before the dialog appears, so a second back press or any guarded button
		// press is ignored until one of the dialog's handlers clears it.
		m_is_dlg_opening = true;
		// ダイアログ表示
		FinishCheckDlgFragment.show( getSupportFragmentManager() );
	}
	/**
	 * 状態保存処理
	 */
	@Override
	protected void onSaveInstanceState( Bundle out_state ) {
		super.onSaveInstanceState( out_state );
		// リスト設定
		if( m_lv != null && m_lv.getAdapter() != null
			&& !m_lv.getAdapter().isEmpty() && m_lv.getChildAt( 0 ) != null ) {
			// リストに表示中の項目がある場合
			out_state.putInt( KEY_LV_POSITION, m_lv.getFirstVisiblePosition() );
			out_state.putInt( KEY_LV_Y, m_lv.getChildAt( 0 ).getTop() );
		}
		else {
			// 表示中の項目がない場合は保持している位置
			out_state.putInt( KEY_LV_POSITION, m_lv_position );
			out_state.putInt( KEY_LV_Y, m_lv_y );
		}
		// A pending title task or pending file-name scroll means the label has not been moved yet,
		// so the intended position is saved rather than the live scroll x. For example, rotating
		// while a title task with position 120 is still running saves 120, and onCreate hands it
		// back to setTitleName; a task started with -1 saves -1, which later means no scroll.
		if( m_title_task != null ) {
			out_state.putInt( KEY_FNAME_SCROLL_X, m_title_task.m_pos );
		}
		else if( m_run_fname_scroll != null ) {
			out_state.putInt( KEY_FNAME_SCROLL_X, m_run_fname_scroll.m_x );
		}
		else {
			out_state.putInt( KEY_FNAME_SCROLL_X, m_sv_fname.getScrollX() );
		}
		// The same key holds an x offset in portrait and a y offset in landscape; after a rotation
		// the saved number is applied along the other axis by TBarScroll.
		if( m_run_tbar_scroll != null ) {
			out_state.putInt( KEY_TBAR_SCROLL_X, m_run_tbar_scroll.m_pos );
		}
		else if( m_hsv_tbar != null ) {
			out_state.putInt( KEY_TBAR_SCROLL_X, m_hsv_tbar.getScrollX() );
		}
		else {
			out_state.putInt( KEY_TBAR_SCROLL_X, m_sv_tbar.getScrollY() );
		}
		// The flag is saved because dialog fragments are recreated by the fragment manager on
		// their own; onRestoreInstanceState puts it back so guarded buttons stay blocked while
		// such a dialog is showing.
		out_state.putBoolean( KEY_IS_DLG_OPENING, m_is_dlg_opening );
	}
	/**
	 * 状態復元処理
	 */
	@Override
	public void onRestoreInstanceState( Bundle saved_bundle ) {
		super.onRestoreInstanceState( saved_bundle );
		// 状態復元
		m_is_dlg_opening = saved_bundle.getBoolean( KEY_IS_DLG_OPENING );
	}
	/**
	 * 活動を停止した時の処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 結果ハンドラーの一時停止
		m_on_result_handler.pause();
		// タスクの中断
		if( m_progress_task != null ) {
			// Only the ProgressTask is stopped; the OpenTask or SaveTask thread is not touched
			// here. When the activity returns, the progress dialog fragment's onResume calls
			// load() or save() again, which starts a new ProgressTask on the same state number.
			m_progress_task.stopThread();
		}
	}
	/**
	 * 活動を再開した時の処理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 結果ハンドラーの再開
		m_on_result_handler.resume();
	}
	/**
	 * Pending title messages and posted scroll runnables refer to this activity's views, so they
	 * are cancelled or removed before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// タスクとスクロール処理の取り消し
		if( m_title_task != null ) {
			m_title_task.cancel();
		}
		if( m_run_fname_scroll != null ) {
			m_sv_fname.removeCallbacks( m_run_fname_scroll );
		}
		if( m_run_tbar_scroll != null ) {
			if( m_hsv_tbar != null ) {
				m_hsv_tbar.removeCallbacks( m_run_tbar_scroll );
			}
			else {
				m_sv_tbar.removeCallbacks( m_run_tbar_scroll );
			}
		}
		super.onDestroy();
	}
	/**
	 * リストの選択
	 * @param index インデックス
	 */
	private void setSelection( int index ) {
		// post処理で後に選択の処理をすることで、リストの選択が可能
		m_lv.post( new SetSelectionRunnable( index ) );
	}
	/**
	 * タイトルセッター
	 * @param pos 位置
	 */
	void setTitleName( int pos ) {
		// Each call starts a new thread and stores it in m_title_task, which SetTitleHandler sets
		// back to null once the title has been applied; pos is the file-name scroll x to restore,
		// or -1 for none.
		m_title_task = new SetTitleTask( pos );
		m_title_task.start();
	}
	/**
	 * toto一口購入
	 * @param idx インデックス
	 */
	public void startBuySingleActivity( int idx ) {
		// Called from the visitors built in EditMenuDlgFragment with the list index of the chosen
		// entry; the result handler reads the index back from the result intent's
		// IntentExtraDataIdx, defaulting to 0, and adds the returned sheet to the entry at that
		// index.
		Intent intent = new Intent(
				this, BuySingleActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		intent.putExtra( getString( R.string.IntentExtraIsAdd ), true );
		startActivityForResult( intent, REQUEST_BUY_SINGLE );
	}
	/**
	 * toto goal一口購入
	 * @param idx インデックス
	 */
	public void startBuySingleGoalActivity( int idx ) {
		// Goal counterpart of startBuySingleActivity; its result adds a single sheet to the
		// TotoGoalData at the same index.
		Intent intent = new Intent(
				this, BuySingleGoalActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		intent.putExtra( getString( R.string.IntentExtraIsAdd ), true );
		startActivityForResult( intent, REQUEST_BUY_SINGLE_GOAL );
	}
	/**
	 * totoマルチ購入
	 * @param idx インデックス
	 */
	public void startBuyMultiActivity( int idx ) {
		// On return the purchase screen's answers are turned into one TotoMultiRec per match
		// before being added to the entry.
		Intent intent = new Intent(
				this, BuyMultiActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		intent.putExtra( getString( R.string.IntentExtraIsAdd ), true );
		startActivityForResult( intent, REQUEST_BUY_MULTI );
	}
	/**
	 * toto goal マルチ購入
	 * @param idx インデックス
	 */
	public void startBuyMultiGoalActivity( int idx ) {
		// On return the answers are turned into one TotoGoalMultiRec per team before being added
		// to the entry.
		Intent intent = new Intent(
				this, BuyMultiGoalActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		intent.putExtra( getString( R.string.IntentExtraIsAdd ), true );
		startActivityForResult( intent, REQUEST_BUY_MULTI_GOAL );
	}
	/**
	 * toto 購入確認
	 * @param idx インデックス
	 */
	public void startCheckActivity( int idx ) {
		// No IsAdd flag is sent here; on return the handler reloads the whole adapter from DataMgr
		// rather than updating one row.
		Intent intent = new Intent( this, CheckActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		startActivityForResult( intent, REQUEST_CHECK );
	}
	/**
	 * toto goal 購入確認
	 * @param idx インデックス
	 */
	public void startCheckGoalActivity( int idx ) {
		// Shares the reload-everything result handling with startCheckActivity.
		Intent intent = new Intent( this, CheckGoalActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		startActivityForResult( intent, REQUEST_CHECK_GOAL );
	}
	/**
	 * toto 結果入力
	 * @param idx インデックス
	 */
	public void startInputResultActivity( int idx ) {
		// On return the handler rebuilds the match results, plus the prize amounts only when they
		// are final, and passes them to setResult of the entry at this index.
		Intent intent = new Intent(
				this, InputResultActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		startActivityForResult( intent, REQUEST_INPUT_RESULT );
	}
	/**
	 * toto goal 結果入力
	 * @param idx インデックス
	 */
	public void startInputResultGoalActivity( int idx ) {
		// Goal counterpart of startInputResultActivity; results are collected per team instead of
		// per match.
		Intent intent = new Intent(
				this, InputResultGoalActivity.class );
		intent.putExtra( getString( R.string.IntentExtraDataIdx ),
				idx );
		startActivityForResult( intent, REQUEST_INPUT_RESULT_GOAL );
	}
	/**
	 * 初期化処理
	 */
	private void init() {
		// データ初期化し、画面上のリストを新規に作成
		DataMgr data = ((TotoApp)getApplication()).getData();
		// Resets DataMgr and replaces the adapter, so the earlier list is dropped; used for New,
		// after a save in NEW_AFTER_SAVE mode, and when a load fails before any adapter exists.
		data.init();
		// リスト設定
		ArrayList<TotoData> toto_list = data.getData();
		m_adapter = new TotoListAdapter( this, toto_list );
		m_lv.setAdapter( m_adapter );
		m_lv.setDragListener(
				m_adapter.createDragListener( this, data ) );
		// 金額
		SumMoneyData sum_data = data.getSumMoneyData();
		int buy = sum_data.getBuyMoney();
		int win = sum_data.getWinningMoney();
		m_txt_total_buy_money.setText(
				String.format( Locale.JAPAN, "%,d", buy ) );
		m_txt_total_winning_money.setText(
				String.format( Locale.JAPAN, "%,d", win ) );
		m_txt_io.setText(
				String.format( Locale.JAPAN, "%,d", win-buy ) );
		setTitleName( -1 );
	}
	/**
	 * 読み込み処理
	 * @param progress_dlg 進捗ダイアログ
	 * @param no 状態番号
	 */
	private void load( ProgressDlg progress_dlg, int no ) {
		DataMgr data = ((TotoApp)getApplication()).getData();
		StateOfProgress st = data.getStateOfProgress();
		// Each call builds a fresh ProgressTask for the given dialog and state number, because the
		// previous one may have been stopped in onPause; its Handler runs DisplayHandler on the
		// main looper, and OpenErrRunnable is the path that shows the stored error message.
		m_progress_task = new ProgressTask(
				progress_dlg,
				no,
				st,
				new Handler( Looper.getMainLooper(), new DisplayHandler() ),
				new OpenErrRunnable( no ) );
		m_progress_task.start();
	}
	/**
	 * 保存と保存後処理
	 * @param mode モード
	 */
	private void save( SaveAfterMode mode ) {
		DataMgr data = ((TotoApp)getApplication()).getData();
		FileContract file = data.getFile();
		// With no file yet there is nothing to overwrite, so the user is sent to the file chooser;
		// otherwise the current file is written directly without asking.
		if( file == null ) {
			saveAs( mode );
		}
		else {
			save( file, mode );
		}
	}
	/**
	 * 保存とその後処理
	 * @param file ファイル
	 * @param mode モード
	 */
	private void save( FileContract file, SaveAfterMode mode ) {
		// The task is started before the dialog so its state number exists; the dialog fragment
		// keeps the number, the mode and the file URI in its arguments, so they survive recreation
		// and reach the overload below from its onResume.
		SaveTask task = new SaveTask( file, mode );
		task.start();
		// ダイアログ表示
		SaveProgressDlgFragment.show(
				getSupportFragmentManager(), task.getStateNo(), mode, file );
	}
	/**
	 * 保存
	 * @param progress_dlg 進捗ダイアログ
	 * @param no 状態番号
	 * @param mode モード
	 * @param file ファイル
	 */
	private void save( ProgressDlg progress_dlg, int no,
			SaveAfterMode mode, FileContract file ) {
		DataMgr data = ((TotoApp)getApplication()).getData();
		StateOfProgress st = data.getStateOfProgress();
		// SavedHandler takes the follow-up mode from message.obj, which matches the mode SaveTask
		// passes to stat.setMessage on success, while SaveErrRunnable keeps mode and file itself
		// so a retry can reuse them.
		m_progress_task = new ProgressTask(
				progress_dlg,
				no,
				st,
				new Handler( Looper.getMainLooper(), new SavedHandler() ),
				new SaveErrRunnable( no, mode, file ) );
		m_progress_task.start();
	}
	/**
	 * 名前をつけて保存と保存後処理
	 * @param mode モード
	 */
	private void saveAs( SaveAfterMode mode ) {
		// ダイアログ表示中は無視
		if( m_is_dlg_opening ) {
			// Returns without doing anything while any dialog is marked open, so callers coming
			// from a dialog button must clear the flag first, as OnSaveOk does.
			return;
		}
		m_is_dlg_opening = true;
		// リクエストコードを場合分け
		Intent intent = new Intent( this, SelFileDlg.class );
		// The chooser opens in save mode with the current file preselected when there is one, and
		// offers the tto filter first and an all-files filter second, with index 0 selecting tto.
		intent.putExtra( getString( R.string.SelFileIntentMode ),
				SelFileDlg.FMODE.SAVE );
		DataMgr data = ((TotoApp)getApplication()).getData();
		FileContract file = data.getFile();
		if( file == null ) {
			intent.putExtra( getString( R.string.SelFileIntentFile ),
					(Uri)null );
		}
		else {
			intent.putExtra( getString( R.string.SelFileIntentFile ),
					file.getUri() );
		}
		SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
		filter.addFilter(
				new SelFileDlg.Filter( "toto管理ファイル", "tto" ) );
		filter.addFilter(
				new SelFileDlg.Filter( "全てのファイル", "*" ) );
		intent.putExtra( getString( R.string.SelFileIntentFilter ), filter );
		intent.putExtra(
				getString( R.string.SelFileIntentFilterIndex ), 0 );
		// The mode is encoded in the request code because the answer arrives in a separate
		// callback; the matching REQUEST_SEL_SAVE_FILE_THEN_* case turns it back into the same
		// SaveAfterMode for save().
		switch( mode ) {
		case NONE_AFTER_SAVE:
			startActivityForResult( intent, REQUEST_SEL_SAVE_FILE_THEN_NONE );
			break;
		case NEW_AFTER_SAVE:
			startActivityForResult( intent, REQUEST_SEL_SAVE_FILE_THEN_NEW );
			break;
		case OPEN_AFTER_SAVE:
			startActivityForResult( intent, REQUEST_SEL_SAVE_FILE_THEN_OPEN );
			break;
		case FINISH_AFTER_SAVE:
			startActivityForResult( intent,
					REQUEST_SEL_SAVE_FILE_THEN_FINISH );
			break;
		default:
			// 何もしない
			break;
		}
	}
	/**
	 * 保存後に実行する処理
	 * @param mode モード
	 */
	private void execAfterSave( SaveAfterMode mode ) {
		// Runs after a successful save, and also after the user declines to save or cancels a
		// failed save, so NEW, OPEN and FINISH go ahead in those cases too; NONE_AFTER_SAVE falls
		// into default and does nothing.
		Intent intent = null;
		switch( mode ) {
		case NEW_AFTER_SAVE:
			init();
			break;
		case OPEN_AFTER_SAVE:
			// The load chooser's result comes back as REQUEST_SEL_FILE, which starts an OpenTask
			// on the chosen URI.
			intent = new Intent( this, SelFileDlg.class );
			intent.putExtra( getString( R.string.SelFileIntentMode ),
					SelFileDlg.FMODE.LOAD );
			DataMgr data = ((TotoApp)getApplication()).getData();
			FileContract file = data.getFile();
			if( file == null ) {
				intent.putExtra( getString( R.string.SelFileIntentFile ),
						(Uri)null );
			}
			else {
				intent.putExtra( getString( R.string.SelFileIntentFile ),
						file.getUri() );
			}
			SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
			filter.addFilter(
					new SelFileDlg.Filter( "toto管理ファイル", "tto" ) );
			filter.addFilter(
					new SelFileDlg.Filter( "全てのファイル", "*" ) );
			intent.putExtra( getString( R.string.SelFileIntentFilter ),
					filter );
			intent.putExtra(
					getString( R.string.SelFileIntentFilterIndex ), 0 );
			startActivityForResult( intent, REQUEST_SEL_FILE );
			break;
		case FINISH_AFTER_SAVE:
			finish();
			break;
		default:
			// 何もしない
			break;
		}
	}
	
	/**
	 * 確定データの確認処理
	 * @param dl_data ダウンロードした確定データ
	 * @param id 基準ID
	 */
	private void checkDownload( DlFinalData dl_data, int id ) {
		// The visitor picks the check activity from the concrete type of the downloaded data; id
		// is the existing entry to update, or -1 to add a new one.
		dl_data.accept( new DlCheckVisitor( id ) );
	}
	/**
	 * 進捗ダイアログの表示フラグメント
	 */
	public static class  LoadProgressDlgFragment extends DialogFragment {
		/** 変数キー: 状態番号 */
		private static final String KEY_STATE_NO = "state_no";

		/**
		 * ダイアログを生成する時の処理
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			ProgressDlg dialog = new ProgressDlg( getActivity() );
			dialog.setMessage( "読込中" );
			// Not cancelable, so back presses and outside touches cannot dismiss it while loading
			// is in progress.
			setCancelable( false );
			return dialog;
		}
		/**
		 * ダイアログを表示した時に行う処理
		 */
		@Override
		public void onResume() {
			// onResume runs again after every pause, and load() then starts a new ProgressTask on
			// the same state number in place of the one stopped in onPause.
			super.onResume();
			// 引数取得
			Bundle args = getArguments();
			// 読込開始
			((TotoActivity)getActivity()).load(
					(ProgressDlg)getDialog(),
					args.getInt( KEY_STATE_NO ) );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param no 状態番号
		 */
		static void show( FragmentManager manager, int no ) {
			LoadProgressDlgFragment fragment
					= new LoadProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt( KEY_STATE_NO, no );
			// The state number goes into the arguments rather than a field so it is still there
			// when the fragment is recreated after a configuration change.
			fragment.setArguments( args );
			fragment.show(
					manager,
					LoadProgressDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * 終了確認ダイアログの表示フラグメント
	 */
	public static class FinishCheckDlgFragment extends DialogFragment {
		/**
		 * ダイアログの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			AlertDialog.Builder builder
				= new AlertDialog.Builder( getActivity() );
			// 文言設定
			builder.setTitle( "確認" );
			builder.setMessage( "終了しますか？" );
			// ボタン設定
			builder.setPositiveButton( "はい", new OnFinishOk() );
			builder.setNeutralButton( "いいえ", new OnFinishNo() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 */
		public static void show( FragmentManager manager ) {
			FinishCheckDlgFragment fragment = new FinishCheckDlgFragment();
			fragment.show(
					manager,
					FinishCheckDlgFragment.class.getSimpleName() );
		}
		/**
		 * イベントリスナー: OKボタンクリック
		 */
		private class OnFinishOk implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				TotoActivity activity = (TotoActivity)getActivity();
				DataMgr data = ((TotoApp)activity.getApplication()).getData();
				// With unsaved changes the flag is left set on purpose, because
				// SaveCheckDlgFragment takes over and its own handlers clear it.
				if( data.isModify() ) {
					// 変更があれば保存確認
					SaveCheckDlgFragment.show(
							activity.getSupportFragmentManager(),
							SaveAfterMode.FINISH_AFTER_SAVE );
				}
				else {
					activity.m_is_dlg_opening = false;
					// No changes, so the flag is cleared and the activity finishes without further
					// questions.
					activity.finish();
				}
			}
		}
		/**
		 * イベントリスナー: NGボタンクリック
		 */
		private class OnFinishNo implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// フラグクリア
				((TotoActivity)getActivity()).m_is_dlg_opening = false;
			}
		}
	}
	/**
	 * 保存進捗ダイアログの表示フラグメント
	 */
	public static class  SaveProgressDlgFragment extends DialogFragment {
		/** 変数キー: 保存後の状態 */
		private static final String KEY_SAVE_AFTER_MODE = "save after mode";
		/** 変数キー: 状態番号 */
		private static final String KEY_STATE_NO = "state_no";
		/** 変数キー: ファイル */
		private static final String KEY_FILE = "file";

		/**
		 * ダイアログを生成する時の処理
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			ProgressDlg dialog = new ProgressDlg( getActivity() );
			dialog.setMessage( "保存中" );
			// Same non-cancelable progress dialog as for loading, but with a saving message.
			setCancelable( false );
			return dialog;
		}
		/**
		 * ダイアログを表示した時に行う処理
		 */
		@Override
		public void onResume() {
			// onResume rebuilds the FileContract from the URI stored in the arguments and calls
			// save(), which starts a new ProgressTask on the stored state number each time the
			// dialog resumes.
			super.onResume();
			// 引数取得
			Bundle args = getArguments();
			// 保存開始
			SaveAfterMode save_after_mode
					= (SaveAfterMode)DeprecationClass.getSerializable(
							args, KEY_SAVE_AFTER_MODE );
			FileContract file = FileContract.getInstance(
				getActivity(), DeprecationClass.getUri(
					args, KEY_FILE ) );
			((TotoActivity)getActivity()).save(
					(ProgressDlg)getDialog(),
					args.getInt( KEY_STATE_NO ),
					save_after_mode,
					file );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param no 状態番号
		 * @param mode モード
		 * @param file ファイル
		 */
		static void show( FragmentManager manager, int no, SaveAfterMode mode,
				FileContract file ) {
			SaveProgressDlgFragment fragment
					= new SaveProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt( KEY_STATE_NO, no );
			args.putSerializable( KEY_SAVE_AFTER_MODE, mode );
			// file must be non-null because its URI is read here; callers pass either DataMgr's
			// current file, already checked for null by save(mode), or a FileContract built from
			// the chooser's result.
			args.putParcelable( KEY_FILE, file.getUri() );
			fragment.setArguments( args );
			fragment.show(
					manager,
					SaveProgressDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * showメッセージ表示フラグメント
	 */
	public static class ShowMsgDlgFragment extends DialogFragment {
		/**
		 * フラグメントの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			AlertDialog.Builder builder
				= new AlertDialog.Builder( getActivity() );
			// 文言設定
			Bundle args = getArguments();
			// The text comes from the arguments set in show(), so a recreated dialog shows the
			// same message.
			builder.setTitle( args.getString( ARGS_TITLE ) );
			builder.setMessage( args.getString( ARGS_MESSAGE ) );
			// ボタン設定
			builder.setPositiveButton( "OK", new OnOkClickListener() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * イベントリスナー: OKボタンクリック
		 */
		private class OnOkClickListener
				implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// フラグクリア
				((TotoActivity)getActivity()).m_is_dlg_opening = false;
			}
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param title タイトル
		 * @param message メッセージ
		 */
		private static void show(
				FragmentManager manager, String title, String message ) {
			// The caller sets the dialog flag before calling this; the OK listener and onCancel
			// both clear it.
			ShowMsgDlgFragment fragment = new ShowMsgDlgFragment();
			// 文言設定
			Bundle args = new Bundle();
			args.putString( ARGS_TITLE, title );
			args.putString( ARGS_MESSAGE, message );
			fragment.setArguments( args );
			// 表示
			fragment.show(
					manager,
					ShowMsgDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * showメッセージ表示後保存フラグメント
	 */
	public static class ShowSaveMsgDlgFragment extends DialogFragment {
		/** 変数キー: タイトル */
		private static final String KEY_TITLE = "title";
		/** 変数キー: メッセージ */
		private static final String KEY_MESSAGE = "message";
		/** 変数キー: 保存後の状態 */
		private static final String KEY_SAVE_AFTER_MODE = "save after mode";
		/** 変数キー: ファイル */
		private static final String KEY_FILE = "file";
		/** 保存後の状態 */
		private SaveAfterMode m_mode;

		/**
		 * フラグメントの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			FragmentActivity activity = getActivity();
			AlertDialog.Builder builder
				= new AlertDialog.Builder( activity );
			// 文言設定
			Bundle args = getArguments();
			builder.setTitle( args.getString( KEY_TITLE ) );
			builder.setMessage( args.getString( KEY_MESSAGE ) );
			// m_mode is read here and shared by both button listeners and onCancel, which run on
			// this same fragment instance after the dialog has been created.
			m_mode = (SaveAfterMode)DeprecationClass.getSerializable(
					args, KEY_SAVE_AFTER_MODE );
			FileContract file = FileContract.getInstance(
					activity, DeprecationClass.getUri(
							args, KEY_FILE ) );
			// ボタン設定
			builder.setPositiveButton(
					"再試行", new OnSaveMsgOk( file ) );
			// Retry saves again to the same file with the same mode; Cancel instead runs
			// execAfterSave, so for example a failed save before finishing still ends the activity
			// without the changes written.
			builder.setNegativeButton(
					"キャンセル", new OnSaveMsgNo() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			TotoActivity activity = (TotoActivity)getActivity();
			activity.m_is_dlg_opening = false;
			// Dismissing without a button counts as choosing Cancel, so the pending follow-up
			// still runs.
			activity.execAfterSave( m_mode );
			super.onCancel( dialog );
		}
		/**
		 * イベントリスナー: OKボタンクリック
		 */
		private class OnSaveMsgOk implements DialogInterface.OnClickListener {
			/** ファイル */
			private final FileContract m_file;

			/**
			 * コンストラクタ
			 */
			private OnSaveMsgOk( FileContract file ) {
				m_file = file;
			}
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				TotoActivity activity = (TotoActivity)getActivity();
				activity.m_is_dlg_opening = false;
				// Clears the flag and saves again with the file and mode this dialog was shown
				// for; a second failure brings this dialog back through SaveErrRunnable.
				activity.save( m_file, m_mode );
			}
		}
		/**
		 * イベントリスナー: キャンセルボタンクリック
		 */
		class OnSaveMsgNo implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				TotoActivity activity = (TotoActivity)getActivity();
				activity.m_is_dlg_opening = false;
				activity.execAfterSave( m_mode );
			}
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param title タイトル
		 * @param message メッセージ
		 * @param mode モード
		 * @param file ファイル
		 */
		private static void show(
				FragmentManager manager, String title, String message,
				SaveAfterMode mode, FileContract file ) {
			ShowSaveMsgDlgFragment fragment
					= new ShowSaveMsgDlgFragment();
			// 文言設定
			Bundle args = new Bundle();
			args.putString( KEY_TITLE, title );
			args.putString( KEY_MESSAGE, message );
			args.putSerializable( KEY_SAVE_AFTER_MODE, mode );
			// file must be non-null because its URI is stored; SaveErrRunnable passes the file
			// that failed to save.
			args.putParcelable( KEY_FILE, file.getUri() );
			fragment.setArguments( args );
			// 表示
			fragment.show(
					manager,
					ShowSaveMsgDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * 保存前チェックダイアログの表示フラグメント
	 */
	public static class SaveCheckDlgFragment extends DialogFragment {
		/** 変数キー: 保存後の状態 */
		private static final String KEY_SAVE_AFTER_MODE = "save after mode";

		/**
		 * フラグメントの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			AlertDialog.Builder builder
				= new AlertDialog.Builder( getActivity() );
			// 文言設定
			Bundle args = getArguments();
			SaveAfterMode mode
					= (SaveAfterMode)DeprecationClass.getSerializable(
							args, KEY_SAVE_AFTER_MODE );
			builder.setTitle( "確認" );
			// Three answers: Yes saves and then runs the follow-up, No skips saving and runs the
			// follow-up at once, and Cancel only clears the flag so nothing else happens.
			builder.setMessage( "変更があります。保存しますか？" );
			// ボタン設定
			builder.setPositiveButton( "はい", new OnSaveOk( mode ) );
			builder.setNeutralButton( "いいえ", new OnSaveNo( mode ) );
			builder.setNegativeButton( "キャンセル", new OnSaveCancel() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * イベントリスナー: OKボタンクリック
		 */
		private class OnSaveOk implements DialogInterface.OnClickListener {
			/** 保存後の状態 */
			private final SaveAfterMode m_mode;

			/**
			 * コンストラクタ
			 * @param mode モード
			 */
			private OnSaveOk( SaveAfterMode mode ) {
				m_mode = mode;
			}
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				TotoActivity activity = (TotoActivity)getActivity();
				activity.m_is_dlg_opening = false;
				// The flag must be cleared before save(), because save() may call saveAs(), which
				// returns without opening the chooser while the flag is set.
				activity.save( m_mode );
			}
		}
		/**
		 * イベントリスナー: NGボタンクリック
		 */
		private class OnSaveNo implements DialogInterface.OnClickListener {
			/** 保存後の状態 */
			private final SaveAfterMode m_mode;

			/**
			 * コンストラクタ
			 * @param mode モード
			 */
			private OnSaveNo( SaveAfterMode mode ) {
				m_mode = mode;
			}
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				TotoActivity activity = (TotoActivity)getActivity();
				activity.m_is_dlg_opening = false;
				// Runs the follow-up without writing; for NEW_AFTER_SAVE that means init() resets
				// the data, so the unsaved changes are lost.
				activity.execAfterSave( m_mode );
			}
		}
		/**
		 * イベントリスナー: キャンセルボタンクリック
		 */
		private class OnSaveCancel
				implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// フラグクリア
				((TotoActivity)getActivity()).m_is_dlg_opening = false;
			}
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param mode モード
		 */
		private static void show( FragmentManager manager, SaveAfterMode mode ) {
			SaveCheckDlgFragment fragment = new SaveCheckDlgFragment();
			Bundle args = new Bundle();
			args.putSerializable( KEY_SAVE_AFTER_MODE, mode );
			fragment.setArguments( args );
			fragment.show(
					manager,
					SaveCheckDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * 確定結果ダウンロードの設置場所設定ダイアログの表示フラグメント
	 */
	public static class DlSetPlaceDlgFragment extends DialogFragment {
		/** 変数キー: 確定データ */
		private static final String KEY_FINAL_DATA = "final data";
		/** 確定データ */
		private DlFinalData m_data;

		/**
		 * ダイアログの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			// 引数からデータを取得
			Bundle args = getArguments();
			// The downloaded data travels through the arguments so it survives recreation; the
			// dialog is built from its kind and round.
			m_data = (DlFinalData)DeprecationClass.getSerializable(
					args, KEY_FINAL_DATA );
			DlSetPlaceDlg dialog = new DlSetPlaceDlg(
					getActivity(), m_data.getKind(), m_data.getRound() );
			// A cancel request from the placement dialog asks for confirmation first through
			// CancelDownloadDlgFragment.
			dialog.setCancelListener( new DlSetPlaceDlgCancelListener() );
			return dialog;
		}
		/**
		 * ダイアログの破棄
		 */
		@Override
		public void onDismiss( DialogInterface dlg ) {
			DlSetPlaceDlg dialog = (DlSetPlaceDlg)dlg;
			TotoActivity activity = (TotoActivity)getActivity();
			// The flag is cleared on every dismissal and set again only for OK, because
			// checkDownload then starts a child activity whose result clears it.
			activity.m_is_dlg_opening = false;
			// OKで閉じた場合は確認画面へ
			if( dialog.isOk() ) {
				activity.m_is_dlg_opening = true;
				activity.checkDownload( m_data, dialog.getDataId() );
			}
			super.onDismiss( dlg );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param data 確定データ
		 */
		static void show( FragmentManager manager, DlFinalData data ) {
			DlSetPlaceDlgFragment fragment
					= new DlSetPlaceDlgFragment();
			// 情報を引数として保存
			Bundle args = new Bundle();
			args.putSerializable( KEY_FINAL_DATA, data );
			fragment.setArguments( args );
			// ダイアログ表示
			fragment.show(
					manager,
					DlSetPlaceDlgFragment.class.getSimpleName() );
		}
		/**
		 * ダウンロードキャンセル
		 */
		private void cancelDownload() {
			// Closes the confirmation first, then dismisses the placement dialog, which runs
			// onDismiss above.
			DlSetPlaceDlg dialog = (DlSetPlaceDlg)getDialog();
			dialog.closeChildDialog();
			dialog.dismiss();
		}
		/**
		 * 子ダイアログを閉じる
		 */
		private void closeChildDialog() {
			DlSetPlaceDlg dialog = (DlSetPlaceDlg)getDialog();
			dialog.closeChildDialog();
		}
		/**
		 * 設定ダイアログのキャンセルリスナー
		 */
		private class DlSetPlaceDlgCancelListener
				implements DlSetPlaceDlg.CancelListener {
			/**
			 * キャンセル
			 */
			@Override
			public void cancel() {
				// Shown through the child fragment manager so the confirmation's
				// getParentFragment() returns this fragment and can call back into it.
				CancelDownloadDlgFragment.show( getChildFragmentManager() );
			}
		}
	}
	/**
	 * ダウンロードキャンセルダイアログの表示フラグメント
	 */
	public static class CancelDownloadDlgFragment extends DialogFragment {
		/**
		 * ダイアログの生成
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			AlertDialog.Builder builder
				= new AlertDialog.Builder( getActivity() );
			// 文言設定
			builder.setTitle( "確認" );
			// Yes discards the download by closing both dialogs; No closes only this confirmation
			// and keeps the placement dialog open.
			builder.setMessage( "ダウンロードしたデータを破棄しますか？" );
			// ボタン設定
			builder.setPositiveButton( "はい", new OnOk() );
			builder.setNeutralButton( "いいえ", new OnNo() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			// Dismissal without a button is treated like No: only the confirmation is closed.
			DlSetPlaceDlgFragment dl_set_fragment
					= (DlSetPlaceDlgFragment)getParentFragment();
			dl_set_fragment.closeChildDialog();
			super.onCancel( dialog );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 */
		private static void show( FragmentManager manager ) {
			CancelDownloadDlgFragment fragment
					= new CancelDownloadDlgFragment();
			fragment.show(
					manager,
					CancelDownloadDlgFragment.class.getSimpleName() );
		}
		/**
		 * イベントリスナー: OKボタンクリック
		 */
		private class OnOk implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				DlSetPlaceDlgFragment dl_set_fragment
						= (DlSetPlaceDlgFragment)getParentFragment();
				dl_set_fragment.cancelDownload();
			}
		}
		/**
		 * イベントリスナー: NGボタンクリック
		 */
		private class OnNo implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				DlSetPlaceDlgFragment dl_set_fragment
						= (DlSetPlaceDlgFragment)getParentFragment();
				dl_set_fragment.closeChildDialog();
			}
		}
	}
	/**
	 * バージョン情報ダイアログの表示フラグメント
	 */
	public static class VersionDlgFragment extends DialogFragment {
		/**
		 * ダイアログを生成する時の処理
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			// The flag set by OnBtnVersion is cleared in onCancel below.
			return new VersionDlg( getActivity() );
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 */
		private static void show( FragmentManager manager ) {
			VersionDlgFragment fragment = new VersionDlgFragment();
			fragment.show(
					manager,
					VersionDlgFragment.class.getSimpleName() );
		}
	}
	/**
	 * 編集メニューダイアログの表示フラグメント
	 */
	public static class EditMenuDlgFragment extends DialogFragment {
		/**
		 * ダイアログを生成する時の処理
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			// ビルダー生成
			AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
			// メッセージ設定
			builder.setTitle( "メニュー" );
			builder.setCancelable( true );
			// メッセージ作成
			DataMgr data = ((TotoApp)getActivity()
					.getApplication()).getData();
			Bundle bundle = getArguments();
			// The position from the arguments indexes DataMgr's list directly, so it relies on the
			// adapter rows being in the same order as DataMgr's list.
			int position = bundle.getInt( ARGS_POSITION );
			TotoData toto_data = data.getData().get( position );
			// Menu content depends on the entry: multi purchase appears only when canBuyMulti() is
			// true. For example, without it the labels are single, check and result, and a tap on
			// position 1 maps through mean_list to BUY_CHECK rather than BUY_MULTI.
			ArrayList<String> menu_list = new ArrayList<String>();
			ArrayList<MenuMean> mean_list = new ArrayList<MenuMean>();
			// 一口あり
			addMenuItem( menu_list, "シングル購入",
					mean_list, MenuMean.BUY_SINGLE );
			// マルチのon/offでメニュー切り替え
			if( toto_data.canBuyMulti() ) {
				// マルチあり
				addMenuItem( menu_list, "マルチ購入",
						mean_list, MenuMean.BUY_MULTI );
			}
			// 内容確認
			addMenuItem( menu_list, "購入確認・修正",
					mean_list, MenuMean.BUY_CHECK );
			// 結果入力
			addMenuItem( menu_list, "結果入力",
					mean_list, MenuMean.INP_RESULT );
			// メニュー設定
			builder.setItems( menu_list.toArray(
					new String[menu_list.size()] ),
					new OnMenuClick( mean_list, position ) );
			// キャンセルボタン
			builder.setNegativeButton(
					"キャンセル", new OnMenuCancelClickListener() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 * @param position 購入情報リストの位置
		 */
		private static void show( FragmentManager manager, int position ) {
			EditMenuDlgFragment fragment = new EditMenuDlgFragment();
			Bundle args = new Bundle();
			args.putInt( ARGS_POSITION, position );
			fragment.setArguments( args );
			fragment.show(
					manager,
					EditMenuDlgFragment.class.getSimpleName() );
		}
		/**
		 * イベントリスナー: メニュークリック
		 */
		private class OnMenuClick implements DialogInterface.OnClickListener {
			/** メニューの意味一覧 */
			private final ArrayList<MenuMean> m_mean;
			/** 位置 */
			private final int m_position;
			/**
			 * コンストラクタ
			 * @param mean メニューの意味一覧
			 * @param position 編集する購入情報
			 */
			private OnMenuClick( ArrayList<MenuMean> mean, int position ) {
				m_mean = mean;
				m_position = position;
			}
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// 基準となる活動を取得
				TotoActivity activity = (TotoActivity)getActivity();
				// データ取得
				DataMgr data = ((TotoApp)activity.getApplication()).getData();
				// Each visitor chooses the toto or goal variant for the entry's concrete type and
				// calls the matching start method with m_position.
				switch( m_mean.get( which ) ) {
				case BUY_SINGLE:
					data.getData().get( m_position )
						.accept( new BuySingleVisitor( activity, m_position ) );
					break;
				case BUY_MULTI:
					data.getData().get( m_position )
						.accept( new BuyMultiVisitor( activity, m_position ) );
					break;
				case BUY_CHECK:
					data.getData().get( m_position )
						.accept( new CheckVisitor( activity, m_position ) );
					break;
				case INP_RESULT:
					data.getData().get( m_position )
						.accept( new InputResultVisitor( activity, m_position ) );
					break;
				default:
					// 何もしない
					break;
				}
			}
		}
		/**
		 * イベントリスナー: メニューキャンセルクリック
		 */
		private class OnMenuCancelClickListener
				implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// フラグクリア
				((TotoActivity)getActivity()).m_is_dlg_opening = false;
			}
		}
	}
	/**
	 * 新規登録メニューダイアログの表示フラグメント
	 */
	public static class AddMenuDlgFragment extends DialogFragment {
		/**
		 * ダイアログを生成する時の処理
		 */
		@Override
		public Dialog onCreateDialog( Bundle saved_bundle ) {
			// ビルダー生成
			AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
			// メッセージ設定
			builder.setTitle( "新規登録メニュー" );
			builder.setCancelable( true );
			// メッセージ作成
			ArrayList<String> menu_list = new ArrayList<String>();
			ArrayList<MenuMean> mean_list = new ArrayList<MenuMean>();
			// The labels list the 100-yen BIG before BIG1000, unlike the MenuMean order; the
			// parallel mean list still maps each tap to the right action.
			addMenuItem( menu_list, "toto",
					mean_list, MenuMean.ADD_TOTO );
			addMenuItem( menu_list, "mini toto-A",
					mean_list, MenuMean.ADD_MINI_TOTO_A );
			addMenuItem( menu_list, "mini toto-B",
					mean_list, MenuMean.ADD_MINI_TOTO_B );
			addMenuItem( menu_list, "toto5",
					mean_list, MenuMean.ADD_TOTO5 );
			addMenuItem( menu_list, "totoGOAL",
					mean_list, MenuMean.ADD_TOTO_GOAL );
			addMenuItem( menu_list, "totoGOAL3",
					mean_list, MenuMean.ADD_TOTO_GOAL3 );
			addMenuItem( menu_list, "totoGOAL2",
					mean_list, MenuMean.ADD_TOTO_GOAL2 );
			addMenuItem( menu_list, "BIG",
					mean_list, MenuMean.ADD_BIG );
			addMenuItem( menu_list, "100円BIG",
					mean_list, MenuMean.ADD_100_BIG );
			addMenuItem( menu_list, "BIG1000",
					mean_list, MenuMean.ADD_BIG1000 );
			addMenuItem( menu_list, "mini BIG",
					mean_list, MenuMean.ADD_MINI_BIG );
			// メニュー設定
			builder.setItems( menu_list.toArray(
					new String[menu_list.size()] ), new OnMenuClick( mean_list ) );
			// キャンセルボタン
			builder.setNegativeButton(
					"キャンセル", new OnMenuCancelClickListener() );
			return builder.create();
		}
		/**
		 * ダイアログのキャンセル処理
		 */
		@Override
		public void onCancel( DialogInterface dialog ) {
			((TotoActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel( dialog );
		}
		/**
		 * フラグメントの表示
		 * @param manager マネージャー
		 */
		private static void show( FragmentManager manager ) {
			AddMenuDlgFragment fragment = new AddMenuDlgFragment();
			fragment.show(
					manager, AddMenuDlgFragment.class.getSimpleName() );
		}
		/**
		 * イベントリスナー: メニュークリック
		 */
		private class OnMenuClick implements DialogInterface.OnClickListener {
			/** メニューの意味一覧 */
			private final ArrayList<MenuMean> m_mean;
			/**
			 * コンストラクタ
			 * @param mean メニューの意味一覧
			 */
			private OnMenuClick( ArrayList<MenuMean> mean ) {
				m_mean = mean;
			}
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// 基準となる活動を取得
				TotoActivity activity = (TotoActivity)getActivity();
				Intent intent = null;
				// Goal kinds use InputNameGoalActivity and all others InputNameActivity; each kind
				// has its own request code so the result handler knows which KIND and grade count
				// to create, and IsAdd marks a new entry.
				switch( m_mean.get( which ) ) {
					case ADD_TOTO:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: toto)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								Toto.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_TOTO );
						break;
					case ADD_MINI_TOTO_A:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: mini toto A)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								MiniTotoA.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_MINI_TOTO_A );
						break;
					case ADD_MINI_TOTO_B:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: mini toto B)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								MiniTotoB.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_MINI_TOTO_B );
						break;
					case ADD_TOTO5:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: toto5)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								Toto5.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_TOTO5 );
						break;
					case ADD_TOTO_GOAL:
						// インテントの指定
						intent = new Intent(
								activity, InputNameGoalActivity.class );
						// インテントに情報を追加(種別: toto goal)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoGoal.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_TOTO_GOAL );
						break;
					case ADD_TOTO_GOAL3:
						// インテントの指定
						intent = new Intent(
								activity, InputNameGoalActivity.class );
						// インテントに情報を追加(種別: toto goal3)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoGoal3.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_TOTO_GOAL3 );
						break;
					case ADD_TOTO_GOAL2:
						// インテントの指定
						intent = new Intent(
								activity, InputNameGoalActivity.class );
						// インテントに情報を追加(種別: toto goal2)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoGoal2.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_TOTO_GOAL2 );
						break;
					case ADD_BIG:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: BIG)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoBig.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_BIG );
						break;
					case ADD_BIG1000:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: BIG1000)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoBig1000.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_BIG1000 );
						break;
					case ADD_MINI_BIG:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: mini BIG)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								TotoMiniBig.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_MINI_BIG );
						break;
					case ADD_100_BIG:
						// インテントの指定
						intent = new Intent(
								activity, InputNameActivity.class );
						// インテントに情報を追加(種別: 100円BIG)
						intent.putExtra(
								getString( R.string.IntentExtraKind ),
								Toto100Big.KIND );
						intent.putExtra(
								getString( R.string.IntentExtraIsAdd ), true );
						activity.startActivityForResult( intent, REQUEST_ADD_100_BIG );
						break;
					default:
						// 何もしない
						break;
				}
			}
		}
		/**
		 * イベントリスナー: メニューキャンセルクリック
		 */
		private class OnMenuCancelClickListener
				implements DialogInterface.OnClickListener {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// フラグクリア
				((TotoActivity)getActivity()).m_is_dlg_opening = false;
			}
		}
	}

	/**
	 * ファイル名のスクロールオブジェクト
	 */
	private class FNameScroll implements Runnable {
		/** x座標 */
		private final int m_x;
		/**
		 * コンストラクタ
		 * @param x x座標
		 */
		private FNameScroll( int x ) {
			m_x = x;
		}
		/**
		 * The field is cleared before scrolling so that from then on onSaveInstanceState saves the
		 * live scroll position instead of this value.
		 */
		@Override
		public void run() {
			// 終了
			m_run_fname_scroll = null;
			// スクロール位置設定
			m_sv_fname.scrollTo( m_x, 0 );
		}
	}
	/**
	 * Posted restore for the tab bar: m_pos is a horizontal offset in portrait and a vertical one
	 * in landscape, and clearing m_run_tbar_scroll on run lets later saves read the real scroll
	 * position.
	 */
	private class TBarScroll implements Runnable {
		private final int m_pos;
		private TBarScroll( int pos ) {
			m_pos = pos;
		}
		@Override
		public void run() {
			// 終了
			m_run_tbar_scroll = null;
			// スクロール位置設定
			if( m_hsv_tbar != null ) {
				m_hsv_tbar.scrollTo( m_pos, 0 );
			}
			else {
				m_sv_tbar.scrollTo( 0, m_pos );
			}
		}
	}
	/**
	 * ListViewのスクロールオブジェクト
	 */
	private class SetSelectionRunnable implements Runnable {
		private final int m_idx;
		/**
		 * コンストラクタ
		 * @param idx インデックス
		 */
		private SetSelectionRunnable( int idx ) {
			m_idx = idx;
		}
		@Override
		public void run() {
			// Posted by setSelection so it runs after the adapter change has been laid out; an
			// index of -1, as from a failed indexOf, is passed on unchanged.
			m_lv.setSelection( m_idx );
		}
	}
	/**
	 * タイトルセッタースレッド
	 */
	private class SetTitleTask extends Thread {
		/**
		 * m_pos is also read by onSaveInstanceState while the task is pending, so a rotation
		 * before the title arrives still keeps the requested scroll.
		 */
		private final int m_pos;
		/** ハンドラー */
		private final Handler m_handler;
		/** キャンセルフラグ */
		private boolean m_is_cancel;
		/**
		 * コンストラクタ
		 * @param pos 位置
		 */
		private SetTitleTask( int pos ) {
			// スレッドを初期化
			super();
			// 場所登録
			m_pos = pos;
			// ハンドラーを切り替え
			m_handler = new Handler(
					Looper.getMainLooper(), new SetTitleHandler( pos ) );
			// キャンセルフラグ初期化
			m_is_cancel = false;
		}
		/**
		 * スレッド開始時の処理
		 */
		@Override
		public void run() {
			// データ取得
			DataMgr data = ((TotoApp)getApplication()).getData();
			// Runs off the main thread, so it only reads DataMgr and hands the built string to the
			// main looper; views are touched only in SetTitleHandler.
			FileContract file = data.getFile();
			// タイトル名前
			String name;
			if( file == null ) {
				name = "無題";
			}
			else {
				name = file.getDisplayPath();
			}
			if( data.isModify() ) {
				// For example, an unsaved new document with changes shows "無題 *", and an opened
				// file with changes shows its display path followed by " *".
				name += " *";
			}
			// メッセージ作成
			Message msg = m_handler.obtainMessage( 0 );
			// arg1 is 1 only for an existing writable file; SetTitleHandler enables the save
			// button from it, so with no file the button is disabled and Save As is the way to
			// choose one.
			msg.arg1 = (file != null && file.canWrite()) ? 1 : 0;
			msg.obj = name;
			// メッセージ送信
			if( !m_is_cancel ) {
				// The cancel check covers a cancel that happens before sending, and removeMessages
				// in cancel() covers one that happens after the message is queued.
				m_handler.sendMessage( msg );
			}
		}
		private void cancel() {
			m_is_cancel = true;
			m_handler.removeMessages( 0 );
		}
	}
	/**
	 * タイトル設定ハンドラー
	 */
	private class SetTitleHandler implements Handler.Callback {
		/** ファイル名のスクロール位置 */
		private final int m_pos;
		/**
		 * コンストラクタ
		 * @param pos 位置
		 */
		private SetTitleHandler( int pos ) {
			m_pos = pos;
		}
		/**
		 * Runs on the main thread; clearing m_title_task first makes onSaveInstanceState fall back
		 * to a pending file-name scroll or the live position, then text, scroll and save-button
		 * state are applied.
		 */
		@Override
		public boolean handleMessage( Message message ) {
			// タスク破棄
			m_title_task = null;
			// タイトル設定
			m_txt_fname.setText( (String)message.obj );
			// 位置指定がある場合はスクロール
			if( m_pos >= 0 ) {
				// Only a position of 0 or more is restored; the scroll is posted so it applies
				// after the new text has been measured, and kept in m_run_fname_scroll so it can
				// be saved or removed if the activity goes away first.
				m_run_fname_scroll = new FNameScroll( m_pos );
				m_sv_fname.post( m_run_fname_scroll );
			}
			// 書き込み可能な場合のみ保存可能
			m_btn_save.setEnabled( message.arg1 == 1 );
			return true;
		}
	}
	/**
	 * 読み込みスレッド
	 */
	private class OpenTask extends Thread {
		/** ファイル */
		private final FileContract m_file;
		/** 状態番号 */
		private final int m_no;
		/**
		 * コンストラクタ
		 * @param file ファイル
		 */
		private OpenTask( FileContract file ) {
			// スレッドを初期化
			super();
			// ファイル登録
			m_file = file;
			// 状態初期化
			DataMgr data = ((TotoApp)getApplication()).getData();
			// clear() hands out the state number for this operation; taking it in the constructor
			// makes getStateNo() valid before the thread starts, which callers need to show the
			// progress dialog.
			m_no = data.getStateOfProgress().clear();
		}
		/**
		 * 状態番号獲得
		 * @return 状態番号
		 */
		private int getStateNo() {
			return m_no;
		}
		/**
		 * スレッド開始時の処理
		 */
		@Override
		public void run() {
			DataMgr data 
					= ((TotoApp)getApplication()).getData();
			StateOfProgress stat = data.getStateOfProgress();
			try {
				// On ControlException the error text, display path followed by the exception
				// message, is stored under this state number and end() is not called; on success
				// end() is followed by a message with a null object, which DisplayHandler does not
				// read.
				data.load( m_file, m_no );
			}
			catch( ControlException err ) {
				stat.setError(
						m_no,
						m_file.getDisplayPath() + err.getMessage() );
				return;
			}
			stat.end( m_no );
			stat.setMessage( m_no, 0, 0, null );
		}
	}
	/**
	 * 保存スレッド
	 */
	private class SaveTask extends Thread {
		/** ファイル */
		private final FileContract m_file;
		/** 保存後のモード */
		private final SaveAfterMode m_mode;
		/** 状態番号 */
		private final int m_no;
		/**
		 * コンストラクタ
		 * @param file ファイル
		 * @param mode モード
		 */
		private SaveTask( FileContract file, SaveAfterMode mode ) {
			// スレッドを初期化
			super();
			// ファイル登録
			m_file = file;
			// モード登録
			m_mode = mode;
			// 状態初期化
			DataMgr data = ((TotoApp)getApplication()).getData();
			m_no = data.getStateOfProgress().clear();
		}
		/**
		 * 状態番号獲得
		 * @return 状態番号
		 */
		private int getStateNo() {
			return m_no;
		}
		/**
		 * スレッド開始時の処理
		 */
		@Override
		public void run() {
			DataMgr data
					= ((TotoApp)getApplication()).getData();
			StateOfProgress stat = data.getStateOfProgress();
			try {
				// Same reporting as OpenTask, except that the success message carries the
				// SaveAfterMode, which SavedHandler reads from message.obj.
				data.save( m_file );
			}
			catch( ControlException err ) {
				stat.setError(
						m_no,
						m_file.getDisplayPath() + err.getMessage() );
				return;
			}
			stat.end( m_no );
			stat.setMessage( m_no, 0, 0, m_mode );
		}
	}
	/**
	 * 保存後の処理モード
	 */
	private static enum SaveAfterMode {
		/** 何もしない */
		NONE_AFTER_SAVE,
		/** 新規作成 */
		NEW_AFTER_SAVE,
		/** 開く */
		OPEN_AFTER_SAVE,
		/** 終了 */
		FINISH_AFTER_SAVE;
	}
	/**
	 * 操作分岐
	 */
	private static enum MenuMean {
		/** toto追加 */
		ADD_TOTO,
		/** mini toto A追加 */
		ADD_MINI_TOTO_A,
		/** mini toto B追加 */
		ADD_MINI_TOTO_B,
		/** toto5追加 */
		ADD_TOTO5,
		/** toto goal追加 */
		ADD_TOTO_GOAL,
		/** toto goal3追加 */
		ADD_TOTO_GOAL3,
		/** toto goal2追加 */
		ADD_TOTO_GOAL2,
		/** BIG追加 */
		ADD_BIG,
		/** BIG1000追加 */
		ADD_BIG1000,
		/** mini BIG追加 */
		ADD_MINI_BIG,
		/** 100円BIG追加 */
		ADD_100_BIG,
		/** 一口購入 */
		BUY_SINGLE,
		/** マルチ購入 */
		BUY_MULTI,
		/** 購入確認 */
		BUY_CHECK,
		/** 結果入力 */
		INP_RESULT;
	}
	/**
	 * 一時停止対応の結果ハンドラー
	 */
	private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
		/**
		 * 表示中の結果通達
		 */
		@Override
		protected void pauseOnActivityResult(
				int request_code, int result_code, Intent data ) {
			// 直ちにダイアログフラグをクリア
			m_is_dlg_opening = false;
			// 成功以外は何もしない
			if( result_code != Activity.RESULT_OK ) {
				// Canceled or failed child activities change nothing, and the flag has already
				// been cleared so the screen responds again.
				return;
			}
			// 基準となるデータを取得
			DataMgr data_mgr = ((TotoApp)getApplication()).getData();
			switch( request_code ) {
			// 通常toto
			case REQUEST_ADD_TOTO:
			case REQUEST_ADD_MINI_TOTO_A:
			case REQUEST_ADD_MINI_TOTO_B:
			case REQUEST_ADD_TOTO5:
			case REQUEST_ADD_BIG:
			case REQUEST_ADD_BIG1000:
			case REQUEST_ADD_MINI_BIG:
			case REQUEST_ADD_100_BIG:
				// New entries always go at the end of the list, at an index equal to the current
				// size, and that one index is used for DataMgr, the adapter and the selection.
				TotoData t_data = null;
				// データ取得
					// 名称
				String name = data.getStringExtra(
						getString( R.string.InputNameIntentExtraRound) );
					// 組み合わせリスト
				NameList t_list = (NameList)DeprecationClass.getSerializable(
						data, getString( R.string.InputNameIntentExtraList ) );
					// データのインデックス
				int t_idx = data_mgr.getData().size();
				// データ挿入
				switch( request_code ) {
				// Grade counts: toto and BIG take the value returned by the input screen,
				// defaulting to 1; mini toto A, mini toto B and toto5 use 1, BIG1000 uses 4, and
				// mini BIG and the 100-yen BIG use 3.
				case REQUEST_ADD_TOTO:
					// 等級
					int grade = data.getIntExtra(
							getString( R.string.InputNameIntentExtraGrade ),
							1 );
					t_data = data_mgr.addTotoData(
							t_idx, name, Toto.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(), grade );
					break;
				case REQUEST_ADD_MINI_TOTO_A:
					t_data = data_mgr.addTotoData(
							t_idx, name, MiniTotoA.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							1 );
					break;
				case REQUEST_ADD_MINI_TOTO_B:
					t_data = data_mgr.addTotoData(
							t_idx, name, MiniTotoB.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							1 );
					break;
				case REQUEST_ADD_TOTO5:
					t_data = data_mgr.addTotoData(
							t_idx, name, Toto5.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							1 );
					break;
				case REQUEST_ADD_BIG:
					// 等級
					int big_grade = data.getIntExtra(
							getString( R.string.InputNameIntentExtraGrade ),
							1 );
					t_data = data_mgr.addTotoData(
							t_idx, name, TotoBig.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							big_grade );
					break;
				case REQUEST_ADD_BIG1000:
					t_data = data_mgr.addTotoData(
							t_idx, name, TotoBig1000.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							4 );
					break;
				case REQUEST_ADD_MINI_BIG:
					t_data = data_mgr.addTotoData(
							t_idx, name, TotoMiniBig.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							3 );
					break;
				case REQUEST_ADD_100_BIG:
					t_data = data_mgr.addTotoData(
							t_idx, name, Toto100Big.KIND,
							t_list.getHomeTeam(), t_list.getAwayTeam(),
							3 );
					break;
				default:
					break;
				}
				// リストに追加
				m_adapter.insert( t_data, t_idx );
				// リスト選択
				setSelection( t_idx );
				// タイトル更新
				setTitleName( -1 );
				break;
			// toto goal
			case REQUEST_ADD_TOTO_GOAL:
			case REQUEST_ADD_TOTO_GOAL3:
			case REQUEST_ADD_TOTO_GOAL2:
				// Goal kinds use the same append-at-end scheme; totoGOAL and totoGOAL3 are created
				// with 2 grades and totoGOAL2 with 1.
				TotoGoalData g_data = null;
				// データ取得
					// 名称
				String g_name = data.getStringExtra(
						getString( R.string.InputNameGoalIntentExtraRound) );
					// 組み合わせリスト
				NameGoalList g_list
						= (NameGoalList)DeprecationClass.getSerializable(
								data, getString(
										R.string.InputNameGoalIntentExtraList ) );
					// データのインデックス
				int g_idx = data_mgr.getData().size();
				// 挿入
				switch( request_code ) {
				case REQUEST_ADD_TOTO_GOAL:
					g_data = data_mgr.addGoalData(
							g_idx, g_name, TotoGoal.KIND,
							g_list.getTeam(), 2 );
					break;
				case REQUEST_ADD_TOTO_GOAL3:
					g_data = data_mgr.addGoalData(
							g_idx, g_name, TotoGoal3.KIND,
							g_list.getTeam(), 2 );
					break;
				case REQUEST_ADD_TOTO_GOAL2:
					g_data = data_mgr.addGoalData(
							g_idx, g_name, TotoGoal2.KIND,
							g_list.getTeam(), 1 );
					break;
				default:
					break;
				}
				// リストに追加
				m_adapter.insert( g_data, g_idx );
				// リスト選択
				setSelection( g_idx );
				// タイトル更新
				setTitleName( -1 );
				break;
			// toto 一口購入
			case REQUEST_BUY_SINGLE:
				// ベースデータ
				int s_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				// The index sent with startBuySingleActivity comes back in the result; the entry
				// there is cast to TotoBattleData, so the index has to point at a non-goal entry.
				BuySingleList list
						= (BuySingleList)DeprecationClass.getSerializable(
								data, getString(
										R.string.BuySingleIntentExtraList ) );
				TotoBattleData t_battle
					= (TotoBattleData)data_mgr.getData().get( s_idx );
				t_battle.addSingleSheet( list.getBuyResult() );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// toto goal 一口購入
			case REQUEST_BUY_SINGLE_GOAL:
				// ベースデータ
				int sg_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				// Goal variant: the entry at the returned index is cast to TotoGoalData before the
				// sheet is added.
				BuySingleGoalList sg_list
						= (BuySingleGoalList)DeprecationClass.getSerializable(
								data, getString(
										R.string.BuySingleGoalIntentExtraList ) );
				TotoGoalData g_battle
					= (TotoGoalData)data_mgr.getData().get( sg_idx );
				g_battle.addSingleSheet( sg_list.getBuyResult() );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// toto マルチ購入
			case REQUEST_BUY_MULTI:
				// ベースデータ
				int multi_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				BuyMultiList multi_list
						= (BuyMultiList)DeprecationClass.getSerializable(
								data, getString(
										R.string.BuyMultiIntentExtraList ) );
				TotoBattleData multi_battle
					= (TotoBattleData)data_mgr.getData().get( multi_idx );
				ArrayList<TotoMultiRec> multi_result
					= new ArrayList<TotoMultiRec>();
				// One TotoMultiRec per match, each with three flags for home win, draw and away
				// win; the match count comes from the entry, not from the returned list.
				for( int match_no = 0; match_no < multi_battle.getMatchNum();
						++match_no ) {
					boolean home_win = multi_list.hasBuyHomeWin( match_no );
					boolean draw = multi_list.hasBuyDraw( match_no );
					boolean away_win = multi_list.hasBuyAwayWin( match_no );
					multi_result.add(
							new TotoMultiRec( home_win, draw, away_win ) );
				}
				multi_battle.addMultiSheet( multi_result );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// toto goal マルチ購入
			case REQUEST_BUY_MULTI_GOAL:
				// ベースデータ
				int gm_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				BuyMultiGoalList gm_list
						= (BuyMultiGoalList)DeprecationClass.getSerializable(
								data, getString(
										R.string.BuyMultiGoalIntentExtraList ) );
				TotoGoalData gm_battle
					= (TotoGoalData)data_mgr.getData().get( gm_idx );
				ArrayList<TotoGoalMultiRec> gm_result
					= new ArrayList<TotoGoalMultiRec>();
				// One TotoGoalMultiRec per team, built from the four answers hasBuy0 to hasBuy3;
				// the team count comes from the entry.
				for( int team_no = 0; team_no < gm_battle.getTeamNum();
						++team_no ) {
					boolean buy_0 = gm_list.hasBuy0( team_no );
					boolean buy_1 = gm_list.hasBuy1( team_no );
					boolean buy_2 = gm_list.hasBuy2( team_no );
					boolean buy_3 = gm_list.hasBuy3( team_no );
					gm_result.add(
							new TotoGoalMultiRec( buy_0, buy_1, buy_2, buy_3 ) );
				}
				gm_battle.addMultiSheet( gm_result );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// toto 購入確認
			case REQUEST_CHECK:
			// toto goal 購入確認
			case REQUEST_CHECK_GOAL:
				// リストとタイトルの更新 (the whole entry may have been deleted, so the list is read anew)
				m_adapter.clear();
				m_adapter.addAll( data_mgr.getData() );
				setTitleName( -1 );
				break;
			// toto 結果入力
			case REQUEST_INPUT_RESULT:
				// ベースデータ
				int r_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				ResultInfo info = (ResultInfo)DeprecationClass.getSerializable(
						data, getString( R.string.InputResultIntentExtraInfo ) );
				TotoBattleData r_battle
					= (TotoBattleData)data_mgr.getData().get( r_idx );
				ArrayList<TotoResultKind> r_result
					= new ArrayList<TotoResultKind>();
				for( int match_no = 0; match_no < r_battle.getMatchNum();
						++match_no ) {
					r_result.add( info.getResult( match_no ) );
				}
				KinFlagKind flag = info.getKinFlag();
				ArrayList<Integer> r_money = new ArrayList<Integer>();
				// Prize amounts are collected only when the flag is DECISION, one per index up to
				// getKinNum(); for any other flag an empty list goes to setResult. For example,
				// with three grades the list holds three amounts in index order.
				if( flag == KinFlagKind.DECISION ) {
					for( int kin_no = 0; kin_no < r_battle.getKinNum();
							++kin_no ) {
						r_money.add( info.getKin( kin_no ) );
					}
				}
				r_battle.setResult( r_result, flag, r_money );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// toto goal 結果入力
			case REQUEST_INPUT_RESULT_GOAL:
				// ベースデータ
				int rg_idx = data.getIntExtra(
						getString( R.string.IntentExtraDataIdx ), 0 );
				ResultGoalInfo g_info
						= (ResultGoalInfo)DeprecationClass.getSerializable(
								data, getString(
										R.string.InputResultGoalIntentExtraInfo ) );
				TotoGoalData rg_battle
					= (TotoGoalData)data_mgr.getData().get( rg_idx );
				ArrayList<TotoGoalResultKind> rg_result
					= new ArrayList<TotoGoalResultKind>();
				for( int team_no = 0; team_no < rg_battle.getTeamNum();
						++team_no ) {
					rg_result.add( g_info.getResult( team_no ) );
				}
				KinFlagKind rg_flag = g_info.getKinFlag();
				ArrayList<Integer> rg_money = new ArrayList<Integer>();
				// Same rule for goal entries: amounts only when DECISION, otherwise an empty list.
				if( rg_flag == KinFlagKind.DECISION ) {
					for( int kin_no = 0; kin_no < rg_battle.getKinNum();
							++kin_no ) {
						rg_money.add( g_info.getKin( kin_no ) );
					}
				}
				rg_battle.setResult( rg_result, rg_flag, rg_money );
				// リストとタイトルの更新
				m_adapter.notifyDataSetChanged();
				setTitleName( -1 );
				break;
			// ダウンロード結果入力
			case REQUEST_DOWNLOAD:
				// ダイアログフラグを立てる(この後の処理が終わるまでまたせるため)。
				m_is_dlg_opening = true;
				// ダウンロードしたデータ取得
				DlFinalData dl_data = (DlFinalData)DeprecationClass.getSerializable(
						data, getString( R.string.DlIntentFinalData ) );
				// 未確定でない場合
				if( dl_data.getMoneyFlag() != KinFlagKind.UNSETTLED ) {
					// 設置場所の設定
					DlSetPlaceDlgFragment.show(
							getSupportFragmentManager(), dl_data );
					// The flag set above stays set; DlSetPlaceDlgFragment clears it on dismissal
					// or keeps it for the check activity.
					break;
				}
				// 未確定の場合はそのまま確認活動へ
				checkDownload( dl_data, -1 );
				// Data whose prizes are still unsettled skips placement and goes to the check
				// screen as a new entry, signalled by -1.
				break;
			// ダウンロード確認toto
			case REQUEST_DL_CHK_TOTO:
				DlFinalTotoData final_data = (DlFinalTotoData)
						DeprecationClass.getSerializable(
								data, getString( R.string.DlChkTotoIntentData ) );
				int old_id = data.getIntExtra(
						getString( R.string.DlChkTotoIntentOldId ), -1 );
				TotoBattleData battle = null;
				if( old_id != -1 ) {
					// An id other than -1 selects the existing entry chosen in the placement
					// dialog; it is fetched by id, not by list index.
					battle = (TotoBattleData)data_mgr.getData( old_id );
				}
				// 等級数の決定
				int grade;
				byte kind = final_data.getKind();
				// With final prizes the grade count is the number of amounts, so 5 amounts give 5
				// grades; otherwise a default per kind applies: 1 for mini toto A, mini toto B and
				// toto5, 6 for BIG, 4 for BIG1000, 5 for the 100-yen BIG, and 3 for any other
				// kind.
				if( final_data.getMoneyFlag() == KinFlagKind.DECISION ) {
					grade = final_data.getMoney().size();
				}
				else {
					switch( kind ) {
					case MiniTotoA.KIND:
					case MiniTotoB.KIND:
					case Toto5.KIND:
						grade = 1;
						break;
					case TotoBig.KIND:
						grade = 6;
						break;
					case TotoBig1000.KIND:
						grade = 4;
						break;
					case Toto100Big.KIND:
						grade = 5;
						break;
					default:
						grade = 3;
						break;
					}
				}
				// Without an existing entry a new one is appended at the end and filled with the
				// downloaded result; otherwise the existing entry gets the new grade count and
				// result in place.
				if( battle == null ) {
					int idx = data_mgr.getData().size();
					battle = data_mgr.addTotoData(
							idx, final_data.getRound(), kind,
							final_data.getHomeTeam(), final_data.getAwayTeam(),
							grade );
					battle.setResult( final_data.getResult(),
							final_data.getMoneyFlag(), final_data.getMoney() );
					// リストに追加
					m_adapter.insert( battle, idx );
					// リスト選択
					setSelection( idx );
				}
				else {
					battle.setGrade( grade );
					battle.setResult( final_data.getResult(),
							final_data.getMoneyFlag(), final_data.getMoney() );
					// リスト更新
					m_adapter.notifyDataSetChanged();
					// ArrayList.indexOf calls equals on its argument, so CheckTotoData.equals
					// finds the entry with the same id; the position is looked up by id because
					// ids and list positions are separate values.
					setSelection( data_mgr.getData().indexOf(
							new CheckTotoData( battle.getId() ) ) );
				}
				setTitleName( -1 );
				break;
			// ダウンロード確認toto goal
			case REQUEST_DL_CHK_GOAL:
				DlFinalGoalData f_goal_data = (DlFinalGoalData)
						DeprecationClass.getSerializable(
								data, getString( R.string.DlChkGoalIntentData ) );
				int old_goal_id = data.getIntExtra(
						getString( R.string.DlChkGoalIntentOldId ), -1 );
				TotoGoalData goal_battle = null;
				if( old_goal_id != -1 ) {
					goal_battle
						= (TotoGoalData)data_mgr.getData( old_goal_id );
				}
				// 等級数の決定
				int g_grade;
				byte g_kind = f_goal_data.getKind();
				if( f_goal_data.getMoneyFlag() == KinFlagKind.DECISION ) {
					g_grade = f_goal_data.getMoney().size();
				}
				else {
					// Goal defaults: 2 for totoGOAL and totoGOAL3, 1 for totoGOAL2, 3 for any
					// other kind.
					switch( g_kind ) {
					case TotoGoal.KIND:
						g_grade = 2;
						break;
					case TotoGoal3.KIND:
						g_grade = 2;
						break;
					case TotoGoal2.KIND:
						g_grade = 1;
						break;
					default:
						g_grade = 3;
						break;
					}
				}
				if( goal_battle == null ) {
					int goal_idx = data_mgr.getData().size();
					TotoGoalData goal_data = data_mgr.addGoalData(
							goal_idx, f_goal_data.getRound(), g_kind,
							f_goal_data.getTeam(), g_grade );
					goal_data.setResult( f_goal_data.getResult(),
							f_goal_data.getMoneyFlag(), f_goal_data.getMoney() );
					// リストに追加
					m_adapter.insert( goal_data, goal_idx );
					// リスト選択
					setSelection( goal_idx );
				}
				else {
					// Unlike the toto case, an existing goal entry keeps its grade count; only its
					// result is replaced.
					goal_battle.setResult( f_goal_data.getResult(),
							f_goal_data.getMoneyFlag(), f_goal_data.getMoney() );
					// リスト更新
					m_adapter.notifyDataSetChanged();
					setSelection( data_mgr.getData().indexOf(
							new CheckTotoData( goal_battle.getId() ) ) );
				}
				setTitleName( -1 );
				break;
			// 読み込み時のファイル選択
			case REQUEST_SEL_FILE:
				// The chosen URI becomes a FileContract for OpenTask; the loading dialog then
				// watches the task, and DisplayHandler replaces the list on success.
				Uri open_uri = DeprecationClass.getUri(
						data, getString( R.string.SelFileIntentFile ) );
				FileContract open_file
					= FileContract.getInstance( TotoActivity.this, open_uri );
				OpenTask read_task = new OpenTask( open_file );
				read_task.start();
				LoadProgressDlgFragment.show(
						getSupportFragmentManager(),
						read_task.getStateNo() );
				break;
			// 保存してから実行したい処理なし
			case REQUEST_SEL_SAVE_FILE_THEN_NONE:
				// The four save cases differ only in the follow-up mode, decoded from the request
				// code chosen in saveAs.
				Uri save_uri1 = DeprecationClass.getUri(
						data, getString( R.string.SelFileIntentFile ) );
				FileContract save_file1
					= FileContract.getInstance( TotoActivity.this, save_uri1 );
				save( save_file1, SaveAfterMode.NONE_AFTER_SAVE );
				break;
			// 保存してから新規作成
			case REQUEST_SEL_SAVE_FILE_THEN_NEW:
				Uri save_uri2 = DeprecationClass.getUri(
						data, getString( R.string.SelFileIntentFile ) );
				FileContract save_file2
					= FileContract.getInstance( TotoActivity.this, save_uri2 );
				save( save_file2, SaveAfterMode.NEW_AFTER_SAVE );
				break;
			// 保存してから読み込み
			case REQUEST_SEL_SAVE_FILE_THEN_OPEN:
				Uri save_uri3 = DeprecationClass.getUri(
						data, getString( R.string.SelFileIntentFile ) );
				FileContract save_file3
					= FileContract.getInstance( TotoActivity.this, save_uri3 );
				save( save_file3, SaveAfterMode.OPEN_AFTER_SAVE );
				break;
			// 保存してから終了
			case REQUEST_SEL_SAVE_FILE_THEN_FINISH:
				Uri save_uri4 = DeprecationClass.getUri(
						data, getString( R.string.SelFileIntentFile ) );
				FileContract save_file4
					= FileContract.getInstance( TotoActivity.this, save_uri4 );
				save( save_file4, SaveAfterMode.FINISH_AFTER_SAVE );
				break;
			default:
				break;
			}
			// 合計金額、収支の更新
			switch( request_code ) {
				case REQUEST_BUY_SINGLE:
				case REQUEST_BUY_SINGLE_GOAL:
				case REQUEST_BUY_MULTI:
				case REQUEST_BUY_MULTI_GOAL:
				case REQUEST_CHECK:
				case REQUEST_CHECK_GOAL:
				case REQUEST_INPUT_RESULT:
				case REQUEST_INPUT_RESULT_GOAL:
				case REQUEST_DL_CHK_TOTO:
				case REQUEST_DL_CHK_GOAL:
					SumMoneyData sum_data = data_mgr.getSumMoneyData();
					int buy = sum_data.getBuyMoney();
					int win = sum_data.getWinningMoney();
					m_txt_total_buy_money.setText(
							String.format( Locale.JAPAN, "%,d", buy ) );
					m_txt_total_winning_money.setText(
							String.format( Locale.JAPAN, "%,d", win ) );
					m_txt_io.setText(
							String.format( Locale.JAPAN, "%,d", win-buy ) );
			}
		}
		/**
		 * 表示中のパーミッション取得
		 */
		@Override
		protected void pauseOnRequestPermissionsResult( int request_code,
				String[] perms, int[] grant_results ) {
			// 結果があることが条件
			if( grant_results.length > 0 ) {
				// 記録された値を変数に格納
				DataMgr data = ((TotoApp)getApplication()).getData();
				// インテントを取得
				Intent intent = getIntent();
				// アクションに応じた処理分岐
				String action = intent.getAction();
				if( action == null ) {
					// アクションが指定されていないため終了
					finish();
				}
				else if( Intent.ACTION_MAIN.equals( action ) ) {
					// アプリをそのまま開いてきたために初期化
					// 一時データクリア
					data.clearTmp();
					// 起動前ファイルの確認
					FileContract file = data.getFile();
					data.init();
					if( file != null ) {
						// 起動前ファイルから復帰する
						// 立ち上げ
						OpenTask read_task = new OpenTask( file );
						read_task.start();
						// ダイアログ表示
						LoadProgressDlgFragment.show(
								getSupportFragmentManager(),
								read_task.getStateNo() );
					}
					else {
						// 起動前ファイルから復帰しない
						// リスト設定
						ArrayList<TotoData> toto_data = data.getData();
						m_adapter = new TotoListAdapter( TotoActivity.this, toto_data );
						m_lv.setAdapter( m_adapter );
						m_lv.setDragListener(
								m_adapter.createDragListener(
										TotoActivity.this, data ) );
						// 金額
						SumMoneyData sum_data = data.getSumMoneyData();
						int buy = sum_data.getBuyMoney();
						int win = sum_data.getWinningMoney();
						m_txt_total_buy_money.setText(
								String.format( Locale.JAPAN, "%,d", buy ) );
						m_txt_total_winning_money.setText(
								String.format( Locale.JAPAN, "%,d", win ) );
						m_txt_io.setText(
								String.format( Locale.JAPAN, "%,d", win-buy ) );
						// タイトル設定
						setTitleName( -1 );
					}
				}
				else {
					// ビューのファイルから開く
					// 立ち上げ
					OpenTask read_task = new OpenTask(
							FileContract.getInstance( TotoActivity.this,
									intent.getData() ) );
					read_task.start();
					// ダイアログ表示
					LoadProgressDlgFragment.show(
							getSupportFragmentManager(), read_task.getStateNo() );
				}
			}
		}
	}
	/**
	 * 読込完了ハンドラー
	 */
	private class DisplayHandler implements Handler.Callback {
		/**
		 * After a successful load the adapter is replaced with DataMgr's new list and the last
		 * entry is selected; for an empty list that index is -1.
		 */
		@Override
		public boolean handleMessage( Message message ) {
			// タスク破棄
			m_progress_task = null;
			// データを取得
			DataMgr data = ((TotoApp)getApplication()).getData();
			ArrayList<TotoData> toto_data = data.getData();
			// リスト設定
			m_adapter = new TotoListAdapter( TotoActivity.this, toto_data );
			m_lv.setAdapter( m_adapter );
			m_lv.setDragListener(
					m_adapter.createDragListener( TotoActivity.this, data ) );
			// リスト選択
			m_lv.setSelection( toto_data.size()-1 );
			// 金額
			SumMoneyData sum_data = data.getSumMoneyData();
			int buy = sum_data.getBuyMoney();
			int win = sum_data.getWinningMoney();
			m_txt_total_buy_money.setText(
					String.format( Locale.JAPAN, "%,d", buy ) );
			m_txt_total_winning_money.setText(
					String.format( Locale.JAPAN, "%,d", win ) );
			m_txt_io.setText(
					String.format( Locale.JAPAN, "%,d", win-buy ) );
			// タイトル設定
			setTitleName( -1 );
			return true;
		}
	}
	/**
	 * 読込エラー処理
	 */
	private class OpenErrRunnable implements Runnable {
		/** 状態番号 */
		private final int m_no;
		/**
		 * コンストラクタ
		 * @param no 状態番号
		 */
		private OpenErrRunnable( int no ) {
			m_no = no;
		}
		@Override
		public void run() {
			// タスク破棄
			m_progress_task = null;
			// A failed load at start leaves no list yet, so the screen starts empty as after New.
			if( m_adapter == null ) {
				init();
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			DataMgr data = ((TotoApp)getApplication()).getData();
			StateOfProgress st = data.getStateOfProgress();
			// The message is read by state number from StateOfProgress, where OpenTask stored the
			// path and exception text; the flag stays set until the message dialog is closed.
			ShowMsgDlgFragment.show(
					getSupportFragmentManager(), "エラー", st.getErrorMessage( m_no ) );
		}
	}
	/**
	 * 保存完了ハンドラー
	 */
	private class SavedHandler implements Handler.Callback {
		/**
		 * Runs on the main looper after a successful save; the title is refreshed from DataMgr's
		 * file and modified state, then the follow-up carried in message.obj runs.
		 */
		@Override
		public boolean handleMessage( Message message ) {
			// タスク破棄
			m_progress_task = null;
			// タイトル設定
			setTitleName( -1 );
			// それぞれ保存後の状態に移行
			execAfterSave( (SaveAfterMode)message.obj );
			return true;
		}
	}
	/**
	 * 保存エラー処理
	 */
	private class SaveErrRunnable implements Runnable {
		/** 状態番号 */
		private final int m_no;
		/** モード */
		private final SaveAfterMode m_mode;
		/** ファイル */
		private final FileContract m_file;
		/**
		 * コンストラクタ
		 * @param no 状態番号
		 * @param mode モード
		 * @param file ファイル
		 */
		private SaveErrRunnable( int no, SaveAfterMode mode,
				FileContract file ) {
			m_no = no;
			m_mode = mode;
			m_file = file;
		}
		@Override
		public void run() {
			// タスク破棄
			m_progress_task = null;
			DataMgr data = ((TotoApp)getApplication()).getData();
			StateOfProgress st = data.getStateOfProgress();
			// ダイアログ表示
			m_is_dlg_opening = true;
			// The retry dialog gets the mode and file so its Retry button can call save(file,
			// mode) again and its Cancel can still run the follow-up.
			ShowSaveMsgDlgFragment.show(
					getSupportFragmentManager(), "エラー", st.getErrorMessage( m_no ),
					m_mode, m_file );
		}
	}
	/**
	 * 確定データ確認visitor
	 */
	private class DlCheckVisitor implements DlFinalVisitor {
		/** 基準ID */
		private final int m_id;
		/**
		 * コンストラクタ
		 * @param id 基準ID
		 */
		DlCheckVisitor( int id ) {
			// The id goes into the intent and comes back in the result as the old id, where -1
			// means a new entry.
			m_id = id;
		}
		/**
		 * toto
		 * @param data データ
		 */
		@Override
		public void visit( DlFinalTotoData data ) {
			Intent intent = new Intent( TotoActivity.this,
					DlCheckTotoActivity.class );
			intent.putExtra( getString( R.string.DlChkTotoIntentData ), data );
			intent.putExtra( getString( R.string.DlChkTotoIntentOldId ), m_id );
			startActivityForResult( intent, REQUEST_DL_CHK_TOTO );
		}
		/**
		 * toto goal
		 * @param data データ
		 */
		@Override
		public void visit( DlFinalGoalData data ) {
			Intent intent = new Intent( TotoActivity.this,
					DlCheckGoalActivity.class );
			intent.putExtra( getString( R.string.DlChkGoalIntentData ), data );
			intent.putExtra( getString( R.string.DlChkGoalIntentOldId ), m_id );
			startActivityForResult( intent, REQUEST_DL_CHK_GOAL );
		}
	}
	/**
	 * アクションボタン: 新規作成
	 */
	private class OnBtnNew implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			DataMgr data = ((TotoApp)getApplication()).getData();
			// With unsaved changes the user is asked first and the flag stays set for that dialog;
			// otherwise init() resets at once and the flag is never set.
			if( data.isModify() ) {
				// ダイアログ表示
				m_is_dlg_opening = true;
				SaveCheckDlgFragment.show(
						getSupportFragmentManager(),
						SaveAfterMode.NEW_AFTER_SAVE );
			}
			else {
				// 変更がなければそのまま初期化
				init();
			}
		}
	}
	/**
	 * アクションボタン: 読込
	 */
	private class OnBtnOpen implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			// ダイアログ表示中
			m_is_dlg_opening = true;
			DataMgr data = ((TotoApp)getApplication()).getData();
			// The flag is set for both branches: either the save question appears, or the file
			// chooser starts and its result clears the flag in pauseOnActivityResult.
			if( data.isModify() ) {
				SaveCheckDlgFragment.show(
						getSupportFragmentManager(),
						SaveAfterMode.OPEN_AFTER_SAVE );
			}
			else {
				// ファイル選択ダイアログを開く
				Intent intent = new Intent( TotoActivity.this, SelFileDlg.class );
				intent.putExtra( getString( R.string.SelFileIntentMode ),
						SelFileDlg.FMODE.LOAD );
				FileContract file = data.getFile();
				if( file == null ) {
					intent.putExtra( getString( R.string.SelFileIntentFile ),
							(Uri)null );
				}
				else {
					intent.putExtra( getString( R.string.SelFileIntentFile ),
							file.getUri() );
				}
				SelFileDlg.FilterList filter
						= new SelFileDlg.FilterList();
				filter.addFilter(
						new SelFileDlg.Filter( "ｔｏｔｏ管理ファイル", "tto" ) );
				filter.addFilter(
						new SelFileDlg.Filter( "全てのファイル", "*" ) );
				intent.putExtra(
						getString( R.string.SelFileIntentFilter ), filter );
				intent.putExtra(
						getString( R.string.SelFileIntentFilterIndex ), 0 );
				startActivityForResult( intent, REQUEST_SEL_FILE );
			}
		}
	}
	/**
	 * The flag is not checked here; save() either writes the current file directly or goes through
	 * saveAs(), which checks it.
	 */
	private class OnBtnSave implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// 保存すること以外考えない
			save( SaveAfterMode.NONE_AFTER_SAVE );
		}
	}
	/**
	 * saveAs() checks the dialog flag itself, so this listener does not.
	 */
	private class OnBtnSaveAs implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// 保存すること以外考えない
			saveAs( SaveAfterMode.NONE_AFTER_SAVE );
		}
	}
	/**
	 * アクションボタン: 入力
	 */
	private class OnBtnInput implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			// Cleared by the menu's cancel paths, or by the result of the input screen the menu
			// starts.
			AddMenuDlgFragment.show( getSupportFragmentManager() );
		}
	}
	/**
	 * アクションボタン: ダウンロード
	 */
	private class OnBtnDownload implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			// 引数を設定
			Intent intent = new Intent(
					TotoActivity.this,
					DownloadActivity.class );
			// The flag stays set until the download result arrives; a successful result then keeps
			// it set for the placement or check flow.
			startActivityForResult( intent, REQUEST_DOWNLOAD );
		}
	}
	/**
	 * アクションボタン: バージョン情報表示
	 */
	private class OnBtnVersion implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			VersionDlgFragment.show( getSupportFragmentManager() );
		}
	}
	/**
	 * アクションボタン: 終了
	 */
	private class OnBtnEnd implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				return;
			}
			DataMgr data = ((TotoApp)getApplication()).getData();
			if( data.isModify() ) {
				// ダイアログ表示
				m_is_dlg_opening = true;
				SaveCheckDlgFragment.show(
						getSupportFragmentManager(),
						SaveAfterMode.FINISH_AFTER_SAVE );
			}
			else {
				// Nothing to save, so the activity finishes without confirmation, unlike the back
				// key, which always asks.
				finish();
			}
		}
	}
	/**
	 * リスト: アイテムクリック
	 */
	private class OnLv implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick( AdapterView<?> adapter_view,
				View view, int position, long id ) {
			// ダイアログ表示中は無視
			if( m_is_dlg_opening ) {
				// The tapped position is passed to EditMenuDlgFragment, which indexes DataMgr's
				// list with it.
				return;
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			// 編集メニュー表示
			EditMenuDlgFragment.show( getSupportFragmentManager(), position );
		}
	}
	/**
	 * 比較用のtoto情報
	 */
	private static class CheckTotoData {
		/** ID */
		private final int m_id;
		/**
		 * コンストラクタ
		 * @param id ID
		 */
		private CheckTotoData( int id ) {
			m_id = id;
		}
		/**
		 * 比較
		 */
		@Override
		public boolean equals( Object object ) {
			// Used only as an indexOf argument: it equals any TotoData whose getId() matches, and
			// nothing else.
			return object instanceof TotoData
					&& ((TotoData)object).getId() == m_id;
		}
	}
}
