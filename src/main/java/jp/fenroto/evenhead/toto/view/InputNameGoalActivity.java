/*
 * Lets the user enter or edit the round and a list of names for a goal-type entry, and returns
 * them to the caller as an activity result. The kind read from the launching Intent decides how
 * many name rows are built; in edit mode they are filled from the TotoGoalData stored in the
 * application at the given index. Text watchers mark the form modified and enable OK only when
 * every field is filled. A modified form makes back press show a confirmation dialog. The click
 * guard, dialog flag, modified flag and scroll position are carried across recreation in the
 * saved-instance Bundle.
 */
package jp.fenroto.evenhead.toto.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoGoal;
import jp.fenroto.evenhead.toto.data.TotoGoal2;
import jp.fenroto.evenhead.toto.data.TotoGoal3;
import jp.fenroto.evenhead.toto.data.TotoGoalData;

/**
 * ゴール数の対象者の名前を入力するクラス
 */
public class InputNameGoalActivity 
	extends FragmentActivity 
	implements CancelCheckDlgFragment.CloseCancelDialog 
{
	/**
	 * Index of the entry in the application's data list, returned unchanged with the OK result.
	 */
	private int m_data_idx ;
	private byte m_kind ;
	private EditText m_edit_round ;				// 回
	private final ArrayList<EditText> m_edit_team = new ArrayList<>() ;	// チーム
	private Button m_btn_ok ;

	/**
	 * True while the discard-confirmation dialog is shown, so repeated back presses do not stack
	 * dialogs.
	 */
	private boolean m_is_dlg_opening = false ;
	/**
	 * Set by the first OK or Cancel click so later taps before finish() return without acting
	 * again.
	 */
	private boolean m_is_clicked = false ;
	private boolean m_is_modify ;

	private ScrollView m_sv_whole ;
	/**
	 * Pending scroll restore after recreation; while it is non-null, its target is what gets
	 * saved.
	 */
	private WholeScroll m_run_whole_scroll = null ;
	
	// 状態保存用キー値
	private static final String KEY_IS_CLICKED = "is clicked" ;
	private static final String KEY_IS_DLG_OPENING = "is dialog opening" ;
	private static final String KEY_WHOLE_SCROLL = "scroll of whole" ;
	private static final String KEY_IS_MODIFY = "is modify" ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_name_goal);

		m_sv_whole = (ScrollView)findViewById(R.id.sv_ing_whole) ;
		m_edit_round = (EditText)findViewById(R.id.edit_ing_round) ;
		TextView txt_kind = (TextView)findViewById(R.id.txt_ing_kind) ;
		LinearLayout ll_rec = (LinearLayout)findViewById(R.id.ll_ing_rec) ;
		m_btn_ok = (Button)findViewById(R.id.btn_ing_ok) ;
		Button btn_cancel = (Button)findViewById(R.id.btn_ing_cancel) ;

		m_btn_ok.setOnClickListener(new OnOk()) ;
		btn_cancel.setOnClickListener(new OnCancel()) ;

		// ■ 呼び出し元から取得
		final Intent intent = getIntent() ;
		// - 種別
		m_kind = intent.getByteExtra(getString(R.string.IntentExtraKind), (byte) 0) ;
		// - データID
		m_data_idx = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0) ;
		// ■ 画面構築
		// - 種別
		txt_kind.setText(TotoFactory.getKindString(m_kind)) ;

		// Attached before the edit-mode setText calls, which therefore refresh the OK button; the
		// modified flag they set is reset at the end of onCreate.
		m_edit_round.addTextChangedListener(new OnEdit()) ;

		// - レコード
		final ArrayList<Integer> a_id_team = new ArrayList<>() ;
		// Ten distinct IDs, enough for the largest row count (10), so that rows built from one
		// layout can each keep their text across recreation.
		a_id_team.add(R.id.edit_ingr_team_1) ;
		a_id_team.add(R.id.edit_ingr_team_2) ;
		a_id_team.add(R.id.edit_ingr_team_3) ;
		a_id_team.add(R.id.edit_ingr_team_4) ;
		a_id_team.add(R.id.edit_ingr_team_5) ;
		a_id_team.add(R.id.edit_ingr_team_6) ;
		a_id_team.add(R.id.edit_ingr_team_7) ;
		a_id_team.add(R.id.edit_ingr_team_8) ;
		a_id_team.add(R.id.edit_ingr_team_9) ;
		a_id_team.add(R.id.edit_ingr_team_10) ;
		// The row count is 0 for kinds not handled in getTeamNum, which leaves the list empty.
		final int team_num = getTeamNum() ;

		for (int i = 0 ; i < team_num ; ++i) {
			View view_rec = View.inflate(this, R.layout.input_name_goal_rec, null) ;
			ll_rec.addView(view_rec) ;
			TextView txt_no = (TextView)view_rec.findViewById(R.id.txt_ingr_no) ;
			EditText edit_team = (EditText)view_rec.findViewById(R.id.edit_ingr_team) ;
			edit_team.setId(a_id_team.get(i)) ;
			edit_team.addTextChangedListener(new OnEdit()) ;
			m_edit_team.add(edit_team) ;
			txt_no.setText((i + 1) + ".") ;
		}

// ■ 画面に表示するデータを取得
		final boolean is_add = intent.getBooleanExtra(getString(R.string.IntentExtraIsAdd), true) ;
		// A missing extra counts as add. In edit mode the entry at m_data_idx must be a
		// TotoGoalData, and its team list needs at least team_num names.
		if (!is_add) {
			// - アプリケーションから情報を取得
			final TotoGoalData goal_data = (TotoGoalData)((TotoApp)getApplication()).getData().getData().get(m_data_idx) ;
			// - 回
			m_edit_round.setText(goal_data.getRound()) ;
			m_edit_round.setSelection(goal_data.getRound().length()) ;
			// - チーム
			final ArrayList<String> a_team = goal_data.getTeam() ;
			for (int i = 0 ; i < team_num ; ++i) {
				m_edit_team.get(i).setText(a_team.get(i)) ;
				m_edit_team.get(i).setSelection(a_team.get(i).length()) ;
			}
		}
		
		// ■ 追加時は編集あり状態、変更時は編集なし状態とする
		m_is_modify = is_add ;
		
		// The form counts as modified from the start only when adding. The result starts as
		// RESULT_CANCELED, so leaving without OK reports cancellation.
		setResult(RESULT_CANCELED, null) ;
	}

	/**
	 * ゴール数のチーム数(人数)を取得
	 * @return	チーム数
	 */
	private int getTeamNum() {
		// Number of name rows for the kind; any other kind gets 0.
		int team_num = 0 ;
		switch (m_kind){
		case TotoGoal3.KIND:
			// チーム数
			team_num = 6 ;
			break ;
		case TotoGoal2.KIND:
			// チーム数
			team_num = 4 ;
			break ;

		case TotoGoal.KIND:
			// 得点人数
			team_num = 10 ;
			break ;
		}
		return team_num ;
	}

	/**
	 * 戻るボタンを押したときの処理
	 */
	@Override
	public void onBackPressed() {
		// Closes straight away only when unmodified; otherwise it shows the confirmation once, and
		// a repeat press while it is open is ignored.
		if (m_is_modify) {
			if (m_is_dlg_opening) {
				return ;
			}
			m_is_dlg_opening = true ;
			CancelCheckDlgFragment.show(getSupportFragmentManager()) ;
		}
		else {
			super.onBackPressed() ;
		}
	}

	/**
	 * 状態を保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A pending restore target is saved in place of a scroll position that has not been
		// applied yet.
		int pos = (null != m_run_whole_scroll) ? m_run_whole_scroll.m_pos: m_sv_whole.getScrollY() ;
		outState.putInt(KEY_WHOLE_SCROLL, pos) ;
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening) ;
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked) ;
		outState.putBoolean(KEY_IS_MODIFY, m_is_modify) ;
	}

	/**
	 * 状態を復元
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int scroll_pos = savedInstanceState.getInt(KEY_WHOLE_SCROLL) ;
		// Posted so the scroll happens after layout, once the rows exist and have height.
		m_run_whole_scroll = new WholeScroll(scroll_pos) ;
		m_sv_whole.post(m_run_whole_scroll) ;
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING) ;
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED) ;
		m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY) ;
	}

	/**
	 * スクロール位置を復元するためのRunnable
	 */
	private class WholeScroll implements Runnable {
		private final int m_pos ;
		private WholeScroll(int pos) {
			m_pos = pos ;
		}

		@Override
		public void run() {
			// Cleared first so later saves use the live position.
			m_run_whole_scroll = null ;
			m_sv_whole.scrollTo(0, m_pos) ;
		}
	}

	/**
	 * 保存ボタンを押したときの処理
	 */
	class OnOk implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (m_is_clicked) {
				return ;
			}
			m_is_clicked = true ;
			final Intent intent = new Intent() ;
			intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx) ;
			intent.putExtra(getString(R.string.InputNameGoalIntentExtraRound), m_edit_round.getText().toString()) ;
			final NameGoalList data = new NameGoalList() ;
			final int team_num = getTeamNum() ;
			for (int i = 0 ; i < team_num ; ++i) {
				// Names are added in row order, so the receiver gets them indexed as displayed.
				data.add(m_edit_team.get(i).getText().toString()) ;
			}
			intent.putExtra(getString(R.string.InputNameGoalIntentExtraList), data) ;
			setResult(RESULT_OK, intent) ;
			finish();
		}
	}

	/**
	 * キャンセルボタンを押したときの処理
	 */
	class OnCancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (m_is_clicked) {
				return ;
			}
			m_is_clicked = true ;
			finish() ;
		}
	}
	
	/**
	 * 編集
	 */
	private class OnEdit implements TextWatcher {
		/**
		 * OK is allowed only when the round and every displayed name are non-empty.
		 */
		private boolean isEnableOkButton() {
			String round = m_edit_round.getText().toString() ;
			if (round.isEmpty()) {
				return false ;
			}
			final int team_num = getTeamNum() ;
			for (int i = 0 ; i < team_num ; ++i) {
				String team = m_edit_team.get(i).getText().toString() ;
				if (team.isEmpty()) {
					return false ;
				}
			}
			return true ;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit marks the form modified, which makes back press ask for confirmation.
			m_is_modify = true ;
			m_btn_ok.setEnabled(isEnableOkButton()) ;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}


	/**
	 * 編集確認ダイアログでキャンセルを選択した場合の処理
	 */
	@Override
	public void cancelCancelDialog() {
		// Keeps the form open and allows the dialog to be shown again later.
		m_is_dlg_opening = false ;
	}

	/**
	 * 編集確認ダイアログで変更破棄を選択した場合の処理
	 */
	@Override
	public void applyCancelDialog() {
		// Finishes with the RESULT_CANCELED set in onCreate, so the edits are dropped.
		m_is_dlg_opening = false ;
		finish() ;
	}
	
}
