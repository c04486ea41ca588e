/*
 * Shows one stored toto entry, picked by the data index in the launching intent: its round, its
 * kind, and one row per match with the team names. A spinner lists the entry's match list first
 * and then each of its sheets. Picking a sheet marks each outcome as bought or not, paints the
 * actual results red and adds a summary of counts. The change button opens a name or buying screen
 * for the current pick, and their results come back through m_on_result_handler, which is told of
 * pause and resume. The flag m_is_dlg_opening keeps buttons, spinner and dialogs from opening a
 * second screen, and it is saved with the scroll position and the OK guard.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.SheetKind;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoMulti;
import jp.fenroto.evenhead.toto.data.TotoMultiRec;
import jp.fenroto.evenhead.toto.data.TotoResult;
import jp.fenroto.evenhead.toto.data.TotoSheet;
import jp.fenroto.evenhead.toto.data.TotoSingle;

public class CheckActivity extends FragmentActivity {
    /**
     * Delete confirmation dialog. Every way out of it (yes, no, cancel) clears the activity's
     * m_is_dlg_opening, so the buttons respond again, and only "yes" deletes anything.
     */
    public static class DelCheckDlgFragment extends DialogFragment {
        private class OnDelOk implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                CheckActivity activity = (CheckActivity)getActivity();
                activity.m_is_dlg_opening = false;
                // The flag is cleared before deleting, because delSheet may finish the activity
                // when the match list itself is selected.
                activity.delSheet();
            }
        }
        private class OnDelNo implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                CheckActivity activity = (CheckActivity)getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
        /**
         * Title "確認" means confirm, and the message asks whether it is OK to delete. The positive
         * button is "はい" (yes) and the negative one is "いいえ" (no).
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("確認");
            builder.setMessage("削除していいですか？");
            builder.setPositiveButton("はい", new OnDelOk());
            builder.setNegativeButton("いいえ", new OnDelNo());
            return builder.create();
        }
        /**
         * Back or a touch outside the dialog triggers neither button listener, so the flag has to
         * be cleared here as well.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            CheckActivity activity = (CheckActivity)getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }
        /**
         * The fragment is shown with its simple class name as the tag.
         */
        private static void show(FragmentManager manager) {
            DialogFragment dlg = new DelCheckDlgFragment();
            dlg.show(manager, DelCheckDlgFragment.class.getSimpleName());
        }
    }

    /**
     * Scroll to a saved y that is posted after restore, so it runs once the views have been laid
     * out.
     */
    private class WholeScroll implements Runnable {
        private final int m_y;
        private WholeScroll(int y) {
            m_y = y;
        }
        @Override
        public void run() {
            // Nulling the field marks the pending scroll as done, and onSaveInstanceState then
            // reads the live scroll position instead of m_y.
            m_run_whole_scroll = null;
            m_sv.scrollTo(0, m_y);
        }
    }
    private TextView m_txt_round;

    private ExtendSpinner m_cmb_sheet;
    private ScrollView m_sv;

    private TextView m_txt_home_win_title;
    private TextView m_txt_draw_title;
    private TextView m_txt_away_win_title;
    /**
     * Five parallel lists indexed by match number, each filled in onCreate with getMatchNum()
     * entries. display and the result handler index them by the same i.
     */
    private final ArrayList<TextView> m_txt_home_team = new ArrayList<>();
    private final ArrayList<TextView> m_txt_away_team = new ArrayList<>();
    private final ArrayList<TextView> m_txt_home_win = new ArrayList<>();
    private final ArrayList<TextView> m_txt_draw = new ArrayList<>();
    private final ArrayList<TextView> m_txt_away_win = new ArrayList<>();
    private LinearLayout m_layout_info;

    private final ConcretePauseOnResultHandler m_on_result_handler =
            new ConcretePauseOnResultHandler();

    /**
     * Request codes that pauseOnActivityResult switches on to decide how to read the returned
     * intent.
     */
    private static final int REQUEST_INPUT_NAME = 0;
    private static final int REQUEST_BUY_SINGLE = 1;
    private static final int REQUEST_BUY_MULTI = 2;

    private TotoBattleData m_data;
    /**
     * Index of this entry in DataMgr's list, sent back out to the child screens as the data index.
     */
    private int m_position;

    private static final String KEY_CMB_SHEET = "popup for combo sheet";
    /**
     * Shared by the delete and change buttons, the sheet spinner popup and the result handler.
     * While it is true, further clicks that would open something are ignored.
     */
    private boolean m_is_dlg_opening = false;
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    /**
     * Set on the first OK tap so repeated taps call finish only once. It is restored from the
     * saved state but never cleared.
     */
    private boolean m_is_clicked = false;
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_SCROLL_Y = "scroll y";
    private WholeScroll m_run_whole_scroll = null;

    /**
     * Applies results from the name and buying screens to m_data and to the views.
     */
    private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
        protected void pauseOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Cleared for every result, including cancels, because the screen that set the flag
            // has closed.
            m_is_dlg_opening = false;
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // The round, the team name lists and the grade are written to both the model
                    // and the row views. The grade falls back to 1 when the extra is absent.
                    case REQUEST_INPUT_NAME: {
                        String round = data.getStringExtra(getString(R.string.InputNameIntentExtraRound));
                        m_data.setRound(round);
                        m_txt_round.setText(round);

                        NameList list = (NameList)DeprecationClass.getSerializable(
                                data, getString(R.string.InputNameIntentExtraList));
                        m_data.setTeam(list.getHomeTeam(), list.getAwayTeam());
                        for (int i = 0; i < m_data.getMatchNum(); ++i) {
                            m_txt_home_team.get(i).setText(list.getHomeTeam(i));
                            m_txt_away_team.get(i).setText(list.getAwayTeam(i));
                        }

                        m_data.setGrade(data.getIntExtra(
                                getString(R.string.InputNameIntentExtraGrade),
                                1));
                        // Reports a change to this activity's caller, replacing the
                        // RESULT_CANCELED set in onCreate.
                        setResult(RESULT_OK, null);
                        break;
                    }
                    case REQUEST_BUY_SINGLE: {
                        BuySingleList buy_list = (BuySingleList)DeprecationClass.getSerializable(
                                data, getString(R.string.BuySingleIntentExtraList));
                        // The cast relies on OnChange having sent REQUEST_BUY_SINGLE only for a
                        // SINGLE sheet, with the sheet index echoed back in the extra.
                        TotoSingle sheet = (TotoSingle)m_data.getSheet().get(
                                data.getIntExtra(
                                        getString(R.string.IntentExtraSheetIdx),
                                        0));
                        sheet.setSheet(buy_list.getBuyResult());
                        setResult(RESULT_OK, null);

                        // Redraws the current selection so the new purchases show at once.
                        display(m_cmb_sheet.getSelectedItemPosition());
                        break;
                    }
                    case REQUEST_BUY_MULTI: {
                        BuyMultiList buy_list = (BuyMultiList)DeprecationClass.getSerializable(
                                data, getString(R.string.BuyMultiIntentExtraList));
                        TotoMulti sheet = (TotoMulti)m_data.getSheet().get(
                                data.getIntExtra(
                                        getString(R.string.IntentExtraSheetIdx),
                                        0));
                        // One TotoMultiRec per match is built from the three bought flags the
                        // multi screen returns.
                        ArrayList<TotoMultiRec> list = new ArrayList<>();
                        for (int i = 0; i < m_data.getMatchNum(); ++i) {
                            list.add(new TotoMultiRec(
                                    buy_list.hasBuyHomeWin(i), buy_list.hasBuyDraw(i), buy_list.hasBuyAwayWin(i)));
                        }
                        sheet.setSheet(list);
                        setResult(RESULT_OK, null);

                        display(m_cmb_sheet.getSelectedItemPosition());
                        break;
                    }
                }
            }
        }
    }

    private class OnDel implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores the tap while another dialog, popup or child screen is open.
            if (m_is_dlg_opening) { return; }
            m_is_dlg_opening = true;
            DelCheckDlgFragment.show(getSupportFragmentManager());
        }
    }
    private class OnChange implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (m_is_dlg_opening) { return; }
            m_is_dlg_opening = true;
            int idx = m_cmb_sheet.getSelectedItemPosition();
            // Spinner position 0 is the match list, which opens name editing. Positions from 1 up
            // are sheets shifted by one, so spinner item 2 edits sheet 1.
            if (idx == 0) {
                Intent input = new Intent(CheckActivity.this, InputNameActivity.class);
                input.putExtra(
                        getString(R.string.IntentExtraKind),
                        m_data.getKind());
                input.putExtra(getString(R.string.IntentExtraIsAdd), false);
                input.putExtra(
                        getString(R.string.IntentExtraDataIdx),
                        m_position);
                startActivityForResult(input, REQUEST_INPUT_NAME);
            } else {
                --idx;
                // The sheet kind picks the buying screen and the request code the result handler
                // uses to cast back.
                if (m_data.getSheet().get(idx).getKind() == SheetKind.SINGLE) {
                    Intent buy = new Intent(CheckActivity.this, BuySingleActivity.class);
                    buy.putExtra(
                            getString(R.string.IntentExtraDataIdx),
                            m_position);
                    buy.putExtra(
                            getString(R.string.IntentExtraIsAdd),
                            false);
                    buy.putExtra(
                            getString(R.string.IntentExtraSheetIdx),
                            idx);
                    startActivityForResult(buy, REQUEST_BUY_SINGLE);
                } else {
                    Intent buy = new Intent(CheckActivity.this, BuyMultiActivity.class);
                    buy.putExtra(
                            getString(R.string.IntentExtraDataIdx),
                            m_position);
                    buy.putExtra(
                            getString(R.string.IntentExtraIsAdd),
                            false);
                    buy.putExtra(
                            getString(R.string.IntentExtraSheetIdx),
                            idx);
                    startActivityForResult(buy, REQUEST_BUY_MULTI);
                }
            }
        }
    }
    private class OnOk implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores repeated taps once finish has been requested.
            if (m_is_clicked) { return; }
            m_is_clicked = true;
            finish();
        }
    }

    /**
     * Each new spinner selection redraws the marks and the summary for that item.
     */
    private class OnCmbSheet implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            display(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Lets ExtendSpinner set, read and clear the same flag, so its popup and the buttons cannot be
     * open together.
     */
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check);

        m_txt_round = (TextView)findViewById(R.id.txt_ck_round);
        TextView txt_kind = (TextView)findViewById(R.id.txt_ck_kind);

        m_cmb_sheet = (ExtendSpinner)findViewById(R.id.cmb_ck_sheet);

        m_sv = (ScrollView)findViewById(R.id.sv_ck);

        m_txt_home_win_title = (TextView)findViewById(R.id.txt_ck_home_win);
        m_txt_draw_title = (TextView)findViewById(R.id.txt_ck_draw);
        m_txt_away_win_title = (TextView)findViewById(R.id.txt_ck_away_win);

        LinearLayout layout_rec = (LinearLayout)findViewById(R.id.ll_ck_rec);
        m_layout_info = (LinearLayout)findViewById(R.id.ll_ck_info);


        Button btn_del = (Button)findViewById(R.id.btn_ck_del);
        Button btn_change = (Button)findViewById(R.id.btn_ck_change);
        Button btn_ok = (Button)findViewById(R.id.btn_ck_ok);

        btn_del.setOnClickListener(new OnDel());
        btn_change.setOnClickListener(new OnChange());
        btn_ok.setOnClickListener(new OnOk());

        Intent intent = getIntent();
        // With no index extra, entry 0 of the data list is shown.
        m_position = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);
        TotoApp app = (TotoApp)getApplication();
        DataMgr mgr = app.getData();
        // The stored entry is assumed to be a TotoBattleData.
        m_data = (TotoBattleData)mgr.getData().get(m_position);
        m_txt_round.setText(m_data.getRound());
        txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));

        final ArrayList<String> home_team = m_data.getHomeTeam();
        final ArrayList<String> away_team = m_data.getAwayTeam();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < m_data.getMatchNum(); ++i) {
            // Inflates one match row per match, keeping its view references in the parallel lists
            // in match order.
            View rec = inflater.inflate(R.layout.check_rec, null);
            layout_rec.addView(rec);

            TextView txt_no = (TextView)rec.findViewById(R.id.txt_ckr_no);
            TextView txt_home_team = (TextView)rec.findViewById(R.id.txt_ckr_home_team);
            m_txt_home_team.add(txt_home_team);
            TextView txt_away_team = (TextView)rec.findViewById(R.id.txt_ckr_away_team);
            m_txt_away_team.add(txt_away_team);
            m_txt_home_win.add((TextView) rec.findViewById(R.id.txt_ckr_home_win));
            m_txt_draw.add((TextView) rec.findViewById(R.id.txt_ckr_draw));
            m_txt_away_win.add((TextView) rec.findViewById(R.id.txt_ckr_away_win));

            // Match numbers are shown 1-based, for example "1." for i = 0.
            txt_no.setText((i+1) + ".");
            txt_home_team.setText(home_team.get(i));
            txt_away_team.setText(away_team.get(i));
        }

        // The first item "対象試合" is the match list, followed by "シングル" (single) or "マルチ" (multi)
        // for each sheet in order, which gives the position-1 mapping used elsewhere.
        ArrayList<String> item = new ArrayList<>();
        item.add("対象試合");
        for (TotoSheet sheet: m_data.getSheet()) {
            item.add(sheet.getKind() == SheetKind.SINGLE ? "シングル" : "マルチ");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_sheet.setAdapter(adapter);
        m_cmb_sheet.setOnItemSelectedListener(new OnCmbSheet());
        m_cmb_sheet.setClickCheckListener(new SpinnerClickCheckListener());
        // The default result is canceled, and later edits or deletes change it to RESULT_OK.
        setResult(RESULT_CANCELED);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results pass through the handler instead of being handled here directly.
        m_on_result_handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_on_result_handler.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_on_result_handler.resume();
    }

    @Override
    protected void onDestroy() {
        // Closes the spinner's dialog before the window goes away.
        m_cmb_sheet.closeDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While a restored scroll has not run yet, its target is saved rather than the current
        // position, which may not have been applied yet.
        outState.putInt(KEY_SCROLL_Y, (m_run_whole_scroll != null) ? m_run_whole_scroll.m_y : m_sv.getScrollY());
        outState.putBundle(KEY_CMB_SHEET, m_cmb_sheet.saveManagedDialogs());
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_cmb_sheet.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_SHEET));
        // Redraws for the restored spinner selection after its dialogs are restored.
        display(m_cmb_sheet.getSelectedItemPosition());
        m_run_whole_scroll = new WholeScroll(savedInstanceState.getInt(KEY_SCROLL_Y));
        m_sv.post(m_run_whole_scroll);
        // The flags are restored last so a dialog that was open before recreation still blocks new
        // clicks.
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
    }

    private void display(int position) {
        // Removes the previous summary so only one is shown at a time.
        m_layout_info.removeAllViews();
        // For the match list, the column titles and all marks are blanked.
        if (position == 0) {
            m_txt_home_win_title.setText("");
            m_txt_draw_title.setText("");
            m_txt_away_win_title.setText("");

            for (int i = 0; i < m_data.getMatchNum(); ++i) {
                m_txt_home_win.get(i).setText("");
                m_txt_draw.get(i).setText("");
                m_txt_away_win.get(i).setText("");
            }
        } else {
            // Column titles are "勝" (win), "分" (draw) and "負" (loss).
            m_txt_home_win_title.setText("勝");
            m_txt_draw_title.setText("分");
            m_txt_away_win_title.setText("負");

            TotoSheet sheet = m_data.getSheet().get(position-1);
            TotoResult result = m_data.getResult();
            // check is called with the result before the sheet's counts are read below.
            sheet.check(result);
            for (int i = 0; i < m_data.getMatchNum(); ++i) {
                // Every cell is reset to white first, because the same views are reused across
                // selections and red left from an earlier sheet would otherwise remain.
                m_txt_home_win.get(i).setTextColor(Color.WHITE);
                m_txt_draw.get(i).setTextColor(Color.WHITE);
                m_txt_away_win.get(i).setTextColor(Color.WHITE);
                switch (result.getResultKind(i)) {
                    case HOME_WIN:
                        m_txt_home_win.get(i).setTextColor(Color.RED);
                        break;
                    case DRAW:
                        m_txt_draw.get(i).setTextColor(Color.RED);
                        break;
                    case AWAY_WIN:
                        m_txt_away_win.get(i).setTextColor(Color.RED);
                        break;
                    // A stopped game paints all three outcomes red.
                    case GAME_STOP:
                        m_txt_home_win.get(i).setTextColor(Color.RED);
                        m_txt_draw.get(i).setTextColor(Color.RED);
                        m_txt_away_win.get(i).setTextColor(Color.RED);
                        break;
                    default:
                        break;
                }
                // "○" marks an outcome bought on this sheet and "－" one that is not.
                if (sheet.hasBuyHomeWin(i)) {
                    m_txt_home_win.get(i).setText("○");
                } else {
                    m_txt_home_win.get(i).setText("－");
                }
                if (sheet.hasBuyDraw(i)) {
                    m_txt_draw.get(i).setText("○");
                } else {
                    m_txt_draw.get(i).setText("－");
                }
                if (sheet.hasBuyAwayWin(i)) {
                    m_txt_away_win.get(i).setText("○");
                } else {
                    m_txt_away_win.get(i).setText("－");
                }
            }

            // The summary view is inflated fresh on each sheet selection, which is why
            // removeAllViews runs first.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View info = inflater.inflate(R.layout.check_info, null);
            m_layout_info.addView(info);

            TextView txt_double_num = (TextView)info.findViewById(R.id.txt_cki_double_num);
            TextView txt_triple_num = (TextView)info.findViewById(R.id.txt_cki_triple_num);
            TextView txt_total_num = (TextView)info.findViewById(R.id.txt_cki_total_num);
            TextView txt_right_num = (TextView)info.findViewById(R.id.txt_cki_right_num);


            txt_double_num.setText(String.valueOf(sheet.getDoubleNum()));
            txt_triple_num.setText(String.valueOf(sheet.getTripleNum()));
            txt_total_num.setText(String.valueOf(sheet.getBuyNum()));
            // The right count is shown over the match count, for example 10 right out of 13
            // matches gives "10/13".
            txt_right_num.setText(String.format(Locale.JAPAN, "%d/%d", sheet.getRightNum(), m_data.getMatchNum()));
        }
    }

    /**
     * The result is set to OK first, so the caller sees a change whichever branch runs.
     */
    private void delSheet() {
        setResult(RESULT_OK, null);
        TotoApp app = (TotoApp)getApplication();
        DataMgr mgr = app.getData();
        int position = m_cmb_sheet.getSelectedItemPosition();
        // With the match list selected, the whole entry is removed from DataMgr and the screen
        // closes.
        if (position == 0) {
            mgr.delData(m_data);
            finish();
        } else {
            // Spinner item n deletes sheet n-1, and the item list is then rebuilt in the same
            // order as in onCreate so the remaining items still map to the right sheets.
            m_data.delSheet(position-1);

            ArrayList<String> item = new ArrayList<>();
            item.add("対象試合");
            for (TotoSheet sheet: m_data.getSheet()) {
                item.add(sheet.getKind() == SheetKind.SINGLE ? "シングル" : "マルチ");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this,
                    android.R.layout.simple_spinner_item,
                    item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_cmb_sheet.setAdapter(adapter);
        }
    }
}
