/*
 * Lets the user mark, for each match of one toto round, any mix of home win, draw and away win,
 * and returns the marks to the caller as a multi sheet. onCreate inflates one row per match, gives
 * each row's three check boxes their own IDs from getChkId, and preloads an existing sheet when
 * editing. Every check change goes through OnChk, which refuses a change that pushes the
 * combination count past 500, then refreshes the counts and the OK button. OK packs the marks into
 * a BuyMultiList result. Back with unsaved changes asks via CancelCheckDlgFragment, whose
 * callbacks clear the dialog flag. Scroll position and the three flags survive recreation through
 * the saved-state bundle.
 */
package jp.fenroto.evenhead.toto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoSheet;

/*------------------------------------------------------------------*\
	マルチシートの購入アクティビティ
\*------------------------------------------------------------------*/
public class BuyMultiActivity extends FragmentActivity implements CancelCheckDlgFragment.CloseCancelDialog
{
	private TextView m_txt_double_num;
	private TextView m_txt_triple_num;
	private TextView m_txt_total_num;
	private ScrollView m_sv;
	private Button m_btn_ok;

	/**
	 * Three parallel lists indexed by match number: entry i of each belongs to the same row, and
	 * every loop below reads all three with the same index.
	 */
	private final ArrayList<CheckBox> m_chk_home_win=new ArrayList<CheckBox>();
	private final ArrayList<CheckBox> m_chk_draw=new ArrayList<CheckBox>();
	private final ArrayList<CheckBox> m_chk_away_win=new ArrayList<CheckBox>();

	private TotoBattleData m_data;
	private int m_data_idx;
	/**
	 * Stays 0 when adding a new sheet; it is still put in the OK result either way.
	 */
	private int m_sheet_idx=0;
	/**
	 * Set while the cancel-confirm dialog is shown so repeated back presses don't stack dialogs;
	 * cleared by either dialog callback.
	 */
	private boolean m_is_dlg_opening=false;
	/**
	 * Blocks a second OK or Cancel tap from running again before finish takes effect.
	 */
	private boolean m_is_clicked=false;
	/**
	 * Holds a posted scroll restore until it runs, so onSaveInstanceState can save its target
	 * instead of a scroll position that isn't applied yet.
	 */
	private WholeScroll m_run_whole_scroll=null;
	private boolean m_is_modify;

	private static final String KEY_SCROLL_Y="scroll y";
	private static final String KEY_IS_DLG_OPENING="is dialog opening";
	private static final String KEY_IS_CLICKED="is clicked";
	private static final String KEY_IS_MODIFY="is modify";

	/**
	 * Restores the scroll position after layout; it nulls the field first so the pending target is
	 * no longer reported once applied.
	 */
	private class WholeScroll implements Runnable
	{
		private final int m_y;
		private WholeScroll(int y){ m_y=y; }
		@Override public void run()
		{
			m_run_whole_scroll=null;
			m_sv.scrollTo(0,m_y);
		}
	}//class WholeScroll implements Runnable

	/*------------------------------------------------------------------*\
		画面表示コンストラクタ
	\*------------------------------------------------------------------*/
	@SuppressLint("InflateParams")
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_multi);

		final TextView txt_round=(TextView) findViewById(R.id.txt_bm_round);
		final TextView txt_kind=(TextView) findViewById(R.id.txt_bm_kind);
		m_sv=(ScrollView) findViewById(R.id.sv_bm);
		final LinearLayout ll_rec=(LinearLayout) findViewById(R.id.ll_bm_rec);
		m_txt_double_num=(TextView) findViewById(R.id.txt_bm_double_num);
		m_txt_triple_num=(TextView) findViewById(R.id.txt_bm_triple_num);
		m_txt_total_num=(TextView) findViewById(R.id.txt_bm_total_num);
		final Button btn_clear=(Button) findViewById(R.id.btn_bm_clear);
		m_btn_ok=(Button) findViewById(R.id.btn_bm_ok);
		final Button btn_cancel=(Button) findViewById(R.id.btn_bm_cancel);
		btn_clear.setOnClickListener(new OnBtnClear());
		m_btn_ok.setOnClickListener(new OnOk());
		btn_cancel.setOnClickListener(new OnCancel());

		final Intent intent=getIntent();
		m_data_idx=intent.getIntExtra(getString(R.string.IntentExtraDataIdx),0);
		// The index comes from the intent, defaulting to 0, and the entry is cast to
		// TotoBattleData, so the caller must pass the index of a battle entry.
		m_data=(TotoBattleData)((TotoApp) getApplication()).getData().getData().get(m_data_idx);
		txt_round.setText(m_data.getRound());
		txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));
		final ArrayList<String> a_home_team=m_data.getHomeTeam();
		final ArrayList<String> a_away_team=m_data.getAwayTeam();
		final LayoutInflater layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<Integer> chk_home_win_id=new ArrayList<Integer>();
		final ArrayList<Integer> chk_draw_id=new ArrayList<Integer>();
		final ArrayList<Integer> chk_away_win_id=new ArrayList<Integer>();
		// Each list gets 13 IDs, so getMatchNum must not exceed 13 or get(i) below throws.
		getChkId(chk_home_win_id,chk_draw_id,chk_away_win_id);
		for(int i=0;i<m_data.getMatchNum();++i)
		{
			@SuppressLint("InflateParams") final View rec=layoutInflater.inflate(R.layout.buy_multi_rec,null,false);
			ll_rec.addView(rec);

			final TextView txt_no=(TextView) rec.findViewById(R.id.txt_bmr_no);
			final TextView txt_home_team=(TextView) rec.findViewById(R.id.txt_bmr_home_team);
			final TextView txt_away_team=(TextView) rec.findViewById(R.id.txt_bmr_away_team);

			final CheckBox chk_home_win=(CheckBox) rec.findViewById(R.id.chk_bmr_home_win);
			// Every inflated row repeats the same layout IDs; giving each box its own ID lets
			// Android save and restore each box's checked state separately instead of one value
			// per shared ID.
			chk_home_win.setId(chk_home_win_id.get(i));
			chk_home_win.setOnCheckedChangeListener(new OnChk());
			m_chk_home_win.add(chk_home_win);
			final CheckBox chk_draw=(CheckBox) rec.findViewById(R.id.chk_bmr_draw);
			chk_draw.setId(chk_draw_id.get(i));
			chk_draw.setOnCheckedChangeListener(new OnChk());
			m_chk_draw.add(chk_draw);
			final CheckBox chk_away_win=(CheckBox) rec.findViewById(R.id.chk_bmr_away_win);
			chk_away_win.setId(chk_away_win_id.get(i));
			chk_away_win.setOnCheckedChangeListener(new OnChk());
			m_chk_away_win.add(chk_away_win);

			txt_no.setText((i+1)+".");
			txt_home_team.setText(a_home_team.get(i));
			txt_away_team.setText(a_away_team.get(i));
		}//for(int i=0;i<m_data.getMatchNum();++i)

		final boolean is_add=intent.getBooleanExtra(getString(R.string.IntentExtraIsAdd),true);
		if(!is_add)
		{
			m_sheet_idx=intent.getIntExtra(getString(R.string.IntentExtraSheetIdx),0);
			final TotoSheet sheet_core=m_data.getSheet().get(m_sheet_idx);

			for(int i=0;i<m_data.getMatchNum();++i)
			{
				// These setChecked calls fire OnChk, which sets m_is_modify to true and refreshes
				// the counts and OK button as each box is checked.
				if(sheet_core.hasBuyHomeWin(i)) m_chk_home_win.get(i).setChecked(true);
				if(sheet_core.hasBuyDraw(i)) m_chk_draw.get(i).setChecked(true);
				if(sheet_core.hasBuyAwayWin(i)) m_chk_away_win.get(i).setChecked(true);
			}
		}//if(!is_add)
		displayNum();
		// Must come after the preload, which set m_is_modify through OnChk; editing an existing
		// sheet starts unmodified, while a new sheet is treated as modified so back always asks
		// for confirmation.
		m_is_modify=is_add;

		// Leaving by back or cancel returns RESULT_CANCELED with no data. Only OK replaces this.
		setResult(RESULT_CANCELED,null);
	}//onCreate

	/*==================================================================*\
		リスナクラス：クリア
	\*==================================================================*/
	private class OnBtnClear implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			// Set explicitly because unchecking boxes that were already clear fires no listener.
			m_is_modify=true;
			for(int i=0;i<m_data.getMatchNum();++i)
			{
				final CheckBox chk_home_win=m_chk_home_win.get(i);
				final CheckBox chk_draw=m_chk_draw.get(i);
				final CheckBox chk_away_win=m_chk_away_win.get(i);

				// Each box that actually changes fires OnChk, which updates the counts and
				// disables OK once any row has no marks.
				chk_home_win.setChecked(false);
				chk_draw.setChecked(false);
				chk_away_win.setChecked(false);
			}
		}
	}//private class OnBtnClear implements View.OnClickListener

	/*==================================================================*\
		リスナクラス：OK
	\*==================================================================*/
	private class OnOk implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			if(m_is_clicked) return;
			m_is_clicked=true;

			final Intent intent=new Intent();
			intent.putExtra(getString(R.string.IntentExtraDataIdx),m_data_idx);
			intent.putExtra(getString(R.string.IntentExtraSheetIdx),m_sheet_idx);

			// Rows are added in match order, one entry per match with its three flags.
			final BuyMultiList multi_list=new BuyMultiList();
			for(int i=0;i<m_data.getMatchNum();++i)
			{
				final CheckBox chk_home_win=m_chk_home_win.get(i);
				final CheckBox chk_draw=m_chk_draw.get(i);
				final CheckBox chk_away_win=m_chk_away_win.get(i);

				multi_list.add(chk_home_win.isChecked(),chk_draw.isChecked(),chk_away_win.isChecked());
			}
			intent.putExtra(getString(R.string.BuyMultiIntentExtraList),multi_list);
			setResult(RESULT_OK,intent);

			finish();
		}
	}//private class OnOk implements View.OnClickListener

	/*==================================================================*\
		リスナクラス：キャンセル
	\*==================================================================*/
	private class OnCancel implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			if(m_is_clicked) return;
			m_is_clicked=true;
			finish();
		}//public void onClick(View view)
	}//private class OnCancel implements View.OnClickListener

	/*==================================================================*\
		リスナクラス：チェック
	\*==================================================================*/
	private class OnChk implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Runs after the box has already toggled, so the counts below include the new state.
		 */
		@Override public void onCheckedChanged(CompoundButton comp,boolean isChecked)
		{
			//--- 掛け合わせ確認
			{
				int this_double_num=0,this_triple_num=0;
				for(int i=0;i<m_data.getMatchNum();++i)
				{
					final CheckBox chkb_home_win=m_chk_home_win.get(i);
					final CheckBox chkb_draw=m_chk_draw.get(i);
					final CheckBox chkb_away_win=m_chk_away_win.get(i);

					int check_num=0;
					if(chkb_home_win.isChecked()) ++check_num;
					if(chkb_draw.isChecked()) ++check_num;
					if(chkb_away_win.isChecked()) ++check_num;
					// A row with 0 or 1 marks adds no factor; 2 marks doubles and 3 marks triples
					// the combinations.
					if(check_num==2) ++this_double_num;
					else if(check_num==3) ++this_triple_num;
				}

				int this_total_num=1;
				for(int i=0;i<this_double_num;++i) this_total_num*=2;
				for(int i=0;i<this_triple_num;++i) this_total_num*=3;
				// Example: five tripled rows and one doubled give 243×2=486, allowed; doubling one
				// more row gives 972, so the box is unchecked again. That setChecked(false)
				// re-enters this listener with the count back under the cap, which refreshes the
				// display and button, so this call can return at once. The most is 3^13, which
				// fits in an int.
				if(this_total_num>500)
				{
					comp.setChecked(false);
					return;
				}
			}

			m_is_modify=true;
			displayNum();

			//--- ボタンの有効・無効確認
			m_btn_ok.setEnabled(isEnableButtonOk());
		}

		/**
		 * OK needs at least one mark in every row; one empty row disables it.
		 */
		private boolean isEnableButtonOk()
		{
			for(int i=0;i<m_data.getMatchNum();++i)
			{
				final CheckBox chkb_home_win=m_chk_home_win.get(i);
				final CheckBox chkb_draw=m_chk_draw.get(i);
				final CheckBox chkb_away_win=m_chk_away_win.get(i);

				if(!chkb_home_win.isChecked()&&!chkb_draw.isChecked()&&!chkb_away_win.isChecked())
				{
					return false;
				}
			}//for(int i=0;i<m_data.getMatchNum();++i)
			return true;
		}
	}//private class OnChk implements CompoundButton.OnCheckedChangeListener

	/*------------------------------------------------------------------*\
		通常の戻るキー
	\*------------------------------------------------------------------*/
	@Override public void onBackPressed()
	{
		if(m_is_modify)
		{
			// Ignores back while a confirm dialog is already showing.
			if(m_is_dlg_opening) return;
			m_is_dlg_opening=true;
			CancelCheckDlgFragment.show(getSupportFragmentManager());
		}
		else super.onBackPressed();
	}

	/*------------------------------------------------------------------*\
		状態保存
	\*------------------------------------------------------------------*/
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// If a restore scroll is still pending, the view may not yet be at that position, so the
		// pending target is saved instead of getScrollY.
		outState.putInt(KEY_SCROLL_Y,((m_run_whole_scroll!=null)? m_run_whole_scroll.m_y: m_sv.getScrollY()));
		outState.putBoolean(KEY_IS_DLG_OPENING,m_is_dlg_opening);
		outState.putBoolean(KEY_IS_CLICKED,m_is_clicked);
		outState.putBoolean(KEY_IS_MODIFY,m_is_modify);
	}

	/*------------------------------------------------------------------*\
		復帰
	\*------------------------------------------------------------------*/
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// The superclass restores the check boxes by ID, which fires OnChk and sets m_is_modify to
		// true; reading the saved flags after it overwrites that with the value saved earlier.
		super.onRestoreInstanceState(savedInstanceState);
		m_run_whole_scroll=new WholeScroll(savedInstanceState.getInt(KEY_SCROLL_Y));
		// Posted rather than applied at once so the scroll happens after the rows are laid out.
		m_sv.post(m_run_whole_scroll);
		// Kept across recreation because the dialog fragment can come back with the activity, so
		// back must still be blocked until it closes.
		m_is_dlg_opening=savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		m_is_clicked=savedInstanceState.getBoolean(KEY_IS_CLICKED);
		m_is_modify=savedInstanceState.getBoolean(KEY_IS_MODIFY);
	}

	/*------------------------------------------------------------------*\
		戻った時の処理
	\*------------------------------------------------------------------*/
	@Override public void cancelCancelDialog()
	{
		// The user stayed, so the activity remains open and back can ask again.
		m_is_dlg_opening=false;
	}
	@Override public void applyCancelDialog()
	{
		m_is_dlg_opening=false;
		// The result stays RESULT_CANCELED because OK was never pressed.
		finish();
	}

	/*------------------------------------------------------------------*\
		掛け合わせ数の表示
	\*------------------------------------------------------------------*/
	private void displayNum()
	{
		int this_double_num=0,this_triple_num=0;
		for(int i=0;i<m_data.getMatchNum();++i)
		{
			final CheckBox chkb_home_win=m_chk_home_win.get(i);
			final CheckBox chkb_draw=m_chk_draw.get(i);
			final CheckBox chkb_away_win=m_chk_away_win.get(i);

			int check_num=0;
			if(chkb_home_win.isChecked()) ++check_num;
			if(chkb_draw.isChecked()) ++check_num;
			if(chkb_away_win.isChecked()) ++check_num;

			// Same counting as in OnChk; a row with 0 or 1 marks counts as neither.
			if(check_num==2) ++this_double_num;
			else if(check_num==3) ++this_triple_num;
		}
		m_txt_double_num.setText(String.valueOf(this_double_num));
		m_txt_triple_num.setText(String.valueOf(this_triple_num));

		// Example: two doubled rows and one tripled row give 2×2×3=12; with no doubled or tripled
		// rows the total shows 1.
		int this_total_num=1;
		for(int i=0;i<this_double_num;++i) this_total_num*=2;
		for(int i=0;i<this_triple_num;++i) this_total_num*=3;
		m_txt_total_num.setText(String.valueOf(this_total_num));
	}

	/*------------------------------------------------------------------*\
		ＩＤ取得
	\*------------------------------------------------------------------*/
	private void getChkId(final ArrayList<Integer> chk_home_win_id,final ArrayList<Integer> chk_draw_id,final ArrayList<Integer> chk_away_win_id)
	{
		//--- ﾎｰﾑｶｰﾄﾞ勝敗判定チェック
		chk_home_win_id.add(R.id.chk_bmr_home_win_1);
		// Entry i of each list becomes the ID of row i's box, so the three lists must stay the
		// same length and in match order.
		chk_home_win_id.add(R.id.chk_bmr_home_win_2);
		chk_home_win_id.add(R.id.chk_bmr_home_win_3);
		chk_home_win_id.add(R.id.chk_bmr_home_win_4);
		chk_home_win_id.add(R.id.chk_bmr_home_win_5);
		chk_home_win_id.add(R.id.chk_bmr_home_win_6);
		chk_home_win_id.add(R.id.chk_bmr_home_win_7);
		chk_home_win_id.add(R.id.chk_bmr_home_win_8);
		chk_home_win_id.add(R.id.chk_bmr_home_win_9);
		chk_home_win_id.add(R.id.chk_bmr_home_win_10);
		chk_home_win_id.add(R.id.chk_bmr_home_win_11);
		chk_home_win_id.add(R.id.chk_bmr_home_win_12);
		chk_home_win_id.add(R.id.chk_bmr_home_win_13);

		//--- 引き分け判定チェック
		chk_draw_id.add(R.id.chk_bmr_draw_1);
		chk_draw_id.add(R.id.chk_bmr_draw_2);
		chk_draw_id.add(R.id.chk_bmr_draw_3);
		chk_draw_id.add(R.id.chk_bmr_draw_4);
		chk_draw_id.add(R.id.chk_bmr_draw_5);
		chk_draw_id.add(R.id.chk_bmr_draw_6);
		chk_draw_id.add(R.id.chk_bmr_draw_7);
		chk_draw_id.add(R.id.chk_bmr_draw_8);
		chk_draw_id.add(R.id.chk_bmr_draw_9);
		chk_draw_id.add(R.id.chk_bmr_draw_10);
		chk_draw_id.add(R.id.chk_bmr_draw_11);
		chk_draw_id.add(R.id.chk_bmr_draw_12);
		chk_draw_id.add(R.id.chk_bmr_draw_13);

		//--- ﾋﾞｼﾞﾀｰｶｰﾄﾞ勝敗判定チェック
		chk_away_win_id.add(R.id.chk_bmr_away_win_1);
		chk_away_win_id.add(R.id.chk_bmr_away_win_2);
		chk_away_win_id.add(R.id.chk_bmr_away_win_3);
		chk_away_win_id.add(R.id.chk_bmr_away_win_4);
		chk_away_win_id.add(R.id.chk_bmr_away_win_5);
		chk_away_win_id.add(R.id.chk_bmr_away_win_6);
		chk_away_win_id.add(R.id.chk_bmr_away_win_7);
		chk_away_win_id.add(R.id.chk_bmr_away_win_8);
		chk_away_win_id.add(R.id.chk_bmr_away_win_9);
		chk_away_win_id.add(R.id.chk_bmr_away_win_10);
		chk_away_win_id.add(R.id.chk_bmr_away_win_11);
		chk_away_win_id.add(R.id.chk_bmr_away_win_12);
		chk_away_win_id.add(R.id.chk_bmr_away_win_13);
	}
}
