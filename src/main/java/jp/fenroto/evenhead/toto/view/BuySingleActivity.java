/*
 * Shows one row per match of a stored toto entry, lets the user pick home win, draw or away win
 * for each, and returns the picks to the calling screen. onCreate looks up the entry by the index
 * passed in the intent and builds the rows, giving every radio button a fixed ID. When an existing
 * sheet is being edited, it also pre-checks that sheet's picks. OK packs one TotoResultKind per
 * match into a BuySingleList with the entry and sheet indices and returns RESULT_OK. Cancel, back
 * and the dialog confirmation finish with the RESULT_CANCELED set in onCreate. The click, dialog
 * and edit flags are shared by the handlers and carried across recreation together with the scroll
 * position.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoResultKind;
import jp.fenroto.evenhead.toto.data.TotoSheet;

//! 単式購入画面
public class BuySingleActivity
	extends FragmentActivity
	implements CancelCheckDlgFragment.CloseCancelDialog
{
	/**
	 * Leaves without setting a result, so the caller gets the RESULT_CANCELED set in onCreate; the
	 * shared m_is_clicked flag makes a second tap on either button do nothing.
	 */
	private class OnCancel implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if ( m_is_clicked )
			{
				return;
			}
			
			m_is_clicked = true;
			
			finish();
		}
	}
	
	/**
	 * Collects the picks and returns them; m_is_clicked blocks repeated taps, and also blocks
	 * Cancel once OK has run.
	 */
	private class OnOk implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if ( m_is_clicked )
			{
				return;
			}
			
			m_is_clicked = true;
			
			Intent intent = new Intent();
			
			// m_sheet_idx stays 0 for a new purchase, because onCreate reads it from the intent
			// only when editing.
			intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx);
			intent.putExtra(getString(R.string.IntentExtraSheetIdx), m_sheet_idx);
			
			BuySingleList list = new BuySingleList();
			TotoResultKind kind;
			
			// The list holds one entry per match in row order, so entry i is the pick for match i.
			for ( int i = 0; i < m_data.getMatchNum(); i ++ )
			{
				// A row with no button checked is stored as HOME_WIN.
				kind = TotoResultKind.HOME_WIN;
				
				if ( m_opt_home_win.get(i).isChecked() )
				{
					kind = TotoResultKind.HOME_WIN;
				}
				else if ( m_opt_draw.get(i).isChecked() )
				{
					kind = TotoResultKind.DRAW;
				}
				else if ( m_opt_away_win.get(i).isChecked() )
				{
					kind = TotoResultKind.AWAY_WIN;
				}
				
				list.add(kind);
			}
			
			intent.putExtra(getString(R.string.BuySingleIntentExtraList), list);
			
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	//! ラジオボタン押下時に行う処理
	private class OnOpt implements CompoundButton.OnCheckedChangeListener
	{

		/**
		 * Fires on both check and uncheck, so any change marks the screen as edited and recomputes
		 * whether OK is allowed.
		 */
		@Override
		public void onCheckedChanged(CompoundButton compound_button, boolean is_checked)
		{
			m_is_modify = true;
			
			// OKボタン有効化
			m_btn_ok.setEnabled(isEnableOkButton());
		}
		
		//! OKボタン有効判定
		//! 
		//! @return				true / 有効、false / 無効
		private boolean isEnableOkButton()
		{
			boolean is_check;
			
			// Returns false at the first row with none of its three buttons checked; for example,
			// with rows 0 and 1 checked and row 2 empty, the loop stops at i = 2.
			for ( int i = 0; i < m_data.getMatchNum(); i ++ )
			{
				is_check = false;
				
				if ( m_opt_home_win.get(i).isChecked() )
				{
					is_check = true;
				}
				else if ( m_opt_draw.get(i).isChecked() )
				{
					is_check = true;
				}
				else if ( m_opt_away_win.get(i).isChecked() )
				{
					is_check = true;
				}
				
				if ( !is_check )
				{
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Applies a saved scroll position after layout; posting it lets the restored rows be measured
	 * before scrollTo runs.
	 */
	private class WholeScroll implements Runnable
	{
		private final int m_y;			// Y座標
		
		private WholeScroll(int y)
		{
			m_y = y;
		}
		
		@Override
		public void run()
		{
			// Clearing the pending reference tells onSaveInstanceState to read the live scroll
			// position from now on.
			m_run_whole_scroll = null;
			
			m_sv.scrollTo(0, m_y);
		}
		
	}
	private ScrollView m_sv;							// スクロールバー
	private TotoBattleData m_data;						// くじ情報
	private int m_data_idx;								// くじデータのインデックス
	private Button m_btn_ok;							// OKボタン
	private final ArrayList<RadioButton> m_opt_home_win			// 1のラジオボタン
										= new ArrayList<RadioButton>();
	private final ArrayList<RadioButton> m_opt_draw				// Xのラジオボタン
										= new ArrayList<RadioButton>();
	private final ArrayList<RadioButton> m_opt_away_win			// 2のラジオボタン
										= new ArrayList<RadioButton>();
	/**
	 * Only set from the intent when editing an existing sheet; otherwise it remains 0.
	 */
	private int m_sheet_idx = 0;						// 変更するくじ番号
	
	private boolean m_is_dlg_opening = false;			// 在り止め確認ダイアログ表示フラグ
	/**
	 * Shared by OK and Cancel so only the first tap triggers a result and finish.
	 */
	private boolean m_is_clicked = false;				// 画面遷移ボタンが押されたかどうか
	
	/**
	 * Starts as true for a new purchase and false when editing; any radio change sets it, and it
	 * decides whether back asks for confirmation.
	 */
	private boolean m_is_modify;						// 編集したかどうか
	
	/**
	 * Non-null only between a restore and the moment its posted scroll runs.
	 */
	private WholeScroll m_run_whole_scroll = null;		// 全スクロール実行
	
	/**
	 * Bundle keys for state carried across recreation; they must match between the save and
	 * restore methods.
	 */
	private static final String KEY_SCROLL_Y = "scroll y";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	private static final String KEY_IS_CLICKED = "is clicked";
	private static final String KEY_IS_MODIFY = "is modify";
	
	//! 画面生成
	//! 
	//! @param savedInstanceState				直前状態
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// ビューのセット
		setContentView(R.layout.buy_single);
		
		// 各ビュー取得
		TextView txt_bs_round = (TextView)findViewById(R.id.txt_bs_round);
		TextView txt_bs_kind = (TextView)findViewById(R.id.txt_bs_kind);
		m_sv = (ScrollView)findViewById(R.id.sv_bs);
		LinearLayout ll_bs_rec = (LinearLayout)findViewById(R.id.ll_bs_rec);
		m_btn_ok = (Button)findViewById(R.id.btn_bs_ok);
		Button btn_cancel = (Button)findViewById(R.id.btn_bs_cancel);
		
		// イベントハンドラセット
		m_btn_ok.setOnClickListener(new OnOk());
		btn_cancel.setOnClickListener(new OnCancel());
		
		// インテントデータ取得
		Intent intent = getIntent();
		
		// データインデックス取得
		m_data_idx = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);
		
		// データ取得
		TotoApp app = (TotoApp)getApplication();
		// The entry at this index is assumed to be a TotoBattleData; any other type fails this
		// cast.
		m_data = (TotoBattleData)app.getData().getData().get(m_data_idx);
		
		// 回数表示
		txt_bs_round.setText(m_data.getRound());
		
		// 種別表示
		txt_bs_kind.setText(TotoFactory.getKindString(m_data.getKind()));
		
		// ホームの取得
		ArrayList<String> home_team = m_data.getHomeTeam();
		
		// アウェイの取得
		ArrayList<String> away_team = m_data.getAwayTeam();
		
		LayoutInflater inflater =
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v;
		// With the extra absent this defaults to a new purchase, which skips the sheet lookup and
		// leaves every row unchecked.
		boolean is_add = intent.getBooleanExtra(
			getString(R.string.IntentExtraIsAdd), true);
		
		TextView txt_bsr_no;
		TextView txt_bsr_home_team;
		TextView txt_bsr_away_team;
		RadioButton opt_bsr_home_win;
		RadioButton opt_bsr_draw;
		RadioButton opt_bsr_away_win;
		
		ArrayList<Integer> opt_id_home_win		// 1のラジオボタン
								= new ArrayList<Integer>();
		ArrayList<Integer> opt_id_draw			// Xのラジオボタン
								= new ArrayList<Integer>();
		ArrayList<Integer> opt_id_away_win		// 2のラジオボタン
								= new ArrayList<Integer>();
		
		// Fills each list with 14 IDs, so getMatchNum must not exceed 14 or get(i) below throws
		// IndexOutOfBoundsException.
		getOptId(opt_id_home_win, opt_id_draw, opt_id_away_win);
		
		for ( int i = 0; i < m_data.getMatchNum(); i ++ )
		{
			// レイアウト作成
			v = inflater.inflate(R.layout.buy_single_rec, null);
			// Rows are added in match order, so the i-th child and the i-th entry of each radio
			// list belong to match i.
			ll_bs_rec.addView(v);
			
			// ビュー取得
			txt_bsr_no = (TextView)v.findViewById(R.id.txt_bsr_no);
			txt_bsr_home_team = (TextView)v.findViewById(R.id.txt_bsr_home_team);
			txt_bsr_away_team = (TextView)v.findViewById(R.id.txt_bsr_away_team);
			opt_bsr_home_win = (RadioButton)v.findViewById(R.id.opt_bsr_home_win);
			// The inflated row layout gives every row the same IDs; replacing them with a per-row
			// ID keeps each button distinct, so saved view state maps back to the right button
			// after recreation.
			opt_bsr_home_win.setId(opt_id_home_win.get(i));
			opt_bsr_home_win.setOnCheckedChangeListener(new OnOpt());
			m_opt_home_win.add(opt_bsr_home_win);
			opt_bsr_draw = (RadioButton)v.findViewById(R.id.opt_bsr_draw);
			opt_bsr_draw.setId(opt_id_draw.get(i));
			opt_bsr_draw.setOnCheckedChangeListener(new OnOpt());
			m_opt_draw.add(opt_bsr_draw);
			opt_bsr_away_win = (RadioButton)v.findViewById(R.id.opt_bsr_away_win);
			opt_bsr_away_win.setId(opt_id_away_win.get(i));
			opt_bsr_away_win.setOnCheckedChangeListener(new OnOpt());
			m_opt_away_win.add(opt_bsr_away_win);
			
			// 値セット
			// Shows the 1-based match number, e.g. row 0 as "1.".
			txt_bsr_no.setText((i + 1) + ".");
			// Assumes the home and away team lists hold at least getMatchNum entries.
			txt_bsr_home_team.setText(home_team.get(i));
			txt_bsr_away_team.setText(away_team.get(i));
		}
		
		// 新規購入でなかった場合
		if ( !is_add )
		{
			// 変更するシートのインデックス取得
			m_sheet_idx = intent.getIntExtra(getString(R.string.IntentExtraSheetIdx), 0);
			
			// シート取得
			TotoSheet sheet = m_data.getSheet().get(m_sheet_idx);
			
			// 各試合の予想取得
			for ( int i = 0; i < m_data.getMatchNum(); i ++ )
			{
				// 1の場合
				if ( sheet.hasBuyHomeWin(i) )
				{
					// Checking here fires OnOpt, which sets m_is_modify and the OK state; the
					// assignment after this loop resets the edit flag.
					m_opt_home_win.get(i).setChecked(true);
				}
				// Xの場合
				else if ( sheet.hasBuyDraw(i) )
				{
					m_opt_draw.get(i).setChecked(true);
				}
				// 2の場合
				else if ( sheet.hasBuyAwayWin(i) )
				{
					m_opt_away_win.get(i).setChecked(true);
				}
			}
		}
		
		// Overrides the true value OnOpt set during pre-checking, so an untouched edit can be left
		// with back and no dialog.
		m_is_modify = is_add;
		
		// 結果セット
		setResult(Activity.RESULT_CANCELED, null);
	}
	
	//! バックキー押下時
	@Override
	public void onBackPressed()
	{
		// 編集されていた場合
		if ( m_is_modify )
		{
			// ダイアログ二重起動禁止
			if ( m_is_dlg_opening )
			{
				// The dialog is already showing, so a repeated back press must not stack a second
				// one.
				return;
			}
			
			m_is_dlg_opening = true;
			
			// 在り止めダイアログ表示
			CancelCheckDlgFragment.show(getSupportFragmentManager());
		}
		// 編集されていない場合
		else
		{
			// 親処理呼び出し
			super.onBackPressed();
		}
	}
	
	//! @brief 画面回転等で表示破棄する複数インスタンス間で引き継ぐ
	//!
	//! @param savedInstanceState				直前状態
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// If a restored scroll has not run yet, the view still sits at 0, so the pending target is
		// saved instead.
		super.onSaveInstanceState(savedInstanceState);
		
		// スクロール位置
		savedInstanceState.putInt(KEY_SCROLL_Y,
			m_run_whole_scroll != null ? m_run_whole_scroll.m_y : m_sv.getScrollY());
		// ダイアログ表示フラグ
		savedInstanceState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		// 押下判定フラグ
		savedInstanceState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		// 編集判定フラグ
		savedInstanceState.putBoolean(KEY_IS_MODIFY, m_is_modify);
	}
	
	//! @brief 画面回転等で表示破棄する複数インスタンス間で引き継ぐ
	//!
	//! @param savedInstanceState				直前状態
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restoring the views re-checks the radio buttons and fires OnOpt, so the flags are read
		// back afterwards and overwrite what those callbacks set.
		super.onRestoreInstanceState(savedInstanceState);
		
		// スクロール位置はビューの配置後に反映させるためpostで強制スクロール
		m_run_whole_scroll = new WholeScroll(savedInstanceState.getInt(KEY_SCROLL_Y));
		// Keeping the runnable in the field lets onSaveInstanceState reuse its target if the
		// screen is recreated again before it runs.
		m_sv.post(m_run_whole_scroll);
		
		// ダイアログ表示フラグ
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		// 押下判定フラグ
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
		// 編集判定フラグ
		m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY);
	}
	
	/**
	 * The user kept editing; clearing the flag allows back to open the dialog again.
	 */
	@Override
	public void cancelCancelDialog()
	{
		m_is_dlg_opening = false;
	}

	/**
	 * The user confirmed leaving, so the screen closes with the default RESULT_CANCELED.
	 */
	@Override
	public void applyCancelDialog()
	{
		m_is_dlg_opening = false;
		
		finish();
	}
	
	//! 有効IDセット
	//! 
	//! ラジオボタンのIDを毎回一定にする
	private void getOptId(
		final ArrayList<Integer> opt_id_home_win,			// 1のラジオボタンID格納配列
		final ArrayList<Integer> opt_id_draw,				// Xのラジオボタンのキー用ID格納配列
		final ArrayList<Integer> opt_id_away_win			// 2のラジオボタンのキー用ID格納配列
	)
	{
		// Each list's order is the row order: element i is used for match i, so the 1 to 14
		// suffixes stay in sequence.
		opt_id_home_win.add(R.id.opt_bsr_home_win_1);
		opt_id_home_win.add(R.id.opt_bsr_home_win_2);
		opt_id_home_win.add(R.id.opt_bsr_home_win_3);
		opt_id_home_win.add(R.id.opt_bsr_home_win_4);
		opt_id_home_win.add(R.id.opt_bsr_home_win_5);
		opt_id_home_win.add(R.id.opt_bsr_home_win_6);
		opt_id_home_win.add(R.id.opt_bsr_home_win_7);
		opt_id_home_win.add(R.id.opt_bsr_home_win_8);
		opt_id_home_win.add(R.id.opt_bsr_home_win_9);
		opt_id_home_win.add(R.id.opt_bsr_home_win_10);
		opt_id_home_win.add(R.id.opt_bsr_home_win_11);
		opt_id_home_win.add(R.id.opt_bsr_home_win_12);
		opt_id_home_win.add(R.id.opt_bsr_home_win_13);
		opt_id_home_win.add(R.id.opt_bsr_home_win_14);
		
		opt_id_draw.add(R.id.opt_bsr_draw_1);
		opt_id_draw.add(R.id.opt_bsr_draw_2);
		opt_id_draw.add(R.id.opt_bsr_draw_3);
		opt_id_draw.add(R.id.opt_bsr_draw_4);
		opt_id_draw.add(R.id.opt_bsr_draw_5);
		opt_id_draw.add(R.id.opt_bsr_draw_6);
		opt_id_draw.add(R.id.opt_bsr_draw_7);
		opt_id_draw.add(R.id.opt_bsr_draw_8);
		opt_id_draw.add(R.id.opt_bsr_draw_9);
		opt_id_draw.add(R.id.opt_bsr_draw_10);
		opt_id_draw.add(R.id.opt_bsr_draw_11);
		opt_id_draw.add(R.id.opt_bsr_draw_12);
		opt_id_draw.add(R.id.opt_bsr_draw_13);
		opt_id_draw.add(R.id.opt_bsr_draw_14);
		
		opt_id_away_win.add(R.id.opt_bsr_away_win_1);
		opt_id_away_win.add(R.id.opt_bsr_away_win_2);
		opt_id_away_win.add(R.id.opt_bsr_away_win_3);
		opt_id_away_win.add(R.id.opt_bsr_away_win_4);
		opt_id_away_win.add(R.id.opt_bsr_away_win_5);
		opt_id_away_win.add(R.id.opt_bsr_away_win_6);
		opt_id_away_win.add(R.id.opt_bsr_away_win_7);
		opt_id_away_win.add(R.id.opt_bsr_away_win_8);
		opt_id_away_win.add(R.id.opt_bsr_away_win_9);
		opt_id_away_win.add(R.id.opt_bsr_away_win_10);
		opt_id_away_win.add(R.id.opt_bsr_away_win_11);
		opt_id_away_win.add(R.id.opt_bsr_away_win_12);
		opt_id_away_win.add(R.id.opt_bsr_away_win_13);
		opt_id_away_win.add(R.id.opt_bsr_away_win_14);
	}
}
