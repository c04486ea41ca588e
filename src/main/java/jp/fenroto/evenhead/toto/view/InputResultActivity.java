/*
 * Shows one battle record taken from the app's data list by the index passed in the launching
 * intent, and lets the user set each match's result and the payout flag and amounts. onCreate
 * inflates one row of five radio buttons per match and one amount field per prize grade, then
 * checks the stored results. Each radio change goes through OnOpt, which rebuilds the list of
 * payout flags offered in the spinner; the spinner choice then enables or disables the amount
 * fields through onCmbWinning. OK packs everything into a ResultInfo and returns it with the data
 * index. Cancel, back or the confirm dialog returns RESULT_CANCELED.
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
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoResult;
import jp.fenroto.evenhead.toto.data.TotoResultKind;

//==============================================================================
/**
 * @brief 試合結果入力画面
 */
public class InputResultActivity extends FragmentActivity
                                 implements CancelCheckDlgFragment.CloseCancelDialog {
    /**
     * Spinner of payout flags; its item positions line up with m_kin_flag.
     */
    private ExtendSpinner              m_cmb_winning     = null;
    private ScrollView                 m_sv              = null;
    /**
     * The five radio lists below are indexed by match number, so index i in each list belongs to
     * the same row.
     */
    private final ArrayList<RadioButton> m_opt_home_win  = new ArrayList<>();
    private final ArrayList<RadioButton> m_opt_draw      = new ArrayList<>();
    private final ArrayList<RadioButton> m_opt_away_win  = new ArrayList<>();
    private final ArrayList<RadioButton> m_opt_stop      = new ArrayList<>();
    private final ArrayList<RadioButton> m_opt_none      = new ArrayList<>();
    /**
     * Amount fields, one per prize grade, in grade order.
     */
    private final ArrayList<EditText>    m_edit_amount   = new ArrayList<>();
    /**
     * Flags offered by the spinner, in the same order as its adapter items. OnOpt replaces the
     * whole list rather than editing it, and it stays empty until the first radio change.
     */
    private       ArrayList<KinFlagKind> m_kin_flag      = new ArrayList<>();
    /**
     * Last spinner position handled, used to ignore repeat selection events.
     */
    private       int                    m_sel_cmb_winning = 0;
    private TotoBattleData m_data       = null;
    /**
     * Index of the record in the app's data list; it is passed back with the result so the caller
     * knows which record to update.
     */
    private int            m_data_idx;
    /**
     * One flag shared by the back-press confirm dialog and the spinner popup, so only one of them
     * can be opened at a time.
     */
    private boolean m_is_dlg_opening = false;
    /**
     * Set by the first OK or Cancel tap so that a second tap before finish takes effect does
     * nothing.
     */
    private boolean m_is_clicked     = false;
    /**
     * Whether the user changed anything; onBackPressed asks for confirmation only when this is
     * true.
     */
    private boolean m_is_modify      = false;

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_SCROLL_Y        = "scroll y";
    private static final String KEY_SEL_CMB_WINNING = "select position of combo winning";
    private static final String KEY_CMB_WINNING     = "popup for combo winning";
    private static final String KEY_IS_DLG_OPENING  = "is dialog opening";
    private static final String KEY_IS_CLICKED      = "is clicked";
    private static final String KEY_IS_MODIFY       = "is modify";

    /**
     * Pending scroll restore, non-null only between posting it and its run.
     */
    private WholeScroll m_run_whole_scroll = null;
    /**
     * Restores the scroll position after layout. Scrolling at restore time would have no effect
     * because the rows have not been measured yet.
     */
    private class WholeScroll implements Runnable {
        private final int m_y;
        private WholeScroll(final int y) {m_y = y;}
        @Override
        public void run() {
            // Cleared first so that onSaveInstanceState falls back to the live scroll position
            // once the restore has happened.
            m_run_whole_scroll = null;
            m_sv.scrollTo(0, m_y); }}


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_result);

        //---------------------------------------------
        // スクロール領域
        //---------------------------------------------
        m_sv       = (ScrollView)findViewById(R.id.sv_ir);

        //---------------------------------------------
        // ウィジェット
        //---------------------------------------------
        final TextView   txt_round     = (TextView  )findViewById(R.id.txt_ir_round);
        final TextView   txt_kind      = (TextView  )findViewById(R.id.txt_ir_kind);
        final LinearLayout ll_rec      = (LinearLayout)findViewById(R.id.ll_ir_rec);
        m_cmb_winning                  = (ExtendSpinner  )findViewById(R.id.cmb_ir_winning);
        final Button     btn_ok        = (Button    )findViewById(R.id.btn_ir_ok);
        final Button     btn_cancel    = (Button    )findViewById(R.id.btn_ir_cancel);
        // Listeners are set up before the rows exist; OnCmbWinning ignores selections that equal
        // m_sel_cmb_winning.
        m_cmb_winning.setOnItemSelectedListener(new OnCmbWinning());
        btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());

        final LinearLayout ll_money = (LinearLayout)findViewById(R.id.ll_ir_money);

        //---------------------------------------------
        // データインデックス
        //---------------------------------------------
        final Intent intent = getIntent();
        // Defaults to 0 when the intent carries no index.
        m_data_idx = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);

        //---------------------------------------------
        // データ
        //---------------------------------------------
        m_data = (TotoBattleData)((TotoApp)getApplication()).getData().getData().get(m_data_idx);

        //---------------------------------------------
        // 大会回
        //---------------------------------------------
        txt_round.setText(m_data.getRound());

        //---------------------------------------------
        // 大会種類
        //---------------------------------------------
        txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));

        //---------------------------------------------
        // チーム一覧
        //---------------------------------------------
        final ArrayList<String> home = m_data.getHomeTeam();
        final ArrayList<String> away = m_data.getAwayTeam();

        //---------------------------------------------
        // 試合成績
        //---------------------------------------------
        final TotoResult result =  m_data.getResult();

        //---------------------------------------------
        // 対戦表
        //---------------------------------------------
        final int match_num = m_data.getMatchNum();
        // Replacement ids for each row's buttons. Every inflated row uses the same layout ids, so
        // each button gets a unique id to keep the saved view states of different rows apart. The
        // lists hold 14 ids each, so match_num may not exceed 14.
        ArrayList<Integer> opt_id_home_win = new ArrayList<>();
        getOptHomeWinId(opt_id_home_win);
        ArrayList<Integer> opt_id_draw     = new ArrayList<>();
        getOptDrawId(opt_id_draw);
        ArrayList<Integer> opt_id_away_win = new ArrayList<>();
        getOptAwayWinId(opt_id_away_win);
        ArrayList<Integer> opt_id_stop     = new ArrayList<>();
        getOptStopId(opt_id_stop);
        ArrayList<Integer> opt_id_none     = new ArrayList<>();
        getOptNoneId(opt_id_none);
        for(int i = 0; i < match_num; ++i) {
            final View          view = View.inflate(this, R.layout.input_result_rec, null);
            ll_rec.addView(view);

            final TextView txt_no           = (TextView  )view.findViewById(R.id.txt_irr_no);
            final TextView txt_home_team    = (TextView  )view.findViewById(R.id.txt_irr_home_team);
            final TextView txt_away_team    = (TextView  )view.findViewById(R.id.txt_irr_away_team);

            RadioButton      opt_home_win = (RadioButton  )view.findViewById(R.id.opt_irr_home_win);
            opt_home_win.setId(opt_id_home_win.get(i));
            opt_home_win.setOnCheckedChangeListener(new OnOpt());
            m_opt_home_win.add(opt_home_win);

            RadioButton      opt_draw     = (RadioButton  )view.findViewById(R.id.opt_irr_draw);
            opt_draw.setId(opt_id_draw.get(i));
            opt_draw.setOnCheckedChangeListener(new OnOpt());
            m_opt_draw.add(opt_draw);

            RadioButton      opt_away_win = (RadioButton  )view.findViewById(R.id.opt_irr_away_win);
            opt_away_win.setId(opt_id_away_win.get(i));
            opt_away_win.setOnCheckedChangeListener(new OnOpt());
            m_opt_away_win.add(opt_away_win);

            RadioButton      opt_stop     = (RadioButton  )view.findViewById(R.id.opt_irr_stop);
            opt_stop.setOnCheckedChangeListener(new OnOpt());
            opt_stop.setId(opt_id_stop.get(i));
            m_opt_stop.add(opt_stop);

            RadioButton      opt_none     = (RadioButton  )view.findViewById(R.id.opt_irr_none);
            opt_none.setId(opt_id_none.get(i));
            opt_none.setOnCheckedChangeListener(new OnOpt());
            m_opt_none.add(opt_none);

            txt_no.setText((i+1) + ".");
            txt_home_team.setText(home.get(i));
            txt_away_team.setText(away.get(i));
        }
        // Checks the stored result for each match; a kind outside the five cases leaves the row
        // unchecked.
        for (int i = 0; i < match_num; i++) {
            TotoResultKind kind = result.getResultKind(i);
            switch(kind) {
                case HOME_WIN:
                    m_opt_home_win.get(i).setChecked(true);
                    break;
                case DRAW:
                    m_opt_draw.get(i).setChecked(true);
                    break;
                case AWAY_WIN:
                    m_opt_away_win.get(i).setChecked(true);
                    break;
                case GAME_STOP:
                    m_opt_stop.get(i).setChecked(true);
                    break;
                case GAME_NONE:
                    m_opt_none.get(i).setChecked(true);
                    break;
                default:
                    break; }}

        //---------------------------------------------
        // 賞金
        //---------------------------------------------
        final ArrayList<Integer> id = new ArrayList<>();
        id.add(R.id.edit_irm_amount_1);
        id.add(R.id.edit_irm_amount_2);
        id.add(R.id.edit_irm_amount_3);
        id.add(R.id.edit_irm_amount_4);
        id.add(R.id.edit_irm_amount_5);
        id.add(R.id.edit_irm_amount_6);
        for(int i = 0; i < m_data.getKinNum(); ++i) {
            final View       view      = View.inflate(this, R.layout.input_result_money, null);
            ll_money.addView(view);

            final TextView   txt_grade   = (TextView  )view.findViewById(R.id.txt_irm_grade);
            final ExtendNumEditText edit_amount = (ExtendNumEditText)view.findViewById(R.id.edit_irm_amount);
            edit_amount.setId(id.get(i));
            // Caps the value the field accepts at the record's maximum winning money.
            edit_amount.setMax(m_data.getMaxWinningMoney());
            m_edit_amount.add(edit_amount);
            txt_grade.setText((i+1) + "等");
            // Stored amounts are shown only if the record was already decided; otherwise each
            // grade starts at 0.
            if( result.getKinFlag() == KinFlagKind.DECISION ) {
                edit_amount.setText(String.valueOf(result.getKin(i)));
            }
            else {
                edit_amount.setText("0");
            }
            // The watcher is added after setText so that filling in the initial value does not
            // count as a user change.
            edit_amount.addTextChangedListener(new OnEditAmount()); }
        //---------------------------------------------
        // 払い戻しフラグ
        //---------------------------------------------
        m_sel_cmb_winning = m_kin_flag.indexOf(result.getKinFlag());
        // Called directly because the selection guard in OnCmbWinning would skip this position
        // once m_sel_cmb_winning holds it.
        onCmbWinning(m_sel_cmb_winning);
        m_cmb_winning.setSelection(m_sel_cmb_winning);


        m_cmb_winning.setClickCheckListener(new SpinnerClickCheckListener());

        // Reset because the setChecked calls above went through OnOpt, which sets m_is_modify;
        // loading the screen is not a user change.
        m_is_modify = false;
        // Default result, so leaving by back, Cancel or the confirm dialog reports
        // RESULT_CANCELED; only OK replaces it.
        setResult(RESULT_CANCELED, null);
    }


    @Override
    public void onBackPressed() {
        // With no changes, back leaves at once without a dialog.
        if( !m_is_modify ) {
            super.onBackPressed();
            return; }
        // Ignores back while the confirm dialog or the spinner popup is already open.
        if( m_is_dlg_opening ) {
            return; }
        m_is_dlg_opening = true;

        //--------------------------------------------------
        // 終了確認ダイアログ
        //--------------------------------------------------
        CancelCheckDlgFragment.show(getSupportFragmentManager());

    }


    @Override
    public void cancelCancelDialog() {
        // The dialog was dismissed without leaving, so another dialog may open again.
        m_is_dlg_opening = false;
    }


    @Override
    public void applyCancelDialog() {
        m_is_dlg_opening = false;
        // Finishes with the RESULT_CANCELED set in onCreate.
        finish();
    }


    @Override
    protected void onDestroy() {
        // Asks the spinner to close its popup before the activity goes away.
        m_cmb_winning.closeDialog();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(final Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // If the posted restore has not run yet, the view has not scrolled, so its target is saved
        // instead. Otherwise a second rotation before layout would save 0.
        outstate.putInt(KEY_SCROLL_Y,        ((m_run_whole_scroll != null) ? m_run_whole_scroll.m_y : m_sv.getScrollY()));
        outstate.putInt(KEY_SEL_CMB_WINNING, m_sel_cmb_winning);
        outstate.putBundle(KEY_CMB_WINNING,     m_cmb_winning.saveManagedDialogs());
        outstate.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        outstate.putBoolean(KEY_IS_CLICKED,     m_is_clicked);
        outstate.putBoolean(KEY_IS_MODIFY,      m_is_modify);
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has rebuilt the rows; the scroll is posted so it runs after layout.
        m_run_whole_scroll = new WholeScroll(savedInstanceState.getInt(KEY_SCROLL_Y));
        m_sv.post(m_run_whole_scroll);
        m_sel_cmb_winning = savedInstanceState.getInt(KEY_SEL_CMB_WINNING);
        // Reapplies the enabled state of the amount fields for the restored spinner position.
        onCmbWinning(m_sel_cmb_winning);
        m_cmb_winning.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_WINNING));
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
        m_is_clicked     = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_modify      = savedInstanceState.getBoolean(KEY_IS_MODIFY);
    }


    /**
     * Enables every amount field only when the flag at pos is DECISION. For example, with flags
     * [UNSETTLED, DECISION], pos 1 enables them and pos 0 disables them. pos must be a valid index
     * into m_kin_flag.
     */
    private void onCmbWinning(int pos) {
        if( m_kin_flag.get(pos) == KinFlagKind.DECISION ) {
            for(int i = 0; i < m_data.getKinNum(); ++i) {
                m_edit_amount.get(i).setEnabled(true);
            }
        }
        else {
            for(int i = 0; i < m_data.getKinNum(); ++i) {
                m_edit_amount.get(i).setEnabled(false);
            }
        }
    }

    //==================================================
    //|      Callback inner class
    //==================================================
    //--------------------------------------------------
    /**
     * @brief  賞金フラグ選択イベントハンドラ
     */
    //--------------------------------------------------
    private class OnCmbWinning implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, final int pos, final long id) {
            // Repeat events for the handled position, including the one after the programmatic
            // selection in onCreate, are not user changes.
            if( m_sel_cmb_winning == pos ) {
                return; }
            m_is_modify = true;
            m_sel_cmb_winning = pos;
            onCmbWinning(pos);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    //--------------------------------------------------
    /**
     * @brief  OKボタン押下イベントハンドラ
     */
    //--------------------------------------------------
    private class OnOk implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            // Guards against a second tap before finish completes.
            if( m_is_clicked ) {
                return; }
            m_is_clicked = true;

            final Intent intent = new Intent();
            intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx);
            final ResultInfo info = new ResultInfo();

            //--------------------------------------------------
            // 試合結果
            //--------------------------------------------------
            for(int i = 0; i < m_data.getMatchNum(); ++i) {
                // A row with no checked button is reported as HOME_WIN.
                TotoResultKind    kind = TotoResultKind.HOME_WIN;
                if( m_opt_home_win.get(i).isChecked() ) {
                    kind = TotoResultKind.HOME_WIN; }
                else if( m_opt_draw.get(i).isChecked() ) {
                    kind = TotoResultKind.DRAW; }
                else if( m_opt_away_win.get(i).isChecked() ) {
                    kind = TotoResultKind.AWAY_WIN; }
                else if( m_opt_stop.get(i).isChecked() ) {
                    kind = TotoResultKind.GAME_STOP; }
                else if( m_opt_none.get(i).isChecked() ) {
                    kind = TotoResultKind.GAME_NONE; }
                info.addResult(kind); }

            //--------------------------------------------------
            // 払い戻しフラグ
            //--------------------------------------------------
            info.setKinFlag(m_kin_flag.get(m_cmb_winning.getSelectedItemPosition()));

            //--------------------------------------------------
            // 賞金
            //--------------------------------------------------
            if( m_kin_flag.get(m_cmb_winning.getSelectedItemPosition()) == KinFlagKind.DECISION ) {
                for(int i = 0; i < m_data.getKinNum(); ++i) {
                    // Commas are stripped before parsing, so the text must be digits with optional
                    // comma separators; for example "1,000,000" becomes 1000000.
                    info.addKin(Integer.parseInt(m_edit_amount.get(i).getText().toString().replace(",", "")));
                }
            }

            //--------------------------------------------------
            // 結果を返す
            //--------------------------------------------------
            intent.putExtra(getString(R.string.InputResultIntentExtraInfo), info);
            // Replaces the default RESULT_CANCELED from onCreate.
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    //--------------------------------------------------
    /**
     * @brief  キャンセルボタン押下イベントハンドラ
     */
    //--------------------------------------------------
    private class OnCancel implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the click guard with OK, so only the first of the two buttons tapped has any
            // effect.
            if( m_is_clicked ) {
                return; }
            m_is_clicked = true;
            finish();
        }
    }


    //--------------------------------------------------
    /**
     * @brief  結果ラジオボタン選択イベントハンドラ
     */
    //--------------------------------------------------
    private class OnOpt implements RadioButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //--------------------------------------------------
            // 賞金コンボボックスの項目を場合分け
            //--------------------------------------------------
            m_is_modify = true;
            final int match_num = m_data.getMatchNum();
            int count_stop = 0;
            int count_none = 0;
            // Counts rows marked as stopped and rows marked as no result; the else-if counts each
            // row at most once.
            for (int i = 0; i < match_num; i++) {
                if (m_opt_stop.get(i).isChecked()) {
                    count_stop++;
                } else if (m_opt_none.get(i).isChecked()) {
                    count_none++;
                }
            }
            // The flag shown before this change, used to decide whether the adapter must be
            // replaced; UNSETTLED stands in on the first call, when no adapter exists yet.
            final KinFlagKind flag_old = ( m_kin_flag.isEmpty() ? KinFlagKind.UNSETTLED 
                                                                : m_kin_flag.get(m_cmb_winning.getSelectedItemPosition()) );
            final ArrayList<String>     flag_str  = new ArrayList<>();
            final ArrayList<KinFlagKind> flag_kind = new ArrayList<>();
            // Too few matches played gives REPAYMENT only. For example, with 13 matches, a
            // validity count of 10 and 4 stops, 13 - 4 = 9 < 10. Otherwise UNSETTLED is offered,
            // plus DECISION when no row is marked as no result.
            if(( match_num - count_stop ) < m_data.getValidityMatchNum() ) {
                flag_str.add("払戻");
                flag_kind.add(KinFlagKind.REPAYMENT);
            }
            else {
                flag_str.add("未確定");
                flag_kind.add(KinFlagKind.UNSETTLED);
                if( count_none < 1 ) {
                    flag_str.add("確定");
                    flag_kind.add(KinFlagKind.DECISION); } }

            //--------------------------------------------------
            // 同一でないなら設定する
            //--------------------------------------------------
            if( (m_kin_flag.size() != flag_kind.size()) || 
                !flag_kind.contains(flag_old) ) {
                m_kin_flag = flag_kind;
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(InputResultActivity.this,
                                                                                    android.R.layout.simple_spinner_item, 
                                                                                    flag_str);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_cmb_winning.setAdapter(adapter); }
        } // End of onCheckedChanged
    }


    //--------------------------------------------------
    /**
     * @brief  賞金テキストフィールドイベントハンドラ
     */
    //--------------------------------------------------
    private class OnEditAmount implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to an amount field marks the screen as modified.
            m_is_modify = true;
        }
    }


    //--------------------------------------------------
    /**
     * @brief  コンボタップイベントハンドラ
     */
    //--------------------------------------------------
    private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener {
        @Override
        public void openDialog() {
            m_is_dlg_opening = true;
        }
        @Override
        public boolean isDialogOpening() {
            return m_is_dlg_opening;
        }
        @Override
        public void closeDialog() {
            m_is_dlg_opening = false;
        }
    }


    //--------------------------------------------------
    private void getOptHomeWinId(final ArrayList<Integer> id) {
        id.add(R.id.opt_irr_home_win_1);
        id.add(R.id.opt_irr_home_win_2);
        id.add(R.id.opt_irr_home_win_3);
        id.add(R.id.opt_irr_home_win_4);
        id.add(R.id.opt_irr_home_win_5);
        id.add(R.id.opt_irr_home_win_6);
        id.add(R.id.opt_irr_home_win_7);
        id.add(R.id.opt_irr_home_win_8);
        id.add(R.id.opt_irr_home_win_9);
        id.add(R.id.opt_irr_home_win_10);
        id.add(R.id.opt_irr_home_win_11);
        id.add(R.id.opt_irr_home_win_12);
        id.add(R.id.opt_irr_home_win_13);
        id.add(R.id.opt_irr_home_win_14);
    }


    //--------------------------------------------------
    private void getOptDrawId(final ArrayList<Integer> id) {
        id.add(R.id.opt_irr_draw_1);
        id.add(R.id.opt_irr_draw_2);
        id.add(R.id.opt_irr_draw_3);
        id.add(R.id.opt_irr_draw_4);
        id.add(R.id.opt_irr_draw_5);
        id.add(R.id.opt_irr_draw_6);
        id.add(R.id.opt_irr_draw_7);
        id.add(R.id.opt_irr_draw_8);
        id.add(R.id.opt_irr_draw_9);
        id.add(R.id.opt_irr_draw_10);
        id.add(R.id.opt_irr_draw_11);
        id.add(R.id.opt_irr_draw_12);
        id.add(R.id.opt_irr_draw_13);
        id.add(R.id.opt_irr_draw_14);
    }


    //--------------------------------------------------
    private void getOptAwayWinId(final ArrayList<Integer> id) {
        id.add(R.id.opt_irr_away_win_1);
        id.add(R.id.opt_irr_away_win_2);
        id.add(R.id.opt_irr_away_win_3);
        id.add(R.id.opt_irr_away_win_4);
        id.add(R.id.opt_irr_away_win_5);
        id.add(R.id.opt_irr_away_win_6);
        id.add(R.id.opt_irr_away_win_7);
        id.add(R.id.opt_irr_away_win_8);
        id.add(R.id.opt_irr_away_win_9);
        id.add(R.id.opt_irr_away_win_10);
        id.add(R.id.opt_irr_away_win_11);
        id.add(R.id.opt_irr_away_win_12);
        id.add(R.id.opt_irr_away_win_13);
        id.add(R.id.opt_irr_away_win_14);
    }


    //--------------------------------------------------
    private void getOptStopId(final ArrayList<Integer> id) {
        id.add(R.id.opt_irr_stop_1);
        id.add(R.id.opt_irr_stop_2);
        id.add(R.id.opt_irr_stop_3);
        id.add(R.id.opt_irr_stop_4);
        id.add(R.id.opt_irr_stop_5);
        id.add(R.id.opt_irr_stop_6);
        id.add(R.id.opt_irr_stop_7);
        id.add(R.id.opt_irr_stop_8);
        id.add(R.id.opt_irr_stop_9);
        id.add(R.id.opt_irr_stop_10);
        id.add(R.id.opt_irr_stop_11);
        id.add(R.id.opt_irr_stop_12);
        id.add(R.id.opt_irr_stop_13);
        id.add(R.id.opt_irr_stop_14);
    }


    //--------------------------------------------------
    private void getOptNoneId(final ArrayList<Integer> id) {
        id.add(R.id.opt_irr_none_1);
        id.add(R.id.opt_irr_none_2);
        id.add(R.id.opt_irr_none_3);
        id.add(R.id.opt_irr_none_4);
        id.add(R.id.opt_irr_none_5);
        id.add(R.id.opt_irr_none_6);
        id.add(R.id.opt_irr_none_7);
        id.add(R.id.opt_irr_none_8);
        id.add(R.id.opt_irr_none_9);
        id.add(R.id.opt_irr_none_10);
        id.add(R.id.opt_irr_none_11);
        id.add(R.id.opt_irr_none_12);
        id.add(R.id.opt_irr_none_13);
        id.add(R.id.opt_irr_none_14);
    }

}
