/*
 * Screen for entering one goal-toto draw's results: each team gets a row of six choices, plus
 * prize amounts per grade and a spinner that sets whether payouts are unsettled, decided or
 * refunded. onCreate builds the rows from the TotoGoalData picked by the intent's index and checks
 * the stored results. Checking those options runs OnOpt, which rebuilds the spinner choices in
 * m_kin_flag, so the spinner is set up only after the rows exist. On OK the choices are packed
 * into a ResultGoalInfo and returned with RESULT_OK. Cancel, or back after confirming, returns
 * RESULT_CANCELED.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendNumEditText;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.KinFlagKind;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalResult;
import jp.fenroto.evenhead.toto.data.TotoGoalResultKind;
import lombok.AllArgsConstructor;

/**
 * ゴールトトの結果入力画面のアクティビティ
 */
public class InputResultGoalActivity extends FragmentActivity implements
		CancelCheckDlgFragment.CloseCancelDialog {

	//region 定数
	private static final String KEY_SCROLL_Y = "scroll y";
	/**
	 * Bundle keys for the spinner position, the spinner's own dialog state and the three guard
	 * flags, so they survive a configuration change.
	 */
	private static final String KEY_SEL_CMB_WINNING = "select position of combo winning";
	private static final String KEY_CMB_WINNING = "popup for combo winning";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	private static final String KEY_IS_CLICKED = "is clicked";
	private static final String KEY_IS_MODIFY = "is modify";
	//endregion

	//region メンバ変数
	private TotoGoalData m_data;
	/**
	 * Outer scroll view; its position is saved and restored through WholeScroll.
	 */
	private ScrollView m_sv;
	/**
	 * Index into the application's data list, read from the intent and sent back in the result
	 * intent so the caller knows which entry was edited.
	 */
	private int m_data_idx;
	/**
	 * Spinner whose items match m_kin_flag one to one.
	 */
	private ExtendSpinner m_cmb_winning;
	/**
	 * Last spinner position this activity handled, so a selection event that repeats it does not
	 * count as a user change.
	 */
	private int m_sel_cmb_winning;
	/**
	 * Each option list is indexed by team row: element i belongs to the i-th inflated row.
	 */
	private final ArrayList<RadioButton> m_opt_goal_0 = new ArrayList<>();
	private final ArrayList<RadioButton> m_opt_goal_1 = new ArrayList<>();
	private final ArrayList<RadioButton> m_opt_goal_2 = new ArrayList<>();
	private final ArrayList<RadioButton> m_opt_goal_3 = new ArrayList<>();
	private final ArrayList<RadioButton> m_opt_stop = new ArrayList<>();
	private final ArrayList<RadioButton> m_opt_none = new ArrayList<>();
	/**
	 * Amount fields, one per prize grade, in grade order.
	 */
	private final ArrayList<EditText> m_edit_amount = new ArrayList<>();
	/**
	 * Payout states behind the spinner items, in the same order; OnOpt replaces the whole list
	 * when the valid choices change.
	 */
	private ArrayList<KinFlagKind> m_kin_flag = new ArrayList<>();
	/**
	 * Shared by the back-key confirmation dialog and the spinner dialog, so only one of them can
	 * open at a time.
	 */
	private boolean m_is_dlg_opening = false;
	/**
	 * Set by the first OK or Cancel tap so a second tap before finish() does nothing.
	 */
	private boolean m_is_clicked = false;
	/**
	 * True once the user changes anything; decides whether back asks for confirmation.
	 */
	private boolean m_is_modify;
	/**
	 * Pending restore scroll, non-null only until it has run.
	 */
	private WholeScroll m_run_whole_scroll = null;
	//endregion

	//region ライフサイクルイベント

	/**
	 * 初期化する
	 *
	 * @param savedInstanceState 再セットするインスタンス状態を保持するBundle
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_result_goal);

		m_sv =
			(ScrollView)findViewById(R.id.sv_irg);
		final TextView txt_round =
			(TextView)findViewById(R.id.txt_irg_round);
		final TextView txt_kind = (TextView)findViewById(R.id.txt_irg_kind);
		final LinearLayout ll_rec =
			(LinearLayout)findViewById(R.id.ll_irg_rec);
		m_cmb_winning =
			(ExtendSpinner)findViewById(R.id.cmb_irg_winning);
		final LinearLayout ll_money =
			(LinearLayout)findViewById(R.id.ll_irg_money);
		final Button btn_ok =
			(Button)findViewById(R.id.btn_irg_ok);
		final Button btn_cancel =
			(Button)findViewById(R.id.btn_irg_cancel);
		m_cmb_winning.setOnItemSelectedListener(new OnCmbWinning());
		btn_ok.setOnClickListener(new OnOk());
		btn_cancel.setOnClickListener(new OnCancel());

		final Intent intent = getIntent();
		// Defaults to row 0 when the caller supplies no index.
		m_data_idx =
			intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);
		m_data =
			(TotoGoalData)((TotoApp)getApplication())
				.getData().getData().get(m_data_idx);
		txt_round.setText(m_data.getRound());
		txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));
		final ArrayList<String> team = m_data.getTeam();
		final TotoGoalResult result = m_data.getResult();
		final int team_num = m_data.getTeamNum();

		// 対戦結果のレコード定義
		final ArrayList<Integer> opt_g_0_ids = new ArrayList<>();
		// Each ID list holds ten entries, so the loop below handles at most ten teams.
		getOptGoal0Id(opt_g_0_ids);
		final ArrayList<Integer> opt_g_1_ids = new ArrayList<>();
		getOptGoal1Id(opt_g_1_ids);
		final ArrayList<Integer> opt_g_2_ids = new ArrayList<>();
		getOptGoal2Id(opt_g_2_ids);
		final ArrayList<Integer> opt_g_3_ids = new ArrayList<>();
		getOptGoal3Id(opt_g_3_ids);
		final ArrayList<Integer> opt_stop_ids = new ArrayList<>();
		getOptStopId(opt_stop_ids);
		final ArrayList<Integer> opt_none_ids = new ArrayList<>();
		getOptNoneId(opt_none_ids);
		for(int i = 0; i < team_num; ++i) {
			final View vRec = View.inflate(this,
				R.layout.input_result_goal_rec, null);
			ll_rec.addView(vRec);

			final TextView txt_no =
				(TextView)vRec.findViewById(R.id.txt_irgr_no);
			final TextView txt_team =
				(TextView)vRec.findViewById(R.id.txt_irgr_team);

			final RadioButton opt_g_0 =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_goal_0);
			m_opt_goal_0.add(opt_g_0);
			// Each inflated row starts with the same IDs, so every option gets its own ID; Android
			// saves and restores view state by ID, and shared IDs would mix up rows.
			opt_g_0.setId(opt_g_0_ids.get(i));
			opt_g_0.setOnCheckedChangeListener(new OnOpt());

			final RadioButton opt_g_1 =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_goal_1);
			opt_g_1.setId(opt_g_1_ids.get(i));
			opt_g_1.setOnCheckedChangeListener(new OnOpt());
			m_opt_goal_1.add(opt_g_1);

			final RadioButton opt_g_2 =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_goal_2);
			opt_g_2.setId(opt_g_2_ids.get(i));
			opt_g_2.setOnCheckedChangeListener(new OnOpt());
			m_opt_goal_2.add(opt_g_2);

			final RadioButton opt_g_3 =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_goal_3);
			opt_g_3.setId(opt_g_3_ids.get(i));
			opt_g_3.setOnCheckedChangeListener(new OnOpt());
			m_opt_goal_3.add(opt_g_3);

			final RadioButton opt_stop =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_stop);
			opt_stop.setId(opt_stop_ids.get(i));
			opt_stop.setOnCheckedChangeListener(new OnOpt());
			m_opt_stop.add(opt_stop);

			final RadioButton opt_none =
				(RadioButton)vRec.findViewById(R.id.opt_irgr_none);
			opt_none.setId(opt_none_ids.get(i));
			opt_none.setOnCheckedChangeListener(new OnOpt());
			m_opt_none.add(opt_none);

			txt_no.setText((i + 1) + ".");
			txt_team.setText(team.get(i));
		}

		// 結果の設定行
		for(int i = 0; i < team_num; ++i) {
			// Checking an option fires OnOpt, which fills m_kin_flag and sets the spinner adapter;
			// the lookup of the stored flag below depends on this loop having run.
			switch(result.getResultKind(i)) {
			case GOAL_NONE:
				m_opt_goal_0.get(i).setChecked(true);
				break;
			case GOAL_1:
				m_opt_goal_1.get(i).setChecked(true);
				break;
			case GOAL_2:
				m_opt_goal_2.get(i).setChecked(true);
				break;
			case GOAL_3:
				m_opt_goal_3.get(i).setChecked(true);
				break;
			case GAME_STOP:
				m_opt_stop.get(i).setChecked(true);
				break;
			case GAME_NONE:
				m_opt_none.get(i).setChecked(true);
				break;
			}
		}

		// 金額の設定行レコード定義
		final ArrayList<Integer> amount_ids = new ArrayList<>();
		// Six IDs, so at most six prize grades can be shown.
		amount_ids.add(R.id.edit_irm_amount_1);
		amount_ids.add(R.id.edit_irm_amount_2);
		amount_ids.add(R.id.edit_irm_amount_3);
		amount_ids.add(R.id.edit_irm_amount_4);
		amount_ids.add(R.id.edit_irm_amount_5);
		amount_ids.add(R.id.edit_irm_amount_6);
		for(int i = 0; i < m_data.getKinNum(); ++i) {
			final View vRec = View.inflate(this,
				R.layout.input_result_money, null);
			ll_money.addView(vRec);

			final TextView txt_grade =
				(TextView)vRec.findViewById(R.id.txt_irm_grade);
			final ExtendNumEditText edit_amount =
				(ExtendNumEditText) vRec.findViewById(R.id.edit_irm_amount);
			edit_amount.setId(amount_ids.get(i));
			// The cap of 500000000 is well inside int range, which matters because OnOk reads the
			// field with Integer.parseInt.
			edit_amount.setMax(500000000);
			m_edit_amount.add(edit_amount);

			txt_grade.setText((i + 1) + "等");
			// Stored amounts are shown only when the payout is decided; otherwise each field
			// starts at "0".
			if(result.getKinFlag() == KinFlagKind.DECISION) {
				edit_amount.setText(String.valueOf(result.getKin(i)));
			} else {
				edit_amount.setText("0");
			}
			// The watcher is added after the initial setText, so filling the field here does not
			// mark the screen as modified.
			edit_amount.addTextChangedListener(new OnEditAmount());
		}

		// 当選結果への金額選択行
		m_sel_cmb_winning = m_kin_flag.indexOf(result.getKinFlag());
		onCmbWinning(m_sel_cmb_winning);
		m_cmb_winning.setSelection(m_sel_cmb_winning);
		m_cmb_winning.setClickCheckListener(new SpinnerClickCheckListener());

		// The setChecked calls above ran OnOpt, which sets m_is_modify, so it is cleared here to
		// mean only user changes count.
		m_is_modify = false;

		// Sets the default result, so any exit other than OK reports cancellation.
		setResult(RESULT_CANCELED, null);
	}
	/**
	 * バックキー処理
	 */
	@Override
	public void onBackPressed() {
		// Unsaved changes bring up a confirmation dialog instead of closing; the flag stops a
		// second back press from stacking another dialog before the first is answered.
		if(m_is_modify) {
			if(m_is_dlg_opening) return;
			m_is_dlg_opening = true;
			CancelCheckDlgFragment.show(getSupportFragmentManager());
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * アクティビティの破棄処理
	 */
	@Override
	protected void onDestroy() {
		// Closes any dialog the spinner owns before the activity goes away.
		m_cmb_winning.closeDialog();
		super.onDestroy();
	}

	/**
	 * セーブインスタンスステートイベントハンドラ
	 *
	 * @param outState イベントハンドリング時に設定されるバンドル
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// If a restore scroll is still queued, the view may not have scrolled yet, so its target
		// is saved instead of the current position. For example, rotating twice quickly saves the
		// pending 600 rather than a getScrollY() of 0.
		outState.putInt(KEY_SCROLL_Y,
			m_run_whole_scroll != null ? m_run_whole_scroll.m_y :
				m_sv.getScrollY());
		outState.putInt(KEY_SEL_CMB_WINNING, m_sel_cmb_winning);
		outState.putBundle(KEY_CMB_WINNING,
			m_cmb_winning.saveManagedDialogs());
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		outState.putBoolean(KEY_IS_MODIFY, m_is_modify);
	}

	/**
	 * リストアインスタンスステートイベントハンドラ
	 *
	 * @param inState イベントハンドリング時に設定されるバンドル
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		// The super call restores the option check states, which runs OnOpt and rebuilds
		// m_kin_flag from the restored choices before onCmbWinning uses it below.
		super.onRestoreInstanceState(inState);
		// The scroll is posted rather than applied now, so it runs after the restored rows are
		// laid out and have a height.
		m_run_whole_scroll =
			new WholeScroll(inState.getInt(KEY_SCROLL_Y));
		m_sv.post(m_run_whole_scroll);
		m_sel_cmb_winning = inState.getInt(KEY_SEL_CMB_WINNING);
		// Applies the enabled state of the amount fields for the restored spinner position.
		onCmbWinning(m_sel_cmb_winning);
		m_cmb_winning.restoreManagedDialogs(inState.getBundle(KEY_CMB_WINNING));
		m_is_dlg_opening = inState.getBoolean(KEY_IS_DLG_OPENING);
		m_is_clicked = inState.getBoolean(KEY_IS_CLICKED);
		// Restored last, because the listeners that ran during restore set m_is_modify themselves.
		m_is_modify = inState.getBoolean(KEY_IS_MODIFY);
	}
	//endregion

	//region ユーザーイベント
	//region 共通処理
	/**
	 * データ変更中断ダイアログのキャンセルボタン押下時処理
	 */
	@Override
	public void cancelCancelDialog() {
		// The user chose to keep editing, so the guard is released and back can show the dialog
		// again.
		m_is_dlg_opening = false;
	}

	/**
	 * データ変更中断ダイアログの確定ボタン押下時処理
	 */
	@Override
	public void applyCancelDialog() {
		// Changes are discarded; the result is still the RESULT_CANCELED set in onCreate.
		m_is_dlg_opening = false;
		finish();
	}

	/**
	 * 当選情報の選択時処理
	 *
	 * @param position 選択されたアイテムのインデックス
	 */
	private void onCmbWinning(final int position) {
		// Amounts can be edited only when the payout is decided. For unsettled or refund the
		// fields are disabled but keep their text.
		if(m_kin_flag.get(position) == KinFlagKind.DECISION) {
			for (int i = 0; i < m_data.getKinNum(); ++i) {
				m_edit_amount.get(i).setEnabled(true);
			}
		} else {
			for (int j = 0; j < m_data.getKinNum(); ++j) {
				m_edit_amount.get(j).setEnabled(false);
			}
		}
	}

	/**
	 * 遅延処理でスクロールのインナークラス
	 */
	@AllArgsConstructor
	private class WholeScroll implements Runnable {
		/**
		 * Target vertical offset captured when the state was restored.
		 */
		private final int m_y;

		/**
		 * 実行処理
		 */
		@Override
		public void run() {
			// Cleared before scrolling, so onSaveInstanceState from then on reads the live
			// position.
			m_run_whole_scroll = null;
			m_sv.scrollTo(0, m_y);
		}
	}

	/**
	 * 当選結果選択メニューの選択イベントのインナークラス
	 */
	private class OnCmbWinning implements AdapterView.OnItemSelectedListener {

		/**
		 * 選択イベント
		 *
		 * @param parent アイテムが選択されたAdapterView
		 * @param view 選択したアイテムを表示しているView
		 * @param position 選択されたアイテムのインデックス
		 * @param id 選択された行のid
		 */
		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// The spinner also fires this when an adapter is set or a position is restored;
			// comparing with the last handled position makes only a real change mark the screen
			// modified.
			if(m_sel_cmb_winning != position) {
				m_is_modify = true;
				m_sel_cmb_winning = position;
				onCmbWinning(position);
			}
		}

		/**
		 * 未選択イベント
		 *
		 * @param parent 選択アイテムが無くなったadaptView
		 */
		@Override
		public void onNothingSelected(final AdapterView<?> parent) {
		}
	}
	//endregion

	//region 個別処理
	/**
	 * OKボタンイベントのインナークラス
	 */
	private class OnOk implements View.OnClickListener {

		/**
		 * クリックイベント
		 *
		 * @param v クリックされたボタン
		 */
		@Override
		public void onClick(final View v) {
			// Ignores repeat taps until finish() takes effect.
			if(m_is_clicked) return;
			m_is_clicked = true;

			final Intent intent = new Intent();
			intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx);

			final ResultGoalInfo infoResult = new ResultGoalInfo();
			for(int i = 0; i < m_data.getTeamNum(); ++i) {
				// One result per team in row order, so the receiver can match results to teams by
				// index.
				infoResult.addResult(getResult(i));
			}
			// The payout state comes from the spinner's current position in m_kin_flag.
			infoResult.setKinFlag(m_kin_flag.get(
				m_cmb_winning.getSelectedItemPosition()));
			// Amounts are added only for a decided payout; otherwise the info carries no amounts.
			if(m_kin_flag.get(m_cmb_winning.getSelectedItemPosition()) ==
					KinFlagKind.DECISION) {
				for (int i = 0; i < m_data.getKinNum(); ++i) {
					infoResult.addKin(
						Integer.parseInt(m_edit_amount.get(i).getText()
							.toString()));
				}
			}
			intent.putExtra(getString(R.string.InputResultGoalIntentExtraInfo),
				infoResult);
			setResult(RESULT_OK, intent);
			finish();
		}

		/**
		 * 指定チームの選択された結果を取得する
		 *
		 * @param team チームのインデックス
		 * @return 選択された結果
		 */
		private TotoGoalResultKind getResult(final int team) {
			// If no option in the row is checked, the row is reported as GOAL_NONE.
			TotoGoalResultKind result = TotoGoalResultKind.GOAL_NONE;
			if(m_opt_goal_0.get(team).isChecked()) {
				result = TotoGoalResultKind.GOAL_NONE;
			} else if(m_opt_goal_1.get(team).isChecked()) {
				result = TotoGoalResultKind.GOAL_1;
			} else if(m_opt_goal_2.get(team).isChecked()) {
				result = TotoGoalResultKind.GOAL_2;
			} else if(m_opt_goal_3.get(team).isChecked()) {
				result = TotoGoalResultKind.GOAL_3;
			} else if(m_opt_stop.get(team).isChecked()) {
				result = TotoGoalResultKind.GAME_STOP;
			} else if(m_opt_none.get(team).isChecked()) {
				result = TotoGoalResultKind.GAME_NONE;
			}
			return result;
		}
	}

	/**
	 * キャンセルボタンイベントのインナークラス
	 */
	private class OnCancel implements View.OnClickListener {

		/**
		 * クリックイベント
		 *
		 * @param v クリックされたボタン
		 */
		@Override
		public void onClick(final View v) {
			// Shares the double-tap guard with OK, so the two buttons cannot both act.
			if(m_is_clicked) return;
			m_is_clicked = true;

			finish();
		}
	}

	/**
	 * 各チームの結果選択のチェックイベントのインナークラス
	 */
	private class OnOpt implements CompoundButton.OnCheckedChangeListener {

		/**
		 * チェックイベント
		 *
		 * @param buttonView チェック状態が変更されたボタンビュー
		 * @param isChecked 新しいチェック状態
		 */
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {
			// Every check change, including unchecks and the ones made in onCreate and during
			// restore, marks the screen as modified.
			m_is_modify = true;

			final int team_num = m_data.getTeamNum();
			boolean has_game_none = false;
			int no_gamed = 0;
			// Counts stopped games and notes whether any game that was not stopped is marked as
			// not held.
			for(int i = 0; i < team_num; ++i) {
				if(m_opt_stop.get(i).isChecked()) {
					no_gamed++;
					continue;
				}
				if(m_opt_none.get(i).isChecked()) {
					has_game_none = true;
				}
			}
			KinFlagKind sel_kind = KinFlagKind.UNSETTLED;
			// While onCreate is still checking the first rows the list is empty and the spinner
			// has no items, so UNSETTLED is used as the current state.
			if(!m_kin_flag.isEmpty()) {
				sel_kind = m_kin_flag.get(m_cmb_winning.
						getSelectedItemPosition());
			}
			final ArrayList<String> names = new ArrayList<>();
			final ArrayList<KinFlagKind> kin_flag = new ArrayList<>();
			// Enough games played gives unsettled, plus decided when no game is marked not held;
			// too few gives refund only. Example: ten teams, three stopped, eight needed: 7 < 8,
			// so refund only.
			if(team_num - no_gamed >= m_data.getValidityTeamNum()) {
				names.add("未確定");
				kin_flag.add(KinFlagKind.UNSETTLED);
				if(!has_game_none) {
					names.add("確定");
					kin_flag.add(KinFlagKind.DECISION);
				}
			} else {
				names.add("払戻");
				kin_flag.add(KinFlagKind.REPAYMENT);
			}
			// 選択肢が変わった場合のみ当選情報メニューを更新する
			if(m_kin_flag.size() != kin_flag.size() ||
					!kin_flag.contains(sel_kind)) {
				m_kin_flag = kin_flag;
				final ArrayAdapter<String> adapter =
					new ArrayAdapter<>(
						InputResultGoalActivity.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
				m_cmb_winning.setAdapter(adapter);
			}
		}
	}

	/**
	 * 金額設定イベントのインナークラス
	 */
	private class OnEditAmount implements TextWatcher {

		/**
		 * TextView本文が変更されたこと示す
		 *
		 * @param s 新しいテキストが含まれるsequence
		 * @param start テキストの変更が開始される場所のsequence　上の開始位置
		 * @param before 変更される旧テキストの長さ
		 * @param count sに作成されたテキストの長さと一致
		 */
		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
		}

		/**
		 * TextView本文が変更されることを知らせる
		 *
		 * @param s 変更前のテキストが含まれるsequence
		 * @param start テキストの変更が開始される場所のsequence　上の開始位置
		 * @param count 置き換えられる旧テキストの長さ
		 * @param after 新しいテキストの長さ
		 */
		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		/**
		 * TextView本文が変更されたことの通知
		 *
		 * @param s 新しいテキストが含まれるsequence
		 */
		@Override
		public void afterTextChanged(final Editable s) {
			// Any edit to an amount, even one that puts back the same value, counts as a change.
			m_is_modify = true;
		}
	}

	/**
	 * スピナーダイアログクリック制施処理のインナークラス
	 */
	private class SpinnerClickCheckListener
		implements ExtendSpinner.ClickCheckListener {

		/**
		 * ダイアログを開ける
		 */
		@Override
		public void openDialog() {
			// These three callbacks let the spinner read and set the shared dialog flag, so its
			// dialog and the back-key dialog never stack.
			m_is_dlg_opening = true;
		}

		/**
		 * ダイアログのオープン状態を取得する
		 *
		 * @return ダイアログがオープンされていればtrue
		 */
		@Override
		public boolean isDialogOpening() {
			return m_is_dlg_opening;
		}

		/**
		 * ダイアログを閉じる
		 */
		@Override
		public void closeDialog() {
			m_is_dlg_opening = false;
		}
	}
	//endregion
	//endregion

	//region ファクトリー
	/**
	 * 0ゴールのオプションボタンのIDを取得する
	 *
	 * @param opt_g_0_ids オプションボタンのIDを格納する配列
	 */
	private void getOptGoal0Id(final ArrayList<Integer> opt_g_0_ids) {
		// Row i of the goal-0 column uses element i; the other ID lists below follow the same
		// order.
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_1);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_2);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_3);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_4);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_5);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_6);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_7);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_8);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_9);
		opt_g_0_ids.add(R.id.opt_irgr_goal_0_10);
	}

	/**
	 * 1ゴールのオプションボタンのIDを取得する
	 *
	 * @param opt_g_1_ids オプションボタンのIDを格納する配列
	 */
	private void getOptGoal1Id(final ArrayList<Integer> opt_g_1_ids) {
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_1);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_2);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_3);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_4);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_5);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_6);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_7);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_8);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_9);
		opt_g_1_ids.add(R.id.opt_irgr_goal_1_10);
	}

	/**
	 * 2ゴールのオプションボタンのIDを取得する
	 *
	 * @param opt_g_2_ids オプションボタンのIDを格納する配列
	 */
	private void getOptGoal2Id(final ArrayList<Integer> opt_g_2_ids) {
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_1);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_2);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_3);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_4);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_5);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_6);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_7);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_8);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_9);
		opt_g_2_ids.add(R.id.opt_irgr_goal_2_10);
	}

	/**
	 * 3ゴールのオプションボタンのIDを取得する
	 *
	 * @param opt_g_3_ids オプションボタンのIDを格納する配列
	 */
	private void getOptGoal3Id(final ArrayList<Integer> opt_g_3_ids) {
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_1);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_2);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_3);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_4);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_5);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_6);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_7);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_8);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_9);
		opt_g_3_ids.add(R.id.opt_irgr_goal_3_10);
	}

	/**
	 * 試合中止のオプションボタンのIDを取得する
	 *
	 * @param opt_stop_ids オプションボタンのIDを格納する配列
	 */
	private void getOptStopId(final ArrayList<Integer> opt_stop_ids) {
		opt_stop_ids.add(R.id.opt_irgr_stop_1);
		opt_stop_ids.add(R.id.opt_irgr_stop_2);
		opt_stop_ids.add(R.id.opt_irgr_stop_3);
		opt_stop_ids.add(R.id.opt_irgr_stop_4);
		opt_stop_ids.add(R.id.opt_irgr_stop_5);
		opt_stop_ids.add(R.id.opt_irgr_stop_6);
		opt_stop_ids.add(R.id.opt_irgr_stop_7);
		opt_stop_ids.add(R.id.opt_irgr_stop_8);
		opt_stop_ids.add(R.id.opt_irgr_stop_9);
		opt_stop_ids.add(R.id.opt_irgr_stop_10);
	}

	/**
	 * 試合なしのオプションボタンのIDを取得する
	 *
	 * @param opt_none_ids オプションボタンのIDを格納する配列
	 */
	private void getOptNoneId(final ArrayList<Integer> opt_none_ids) {
		opt_none_ids.add(R.id.opt_irgr_none_1);
		opt_none_ids.add(R.id.opt_irgr_none_2);
		opt_none_ids.add(R.id.opt_irgr_none_3);
		opt_none_ids.add(R.id.opt_irgr_none_4);
		opt_none_ids.add(R.id.opt_irgr_none_5);
		opt_none_ids.add(R.id.opt_irgr_none_6);
		opt_none_ids.add(R.id.opt_irgr_none_7);
		opt_none_ids.add(R.id.opt_irgr_none_8);
		opt_none_ids.add(R.id.opt_irgr_none_9);
		opt_none_ids.add(R.id.opt_irgr_none_10);
	}
	//endregion
}
