/*
 * Lets the user enter or edit the round, the home and away team names of each match and a grade
 * for one battle entry, and hands them back to the caller as an activity result. onCreate reads
 * the kind, data index and add flag from the launching Intent and builds one row per match, using
 * the kind's match count. When editing, it fills the rows from the TotoBattleData stored in the
 * application at that index. Text watchers and the grade spinner set m_is_modify and keep OK
 * enabled only while every field is non-empty, and a modified form makes back press ask for
 * confirmation first. The click guard, dialog flag, grade position and scroll position are saved
 * and restored across recreation.
 */
package jp.fenroto.evenhead.toto.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.MiniTotoA;
import jp.fenroto.evenhead.toto.data.MiniTotoB;
import jp.fenroto.evenhead.toto.data.Toto;
import jp.fenroto.evenhead.toto.data.Toto100Big;
import jp.fenroto.evenhead.toto.data.Toto5;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoBig;
import jp.fenroto.evenhead.toto.data.TotoBig1000;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoMiniBig;

/**
 * 各試合の対戦名を入力する
 */
public class InputNameActivity 
	extends FragmentActivity 
	implements CancelCheckDlgFragment.CloseCancelDialog 
{
	/**
	 * Index of the entry in the application's data list; it is echoed unchanged in the OK result
	 * so the caller can tell which entry the names belong to.
	 */
	private int m_data_idx ;
	private byte m_kind ;
	/**
	 * Lowest grade offered for this kind. Spinner position 0 stands for it, so grade = m_min_grade
	 * + position; for TotoBig, position 2 gives grade 6.
	 */
	private int m_min_grade ;
	private EditText m_edit_round ;
	private ExtendSpinner m_cmb_grade ;		// 等
	private final ArrayList<EditText> m_edit_home_team = new ArrayList<EditText>() ;	// ホームチーム
	private final ArrayList<EditText> m_edit_away_team = new ArrayList<EditText>() ;	// アウェーチーム
	private Button m_btn_ok ;

	private boolean m_is_modify ;			// 編集ありフラグ
	/**
	 * Shared by the back-press confirmation and the spinner's popup check
	 * (SpinnerClickCheckListener), so only one of those dialogs is opened at a time.
	 */
	private boolean m_is_dlg_opening = false ;
	/**
	 * Set by the first OK or Cancel click, so further taps before finish() takes effect return at
	 * once instead of building another result.
	 */
	private boolean m_is_clicked = false ;
	private ScrollView m_sv_whole ;
	/**
	 * Scroll restore posted after recreation and still pending. While it is non-null,
	 * onSaveInstanceState saves its target, because the ScrollView has not been scrolled there
	 * yet.
	 */
	private WholeScroll m_run_whole_scroll = null ;
	/**
	 * Position most recently recorded for the grade spinner, used to tell a real user change from
	 * a repeat callback.
	 */
	private int m_sel_pos ;					// 等の位置

	// 状態保存用キー値
	private static final String KEY_IS_CLICKED = "is clicked" ;
	private static final String KEY_IS_DLG_OPENING = "is dialog opening" ;
	private static final String KEY_WHOLE_SCROLL = "scroll of whole" ;
	private static final String KEY_IS_MODIFY = "is modify" ;
	private static final String KEY_SELECT_POSITION = "select position" ;
	private static final String KEY_CMB_GRADE = "popup for combo grade" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_name);

		m_sv_whole = (ScrollView)findViewById(R.id.sv_in_whole) ;
		m_edit_round = (EditText)findViewById(R.id.edit_in_round) ;
		TextView txt_kind = (TextView)findViewById(R.id.txt_in_kind) ;
		m_cmb_grade = (ExtendSpinner)findViewById(R.id.cmb_in_grade) ;
		LinearLayout ll_rec = (LinearLayout)findViewById(R.id.ll_in_rec) ;
		m_btn_ok = (Button)findViewById(R.id.btn_in_ok) ;
		Button btn_cancel = (Button)findViewById(R.id.btn_in_cancel) ;

		m_btn_ok.setOnClickListener(new OnOk()) ;
		btn_cancel.setOnClickListener(new OnCancel()) ;
		
// ■ 呼び出し元から取得
		// - 種別
		final Intent intent = getIntent() ;
		// A missing extra gives kind 0, which falls to the default grade branch below and to a
		// match count of 0 unless 0 matches one of the listed kinds.
		m_kind = intent.getByteExtra(getString(R.string.IntentExtraKind), (byte) 0) ;
		// - データID
		m_data_idx = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0) ;
		// The watcher is attached before the edit-mode setText calls, so those calls also run the
		// OK-button check. The modified flag they set is overwritten at the end of onCreate.
		m_edit_round.addTextChangedListener(new OnEdit()) ;
// ■ 画面構築
		// - 種別
		txt_kind.setText(TotoFactory.getKindString(m_kind)) ;
		// - 等
		int sel_grade ;
		// --- 指定可能な等
		ArrayList<String> a_grade = new ArrayList<String>() ;
		// Each kind offers a consecutive run of grades starting at m_min_grade, one spinner label
		// per grade, and picks a default grade inside that run.
		switch (m_kind) {
		case Toto.KIND:
			m_min_grade = 2 ;
			a_grade.add("\uff12\u7b49") ;
			a_grade.add("\uff13\u7b49") ;
			sel_grade = 3 ;
			break ;
		case TotoBig.KIND:
			m_min_grade = 4 ;
			a_grade.add("\uff14\u7b49") ;
			a_grade.add("\uff15\u7b49") ;
			a_grade.add("\uff16\u7b49") ;
			sel_grade = 6 ;
			break ;
		case TotoBig1000.KIND:
			m_min_grade = 4 ;
			a_grade.add("\uff14\u7b49") ;
			sel_grade = 4 ;
			break ;
		case TotoMiniBig.KIND:
			m_min_grade = 3 ;
			a_grade.add("\uff13\u7b49") ;
			sel_grade = 3 ;
			break ;
		case Toto100Big.KIND:
			m_min_grade = 5 ;
			a_grade.add("\uff15\u7b49") ;
			sel_grade = 5 ;
			break ;
		// Every kind not listed here, including the mini kinds, offers a single entry that stands
		// for grade 1.
		default:
			m_min_grade = 1 ;
			a_grade.add("\uff11\u7b49") ;
			sel_grade = 1 ;
			break ;
		}
		// --- コンボをセット
		ArrayAdapter<String> adapt = new ArrayAdapter<String>(InputNameActivity.this, android.R.layout.simple_spinner_item, a_grade) ;
		adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) ;
		m_cmb_grade.setAdapter(adapt) ;
		// Converts the default grade to a list position; for Toto, 3 - 2 = 1 selects the second
		// entry.
		m_sel_pos = sel_grade - m_min_grade ;
		m_cmb_grade.setSelection(m_sel_pos) ;		// 初期選択位置
		m_cmb_grade.setOnItemSelectedListener(new OnCmbGrade()) ;
		m_cmb_grade.setClickCheckListener(new SpinnerClickCheckListener()) ;

		// - レコード
		ArrayList<Integer> a_id_home = new ArrayList<Integer>() ;
		ArrayList<Integer> a_id_away = new ArrayList<Integer>() ;
		// Both lists get 14 IDs, as many as the largest match count, so get(i) stays in range for
		// every kind.
		getEditId(a_id_home, a_id_away) ;
		final int match_num = getTargetMatchNum() ;
		for (int i = 0 ; i < match_num ; i++) {
			View view_rec = View.inflate(this, R.layout.input_name_rec, null) ;
			ll_rec.addView(view_rec) ;
			TextView txt_no = (TextView)view_rec.findViewById(R.id.txt_inr_no) ;
			EditText edit_home_team = (EditText)view_rec.findViewById(R.id.edit_inr_home_team) ;
			// Every inflated row carries the same layout IDs. Giving each EditText its own ID lets
			// the framework save and restore each row's text separately when the activity is
			// recreated.
			edit_home_team.setId(a_id_home.get(i)) ;
			edit_home_team.addTextChangedListener(new OnEdit()) ;
			m_edit_home_team.add(edit_home_team) ;
			EditText edit_away_team = (EditText)view_rec.findViewById(R.id.edit_inr_away_team) ;
			edit_away_team.setId(a_id_away.get(i)) ;
			edit_away_team.addTextChangedListener(new OnEdit()) ;
			m_edit_away_team.add(edit_away_team) ;
			txt_no.setText((i + 1) + ".") ;
		}

// ■ 画面に表示するデータを取得
		final boolean is_add = intent.getBooleanExtra(getString(R.string.IntentExtraIsAdd), true) ;
		// A missing extra counts as add. In edit mode the entry at m_data_idx must be a
		// TotoBattleData or the cast throws.
		if (!is_add) {
			// アプリケーションから情報を取得
			final TotoBattleData battle_data = (TotoBattleData)((TotoApp)getApplication()).getData().getData().get(m_data_idx) ;
			// - 回
			m_edit_round.setText(battle_data.getRound()) ;
			m_edit_round.setSelection(battle_data.getRound().length()) ;
			// - 試合
			final ArrayList<String> a_home_team = battle_data.getHomeTeam() ;
			final ArrayList<String> a_away_team = battle_data.getAwayTeam() ;
			// The stored team lists need at least match_num entries, or get(i) throws.
			for (int i = 0 ; i < match_num ; ++i) {
				m_edit_home_team.get(i).setText(a_home_team.get(i)) ;
				m_edit_home_team.get(i).setSelection(a_home_team.get(i).length()) ;
				m_edit_away_team.get(i).setText(a_away_team.get(i)) ;
				m_edit_away_team.get(i).setSelection(a_away_team.get(i).length()) ;
			}
			// - 等
			int sel_pos = battle_data.getKinNum() - m_min_grade ;
			m_sel_pos = sel_pos ;
			m_cmb_grade.setSelection(sel_pos) ;
		}

		// ■ 追加時は編集あり状態、変更時は編集なし状態とする
		m_is_modify = is_add ;
		
		// The form counts as modified from the start only when adding; an unchanged edit form can
		// be left without confirmation. The result defaults to RESULT_CANCELED, so back press,
		// Cancel or confirming the discard all report cancellation, and only OK replaces it.
		setResult(RESULT_CANCELED, null) ;
	}

	/**
	 * 「戻る」ボタンを押したときの処理
	 */
	@Override
	public void onBackPressed() {
		// Back press only closes the form straight away when nothing has changed; otherwise it
		// shows the confirmation dialog, unless a dialog is already open.
		if (m_is_modify) {
			if (m_is_dlg_opening){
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
	 * 破棄時の処理
	 */
	@Override
	protected void onDestroy() {
		// Closes any grade popup the spinner holds before the activity goes away.
		m_cmb_grade.closeDialog() ;
		super.onDestroy();
	}

	/**
	 * 状態を保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While a restore is still pending, the current scroll is not yet valid, so the pending
		// target is saved instead.
		int pos = (null != m_run_whole_scroll) ? m_run_whole_scroll.m_pos: m_sv_whole.getScrollY() ;
		outState.putInt(KEY_WHOLE_SCROLL, pos) ;
		outState.putInt(KEY_SELECT_POSITION, m_sel_pos) ;
		// Saves the spinner's own popup state so an open grade list can reappear after recreation.
		outState.putBundle(KEY_CMB_GRADE, m_cmb_grade.saveManagedDialogs()) ;
		outState.putBoolean(KEY_IS_MODIFY, m_is_modify) ;
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening) ;
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked) ;
	}

	/**
	 * 状態を復元
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int scroll_pos = savedInstanceState.getInt(KEY_WHOLE_SCROLL) ;
		// Posting runs the scroll after the view has been laid out; scrolling here directly could
		// be lost.
		m_run_whole_scroll = new WholeScroll(scroll_pos) ;
		m_sv_whole.post(m_run_whole_scroll) ;
		m_sel_pos = savedInstanceState.getInt(KEY_SELECT_POSITION) ;
		// This runs after onCreate, so it overrides the default or stored grade chosen there with
		// the one the user had picked.
		m_cmb_grade.setSelection(m_sel_pos) ;
		m_cmb_grade.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_GRADE)) ;
		m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY) ;
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING) ;
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED) ;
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
			// Cleared first, so later saves read the live scroll position.
			m_run_whole_scroll = null ;
			m_sv_whole.scrollTo(0, m_pos) ;
		}
	}

	/**
	 * 決定ボタンを押したときの処理
	 */
	private class OnOk implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (m_is_clicked) {
				return ;
			}
			m_is_clicked = true ;
			final Intent intent = new Intent() ;
			intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx) ;
			intent.putExtra(getString(R.string.InputNameIntentExtraRound), m_edit_round.getText().toString()) ;
			final NameList data = new NameList() ;
			final int match_num = getTargetMatchNum() ;
			for (int i = 0 ; i < match_num ; ++i) {
				data.add(
					m_edit_home_team.get(i).getText().toString(), 
					m_edit_away_team.get(i).getText().toString()) ;
			}
			intent.putExtra(getString(R.string.InputNameIntentExtraList), data) ;
			// Turns the list position back into a grade; for TotoBig, position 0 yields grade 4.
			intent.putExtra(getString(R.string.InputNameIntentExtraGrade), m_min_grade + m_cmb_grade.getSelectedItemPosition()) ;
			setResult(RESULT_OK, intent) ;
			finish() ;
		}
	}

	/**
	 * キャンセルボタンを押したときの処理
	 */
	private class OnCancel implements View.OnClickListener {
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
		 * OK is allowed only when the round and both team names of every displayed match are
		 * non-empty; the first empty field found returns false.
		 */
		private boolean isEnableOkButton() {
			String round = m_edit_round.getText().toString() ;
			if (round.isEmpty()) {
				return false ;
			}
			final int match_num = getTargetMatchNum() ;
			for (int i = 0 ; i < match_num ; ++i) {
				String home_team = m_edit_home_team.get(i).getText().toString() ;
				if (home_team.isEmpty()) {
					return false ;
				}
				String away_team = m_edit_away_team.get(i).getText().toString() ;
				if (away_team.isEmpty()) {
					return false ;
				}
			}
			return true ;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Any text change, even one that restores the previous text, marks the form modified.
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
	 * 等(コンボ)
	 */
	private class OnCmbGrade implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Callbacks that report the position already recorded, such as the one for a
			// programmatic selection, leave the modified flag alone.
			if (m_sel_pos != position) {
				m_sel_pos = position ;
				m_is_modify = true ;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * スピナーが、ダイアログをオープンしているか否かを判定するためのクラス
	 */
	private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener {
		/**
		 * Lets the spinner record and query its popup through the same flag the back-press dialog
		 * uses.
		 */
		@Override
		public void openDialog() {
			m_is_dlg_opening = true ;
		}

		@Override
		public boolean isDialogOpening() {
			return m_is_dlg_opening ;
		}

		@Override
		public void closeDialog() {
			m_is_dlg_opening = false ;
		}
	}

	/**
	 * 編集確認ダイアログでキャンセルを選択した場合の処理
	 */
	@Override
	public void cancelCancelDialog() {
		// The user chose to keep editing; clearing the flag lets a later back press show the
		// dialog again.
		m_is_dlg_opening = false ;
	}

	/**
	 * 編集確認ダイアログで変更破棄を選択した場合の処理
	 */
	@Override
	public void applyCancelDialog() {
		// Finishes with the RESULT_CANCELED set in onCreate, discarding the edits.
		m_is_dlg_opening = false ;
		finish() ;
	}
	
	/**
	 * 種別に応じた対象件数を取得
	 * @return 対象件数
	 */
	private int getTargetMatchNum() {
		// Kinds not listed keep 0, so no rows are built and the check and OK loops do nothing.
		int match = 0 ;
		switch (m_kind) {
		case Toto.KIND:
			match = 13 ;
			break ;
		case MiniTotoA.KIND:
		case MiniTotoB.KIND:
		case Toto5.KIND:
			match = 5 ;
			break ;
		case TotoBig.KIND:
		case Toto100Big.KIND:
			match = 14 ;
			break ;
		case TotoBig1000.KIND:
			match = 11 ;
			break ;
		case TotoMiniBig.KIND:
			match = 9 ;
			break ;
		}
		return match ;
	}

	/**
	 * ホーム、アウェーチームの View ID を取得
	 * @param out_home [out] ホーム
	 * @param out_away [out] アウェー
	 */
	private void getEditId(ArrayList<Integer> out_home, ArrayList<Integer> out_away) {
		out_home.add(R.id.edit_inr_home_team_1) ;
		out_home.add(R.id.edit_inr_home_team_2) ;
		out_home.add(R.id.edit_inr_home_team_3) ;
		out_home.add(R.id.edit_inr_home_team_4) ;
		out_home.add(R.id.edit_inr_home_team_5) ;
		out_home.add(R.id.edit_inr_home_team_6) ;
		out_home.add(R.id.edit_inr_home_team_7) ;
		out_home.add(R.id.edit_inr_home_team_8) ;
		out_home.add(R.id.edit_inr_home_team_9) ;
		out_home.add(R.id.edit_inr_home_team_10) ;
		out_home.add(R.id.edit_inr_home_team_11) ;
		out_home.add(R.id.edit_inr_home_team_12) ;
		out_home.add(R.id.edit_inr_home_team_13) ;
		out_home.add(R.id.edit_inr_home_team_14) ;

		out_away.add(R.id.edit_inr_away_team_1) ;
		out_away.add(R.id.edit_inr_away_team_2) ;
		out_away.add(R.id.edit_inr_away_team_3) ;
		out_away.add(R.id.edit_inr_away_team_4) ;
		out_away.add(R.id.edit_inr_away_team_5) ;
		out_away.add(R.id.edit_inr_away_team_6) ;
		out_away.add(R.id.edit_inr_away_team_7) ;
		out_away.add(R.id.edit_inr_away_team_8) ;
		out_away.add(R.id.edit_inr_away_team_9) ;
		out_away.add(R.id.edit_inr_away_team_10) ;
		out_away.add(R.id.edit_inr_away_team_11) ;
		out_away.add(R.id.edit_inr_away_team_12) ;
		out_away.add(R.id.edit_inr_away_team_13) ;
		out_away.add(R.id.edit_inr_away_team_14) ;
	}
}
