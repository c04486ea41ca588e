/*
 * Shows one goal-type entry from the application data and lets the user pick one of four goal
 * options for each team, then hands the picks back to the caller. onCreate inflates one row per
 * team and gives that row's four radio buttons their own IDs from four ID tables. When editing, it
 * also checks the options already stored in the chosen sheet. OnOpt marks the screen as changed
 * and enables OK only when every team has a pick. OnOk packs the picks into a BuySingleGoalList in
 * team order and finishes with RESULT_OK. Back with changes opens a cancel-check dialog whose
 * callbacks clear the dialog flag, and the scroll position and flags are kept across recreation
 * through the saved-instance bundle.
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
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalResultKind;
import jp.fenroto.evenhead.toto.data.TotoGoalSheet;

/**
 * サッカーくじ Jの1件購入アクティビティ
 */
public class BuySingleGoalActivity extends FragmentActivity
	implements CancelCheckDlgFragment.CloseCancelDialog
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.buy_single_goal );
		m_sv = ( ScrollView ) findViewById( R.id.sv_bsg );
		final TextView txtRound = ( TextView ) findViewById( R.id.txt_bsg_round );
		final TextView txtKind = ( TextView ) findViewById( R.id.txt_bsg_kind );
		final LinearLayout llRec =
			( LinearLayout ) findViewById( R.id.ll_bsg_rec );
		m_btn_ok = ( Button ) findViewById( R.id.btn_bsg_ok );
		final Button btnCancel =
			( Button ) findViewById( R.id.btn_bsg_cancel );
		m_btn_ok.setOnClickListener( new OnOk() );
		btnCancel.setOnClickListener( new OnCancel() );
		final Intent intent = getIntent();
		// The index defaults to 0 when the extra is missing; it indexes the application's data
		// list, so an index out of range makes the get below throw.
		m_data_idx = intent.getIntExtra(
			getString( R.string.IntentExtraDataIdx ), 0 );
		// データを取り出して必要な情報を画面に表示
		final TotoGoalData data = (TotoGoalData)( (TotoApp)getApplication() ).
			getData().getData().get( m_data_idx );
		m_data = data;
		txtRound.setText( data.getRound() );
		txtKind.setText( TotoFactory.getKindString( data.getKind() ) );
		final ArrayList<String> team = data.getTeam();
		final LayoutInflater inflater = ( LayoutInflater )
			getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// チーム番号に関するID取得
		final ArrayList<Integer> opt_goal_0_id = new ArrayList<Integer>();
		// Each ID table holds exactly ten entries, so an entry with more than ten teams makes
		// get(team_no) throw inside the row loop.
		getOptGoal0Id( opt_goal_0_id );
		final ArrayList<Integer> opt_goal_1_id = new ArrayList<Integer>();
		getOptGoal1Id( opt_goal_1_id );
		final ArrayList<Integer> opt_goal_2_id = new ArrayList<Integer>();
		getOptGoal2Id( opt_goal_2_id );
		final ArrayList<Integer> opt_goal_3_id = new ArrayList<Integer>();
		getOptGoal3Id( opt_goal_3_id );
		// 対戦情報の表示と投票ラジオボタンの作成
		for( int team_no=0; team_no < data.getTeamNum(); team_no += 1 )
		{
			final View rec = inflater.inflate(
				R.layout.buy_single_goal_rec, null );
			// つぎの処理追加をしないと画面に追加表示できない
			llRec.addView( rec );
			final TextView txtNo =
				( TextView ) rec.findViewById( R.id.txt_bsgr_no );
			final TextView txtTeam =
				( TextView ) rec.findViewById( R.id.txt_bsgr_team );
			final RadioButton optGoal0 =
				( RadioButton ) rec.findViewById( R.id.opt_bsgr_goal_0 );
			// Every row inflates the same layout, so without this every row's buttons would share
			// one ID; a distinct ID per row keeps Android's per-ID view state saving from mixing
			// rows.
			optGoal0.setId( opt_goal_0_id.get( team_no ) );
			// The listener is attached before the edit-mode setChecked calls below, so those
			// checks also fire OnOpt and set m_is_modify, which is why m_is_modify is assigned
			// only afterwards.
			optGoal0.setOnCheckedChangeListener( new OnOpt() );
			m_opt_goal_0.add( optGoal0 );
			final RadioButton optGoal1 =
				( RadioButton ) rec.findViewById( R.id.opt_bsgr_goal_1 );
			optGoal1.setId( opt_goal_1_id.get( team_no ) );
			optGoal1.setOnCheckedChangeListener( new OnOpt() );
			m_opt_goal_1.add( optGoal1 );
			final RadioButton optGoal2 =
				( RadioButton ) rec.findViewById( R.id.opt_bsgr_goal_2 );
			optGoal2.setId( opt_goal_2_id.get( team_no ) );
			optGoal2.setOnCheckedChangeListener( new OnOpt() );
			m_opt_goal_2.add( optGoal2 );
			final RadioButton optGoal3 =
				( RadioButton ) rec.findViewById( R.id.opt_bsgr_goal_3 );
			optGoal3.setId( opt_goal_3_id.get( team_no ) );
			optGoal3.setOnCheckedChangeListener( new OnOpt() );
			m_opt_goal_3.add( optGoal3 );
			// Rows are numbered from 1, e.g. team_no 0 shows "1.".
			txtNo.setText( ( team_no + 1 ) + "." );
			txtTeam.setText( team.get( team_no ) );
		}
		// 新規
		final boolean is_add = intent.getBooleanExtra(
			getString( R.string.IntentExtraIsAdd ), true );
		// is_add defaults to true when the extra is absent, in which case m_sheet_idx stays 0.
		if( !is_add )
		{
			// 編集
			m_sheet_idx = intent.getIntExtra(
				getString( R.string.IntentExtraSheetIdx ), 0 );
			final TotoGoalSheet sheet = data.getSheet().get( m_sheet_idx );
			// 購入情報の反映
			for( int team_no=0; team_no < data.getTeamNum(); ++team_no )
			{
				// Only the first stored pick in the order 0, 1, 2, 3 is checked; a team with none
				// leaves all four buttons unchecked.
				if( sheet.hasBuy0( team_no ) )
				{
					m_opt_goal_0.get( team_no ).setChecked( true );
				}
				else if( sheet.hasBuy1( team_no ) )
				{
					m_opt_goal_1.get( team_no ).setChecked( true );
				}
				else if( sheet.hasBuy2( team_no ) )
				{
					m_opt_goal_2.get( team_no ).setChecked( true );
				}
				else if( sheet.hasBuy3( team_no ) )
				{
					m_opt_goal_3.get( team_no ).setChecked( true );
				}
			}
		}
		// A new purchase counts as changed from the start, so Back asks for confirmation; editing
		// starts unchanged, overwriting the true that OnOpt set while the stored picks were
		// applied above.
		m_is_modify = is_add;
		// The default result is cancel, so Back, the Cancel button and a confirmed dialog all
		// report RESULT_CANCELED; only OnOk replaces it.
		setResult( Activity.RESULT_CANCELED, null );
	}

	// オーバーライド /////////////////////////////////////////////////////////

	@Override
	public void onBackPressed()
	{
		// m_is_dlg_opening stops repeated Back presses from stacking dialogs; cancelCancelDialog
		// and applyCancelDialog clear it again.
		if( m_is_modify )
		{
			// 変更あり
			if( m_is_dlg_opening )
			{
				// ダイアログ表示済み
				return;
			}
			// ダイアログ表示
			m_is_dlg_opening = true;
			CancelCheckDlgFragment.show( getSupportFragmentManager() );
		}
		else
		{
			// 変更なし
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// スクロール位置を保存
		final int scroll_y;
		// While a posted restore has not run yet, its target is saved instead of the live
		// position, which may not reflect the restore before layout.
		if( m_run_whole_scroll != null )
		{
			scroll_y = m_run_whole_scroll.m_y;
		}
		else
		{
			scroll_y = m_sv.getScrollY();
		}
		// The three flags are saved too, so a recreated screen keeps the open dialog, the one-shot
		// button guard and the changed state.
		outState.putInt( KEY_SCROLL_Y, scroll_y );
		outState.putBoolean( KEY_IS_DLG_OPENING, m_is_dlg_opening );
		outState.putBoolean( KEY_IS_CLICKED, m_is_clicked );
		outState.putBoolean( KEY_IS_MODIFY, m_is_modify );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		// スクロール位置を復元
		m_run_whole_scroll = new WholeScroll(
			savedInstanceState.getInt( KEY_SCROLL_Y ) );
		// Posted so the scroll runs after the ScrollView is laid out; run clears
		// m_run_whole_scroll when it fires.
		m_sv.post( m_run_whole_scroll );
		m_is_dlg_opening =
			savedInstanceState.getBoolean( KEY_IS_DLG_OPENING );
		m_is_clicked = savedInstanceState.getBoolean( KEY_IS_CLICKED );
		// This runs after onCreate, so the saved changed state overrides the value onCreate set
		// from is_add.
		m_is_modify = savedInstanceState.getBoolean( KEY_IS_MODIFY );
	}

	@Override
	public void cancelCancelDialog()
	{
		m_is_dlg_opening = false;
	}

	@Override
	public void applyCancelDialog()
	{
		// finish keeps the RESULT_CANCELED set in onCreate, discarding the picks.
		m_is_dlg_opening = false;
		finish();
	}

	// プライベート ///////////////////////////////////////////////////////////

	/**
	 * スクロール位置を復元するクラス
	 */
	private class WholeScroll implements Runnable
	{
		// フィールド /////////////////////////////////////////////////////////
		
		/// スクロール量
		private final int m_y;
		
		// コンストラクタ /////////////////////////////////////////////////////

		private WholeScroll( int y )
		{
			m_y = y;
		}
		
		// オーバーライド /////////////////////////////////////////////////////
		
		@Override
		public void run()
		{
			// Cleared first so later saves read the ScrollView's live position.
			m_run_whole_scroll = null;
			m_sv.scrollTo( 0, m_y );
		}
	}

	/**
	 * OKボタン押下時の処理を行うクラス
	 */
	private class OnOk implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			// m_is_clicked is shared with OnCancel, so after either button is tapped both ignore
			// further taps and the result is set and finish called only once.
			if( m_is_clicked )
			{
				// クリック済みなのでなにもしない
				return;
			}
			m_is_clicked = true;
			// Activity引数の作成
			final Intent intent = new Intent();
			intent.putExtra(
				getString( R.string.IntentExtraDataIdx ), m_data_idx );
			// For a new purchase this is the default 0.
			intent.putExtra(
				getString( R.string.IntentExtraSheetIdx ), m_sheet_idx );
			final BuySingleGoalList result = new BuySingleGoalList();
			// チームごとの処理を開始
			for( int team_no=0; team_no < m_data.getTeamNum(); team_no += 1 )
			{
				// Option 0 also maps to GOAL_NONE, so an unpicked team and a "0" pick give the
				// same value; picks 0 and 2 on two teams yield [GOAL_NONE, GOAL_2].
				TotoGoalResultKind buy = TotoGoalResultKind.GOAL_NONE;
				// 選択された結果を取得
				if( m_opt_goal_0.get( team_no ).isChecked() )
				{
					buy = TotoGoalResultKind.GOAL_NONE;
				}
				else if( m_opt_goal_1.get( team_no ).isChecked() )
				{
					buy = TotoGoalResultKind.GOAL_1;
				}
				else if( m_opt_goal_2.get( team_no ).isChecked() )
				{
					buy = TotoGoalResultKind.GOAL_2;
				}
				else if( m_opt_goal_3.get( team_no ).isChecked() )
				{
					buy = TotoGoalResultKind.GOAL_3;
				}
				// Values are added in team order, so list index equals team_no and the size equals
				// getTeamNum().
				result.add( buy );
			}
			// チームごとの処理を終了
			intent.putExtra(
				getString( R.string.BuySingleGoalIntentExtraList ), result );
			setResult( Activity.RESULT_OK, intent );
			finish();
		}
	}

	/**
	 * キャンセルボタン押下時の処理を行うクラス
	 */
	private class OnCancel implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			if( m_is_clicked )
			{
				// クリック済みなのでなにもしない
				return;
			}
			m_is_clicked = true;
			finish();
		}
	}

	/**
	 * OKボタンの有効無効を切り替えるクラス
	 */
	private class OnOpt implements RadioButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			// Any check change, including unchecking and the checks applied in onCreate, marks the
			// screen as changed.
			m_is_modify = true;
			m_btn_ok.setEnabled( isEnableButtonOk() );
		}
	
		// プライベート ///////////////////////////////////////////////////////
		
		/**
		 * OKボタンが有効か無効かを判定する
		 * 
		 * @return true:有効, false:無効
		 */
		private boolean isEnableButtonOk()
		{
			// チームの数だけ確認
			for( int i=0; i < m_data.getTeamNum(); ++i )
			{
				// With three teams where the second has no pick, this returns false at i=1 and OK
				// stays disabled.
				final boolean isChecked =
					m_opt_goal_0.get( i ).isChecked() ||
					m_opt_goal_1.get( i ).isChecked() ||
					m_opt_goal_2.get( i ).isChecked() ||
					m_opt_goal_3.get( i ).isChecked();
				if( !isChecked )
				{
					// 選択されていない
					return false;
				}
			}
			// 全てのチームで予想が選択されている
			return true;
		}
	}
	
	/// キーの定義：スクロール量
	private static final String KEY_SCROLL_Y = "scroll y";
	
	/// キーの定義：ダイアログ表示中
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	
	/// キーの定義：クリックしたか
	private static final String KEY_IS_CLICKED = "is clicked";
	
	/// キーの定義：変更したか
	private static final String KEY_IS_MODIFY = "is modify";
	
	/// スクロール
	private ScrollView m_sv;
	
	/// OKボタン
	private Button m_btn_ok;
	
	/// 表示対象のデータ
	private TotoGoalData m_data;
	
	/// データのインデックス
	private int m_data_idx;
	
	/// 1つ目の選択肢のラジオボタン
	private final ArrayList<RadioButton> m_opt_goal_0 =
		new ArrayList<RadioButton>();
	
	/// 2つ目の選択肢のラジオボタン
	private final ArrayList<RadioButton> m_opt_goal_1 =
		new ArrayList<RadioButton>();
	
	/// 3つ目の選択肢のラジオボタン
	private final ArrayList<RadioButton> m_opt_goal_2 =
		new ArrayList<RadioButton>();
	
	/// 4つ目の選択肢のラジオボタン
	private final ArrayList<RadioButton> m_opt_goal_3 =
		new ArrayList<RadioButton>();
	
	/// 編集対象のシートインデックス
	private int m_sheet_idx = 0;
	
	/// 画面の状態：ダイアログが表示中
	private boolean m_is_dlg_opening = false;
	
	/// 画面の状態：クリックやタップをしたか
	private boolean m_is_clicked = false;
	
	/// 画面の状態：変更情報があるか
	private boolean m_is_modify;
	
	/// スクロール位置の復元処理
	private WholeScroll m_run_whole_scroll = null;
	
	/**
	 * 1つ目のオプションボタンのリソースID取得処理
	 * 
	 * @param[out] id_list IDの一覧
	 */
	private void getOptGoal0Id( ArrayList<Integer> id_list )
	{
		// List index is team_no, so entry k is the ID given to row k+1's first option.
		id_list.add( R.id.opt_bsgr_goal_0_1 );
		id_list.add( R.id.opt_bsgr_goal_0_2 );
		id_list.add( R.id.opt_bsgr_goal_0_3 );
		id_list.add( R.id.opt_bsgr_goal_0_4 );
		id_list.add( R.id.opt_bsgr_goal_0_5 );
		id_list.add( R.id.opt_bsgr_goal_0_6 );
		id_list.add( R.id.opt_bsgr_goal_0_7 );
		id_list.add( R.id.opt_bsgr_goal_0_8 );
		id_list.add( R.id.opt_bsgr_goal_0_9 );
		id_list.add( R.id.opt_bsgr_goal_0_10 );
	}
	
	/**
	 * 2つ目のオプションボタンのリソースID取得処理
	 * 
	 * @param[out] id_list IDの一覧
	 */
	private void getOptGoal1Id( ArrayList<Integer> id_list )
	{
		id_list.add( R.id.opt_bsgr_goal_1_1 );
		id_list.add( R.id.opt_bsgr_goal_1_2 );
		id_list.add( R.id.opt_bsgr_goal_1_3 );
		id_list.add( R.id.opt_bsgr_goal_1_4 );
		id_list.add( R.id.opt_bsgr_goal_1_5 );
		id_list.add( R.id.opt_bsgr_goal_1_6 );
		id_list.add( R.id.opt_bsgr_goal_1_7 );
		id_list.add( R.id.opt_bsgr_goal_1_8 );
		id_list.add( R.id.opt_bsgr_goal_1_9 );
		id_list.add( R.id.opt_bsgr_goal_1_10 );
	}
	
	/**
	 * 3つ目のオプションボタンのリソースID取得処理
	 * 
	 * @param[out] id_list IDの一覧
	 */
	private void getOptGoal2Id( ArrayList<Integer> id_list )
	{
		id_list.add( R.id.opt_bsgr_goal_2_1 );
		id_list.add( R.id.opt_bsgr_goal_2_2 );
		id_list.add( R.id.opt_bsgr_goal_2_3 );
		id_list.add( R.id.opt_bsgr_goal_2_4 );
		id_list.add( R.id.opt_bsgr_goal_2_5 );
		id_list.add( R.id.opt_bsgr_goal_2_6 );
		id_list.add( R.id.opt_bsgr_goal_2_7 );
		id_list.add( R.id.opt_bsgr_goal_2_8 );
		id_list.add( R.id.opt_bsgr_goal_2_9 );
		id_list.add( R.id.opt_bsgr_goal_2_10 );
	}
	
	/**
	 * 4つ目のオプションボタンのリソースID取得処理
	 * 
	 * @param[out] id_list IDの一覧
	 */
	private void getOptGoal3Id( ArrayList<Integer> id_list )
	{
		id_list.add( R.id.opt_bsgr_goal_3_1 );
		id_list.add( R.id.opt_bsgr_goal_3_2 );
		id_list.add( R.id.opt_bsgr_goal_3_3 );
		id_list.add( R.id.opt_bsgr_goal_3_4 );
		id_list.add( R.id.opt_bsgr_goal_3_5 );
		id_list.add( R.id.opt_bsgr_goal_3_6 );
		id_list.add( R.id.opt_bsgr_goal_3_7 );
		id_list.add( R.id.opt_bsgr_goal_3_8 );
		id_list.add( R.id.opt_bsgr_goal_3_9 );
		id_list.add( R.id.opt_bsgr_goal_3_10 );
	}
}
