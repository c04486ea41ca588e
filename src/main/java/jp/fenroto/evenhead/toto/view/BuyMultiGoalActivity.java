/*
 * Lets the user pick, for each match of one goal-type entry, any of four goal checkboxes, and
 * returns the choices to the caller. onCreate reads the entry from the application's data using
 * the index in the launching Intent. It builds one row per match and, when editing, pre-checks the
 * boxes from the existing sheet. Every check change goes through OnChk, which applies the limits
 * and refreshes the counts and the OK button. OK packs each row's four flags into a
 * BuyMultiGoalList result, and the scroll position and the click, dialog and modified flags are
 * kept across rotation in the saved instance state.
 */
package jp.fenroto.evenhead.toto.view;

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
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalSheet;

public class BuyMultiGoalActivity extends FragmentActivity implements CancelCheckDlgFragment.CloseCancelDialog{
  /**
   * True while the cancel-confirm dialog is shown, so a second back press does not open another
   * one; both dialog callbacks clear it.
   */
  private boolean m_is_dlg_opening = false;
  /**
   * Set by the first OK or Cancel tap, so further taps before finish() takes effect do nothing.
   */
  private boolean m_is_clicked = false;
  private ScrollView m_sv;
  private TotoGoalData m_data;
  /**
   * Position of m_data in the application's data list; it is sent back in the OK result so the
   * caller knows which entry to update.
   */
  private int m_data_idx;
  /**
   * One checkbox per match for each goal column; all four lists are indexed by match number and
   * filled in the same order in onCreate.
   */
  private final ArrayList<CheckBox> m_chk_goal_0 = new ArrayList<CheckBox>();
  private final ArrayList<CheckBox> m_chk_goal_1 = new ArrayList<CheckBox>();
  private final ArrayList<CheckBox> m_chk_goal_2 = new ArrayList<CheckBox>();
  private final ArrayList<CheckBox> m_chk_goal_3 = new ArrayList<CheckBox>();
  private TextView m_txt_double_num;
  private TextView m_txt_triple_num;
  private TextView m_txt_total_num;
  private Button m_btn_ok;
  /**
   * Sheet being edited; it stays 0 when adding and is returned in the result either way.
   */
  private int m_sheet_idx = 0;
  /**
   * Whether leaving by back asks for confirmation: true from the start when adding, and in edit
   * mode once any checkbox changes.
   */
  private boolean m_is_modify;

  // 回転対策
  private static final String KEY_SCROLL_Y = "scroll y";
  private static final String KEY_IS_DLG_OPENING = "is dialog opening";
  private static final String KEY_IS_CLICKED = "is clicked";
  private static final String KEY_IS_MODIFY = "is modify";
  /**
   * Scroll restore that has been posted but has not run yet, otherwise null; onSaveInstanceState
   * reads it to save the pending target.
   */
  private WholeScroll m_run_whole_scroll = null;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.buy_multi_goal);

    TextView txt_round = (TextView)findViewById(R.id.txt_bmg_round);
    TextView txt_kind = (TextView)findViewById(R.id.txt_bmg_kind);
    m_sv = (ScrollView)findViewById(R.id.sv_bmg);
    LinearLayout ll_rec = (LinearLayout)findViewById(R.id.ll_bmg_rec);
    m_txt_double_num = (TextView)findViewById(R.id.txt_bmg_double_num);
    m_txt_triple_num = (TextView)findViewById(R.id.txt_bmg_triple_num);
    m_txt_total_num = (TextView)findViewById(R.id.txt_bmg_total_num);
    Button btn_clear = (Button)findViewById(R.id.btn_bmg_clear);
    m_btn_ok = (Button)findViewById(R.id.btn_bmg_ok);
    Button btn_cancel = (Button)findViewById(R.id.btn_bmg_cancel);

    btn_clear.setOnClickListener(new OnBtnClear());
    m_btn_ok.setOnClickListener(new OnOk());
    btn_cancel.setOnClickListener(new OnCancel());

    Intent intent = getIntent();
    // Defaults to index 0 when the extra is absent; the item at that index must be a TotoGoalData
    // or the cast fails.
    m_data_idx = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);
    m_data = (TotoGoalData)((TotoApp)getApplication()).getData().getData().get(m_data_idx);
    txt_round.setText(m_data.getRound());
    txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));

    ArrayList<String> team = m_data.getTeam();
    // Every row is inflated from the same layout, so its checkboxes get unique IDs from these
    // lists, which lets Android save and restore each row's checked state separately on rotation.
    // Each list holds ten IDs, so an entry with more than ten matches would throw at get(idx).
    ArrayList<Integer> goal_0_id = new ArrayList<Integer>();
    getChkGoal0Id(goal_0_id);
    ArrayList<Integer> goal_1_id = new ArrayList<Integer>();
    getChkGoal1Id(goal_1_id);
    ArrayList<Integer> goal_2_id = new ArrayList<Integer>();
    getChkGoal2Id(goal_2_id);
    ArrayList<Integer> goal_3_id = new ArrayList<Integer>();
    getChkGoal3Id(goal_3_id);

    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    for(int idx = 0; idx < m_data.getTeamNum(); ++idx){
      View view = inflater.inflate(R.layout.buy_multi_goal_rec, null);
      ll_rec.addView(view);

      TextView txt_matchup_num = (TextView)view.findViewById(R.id.txt_bmgr_no);
      TextView txt_team = (TextView)view.findViewById(R.id.txt_bmgr_team);
      CheckBox chk_goal_0 = (CheckBox)view.findViewById(R.id.chk_bmgr_goal_0);
      chk_goal_0.setId(goal_0_id.get(idx));
      // The listener is attached before any preload, so pre-checking a sheet in edit mode also
      // runs OnChk.
      chk_goal_0.setOnCheckedChangeListener(new OnChk());
      m_chk_goal_0.add(chk_goal_0);
      CheckBox chk_goal_1 = (CheckBox)view.findViewById(R.id.chk_bmgr_goal_1);
      chk_goal_1.setId(goal_1_id.get(idx));
      chk_goal_1.setOnCheckedChangeListener(new OnChk());
      m_chk_goal_1.add(chk_goal_1);
      CheckBox chk_goal_2 = (CheckBox)view.findViewById(R.id.chk_bmgr_goal_2);
      chk_goal_2.setId(goal_2_id.get(idx));
      chk_goal_2.setOnCheckedChangeListener(new OnChk());
      m_chk_goal_2.add(chk_goal_2);
      CheckBox chk_goal_3 = (CheckBox)view.findViewById(R.id.chk_bmgr_goal_3);
      chk_goal_3.setId(goal_3_id.get(idx));
      chk_goal_3.setOnCheckedChangeListener(new OnChk());
      m_chk_goal_3.add(chk_goal_3);

      // Matches are numbered from 1; for example, index 0 is shown as "1.".
      txt_matchup_num.setText(String.valueOf(idx + 1) + ".");
      txt_team.setText(team.get(idx));
    }

    // Defaults to adding when the extra is absent; in edit mode, the sheet index defaults to 0.
    boolean is_add = intent.getBooleanExtra(getString(R.string.IntentExtraIsAdd), true);
    if(!is_add){
      m_sheet_idx = intent.getIntExtra(getString(R.string.IntentExtraSheetIdx), 0);
      TotoGoalSheet sheet = m_data.getSheet().get(m_sheet_idx);
      for(int team_num = 0; team_num < m_data.getTeamNum(); ++team_num){
        // Each setChecked here fires OnChk, which updates the counts and enables or disables OK.
        if(sheet.hasBuy0(team_num))
          m_chk_goal_0.get(team_num).setChecked(true);
        if(sheet.hasBuy1(team_num))
          m_chk_goal_1.get(team_num).setChecked(true);
        if(sheet.hasBuy2(team_num))
          m_chk_goal_2.get(team_num).setChecked(true);
        if(sheet.hasBuy3(team_num))
          m_chk_goal_3.get(team_num).setChecked(true);
      }
    }
    // Called explicitly because, when adding, no check event fires, so the counts would otherwise
    // not be set.
    displayNum();
    // Assigned after the preload, overriding the true that OnChk set while pre-checking, so an
    // unedited sheet can be left with back without a prompt.
    m_is_modify = is_add;
    // Default result, so leaving by Cancel, back or the confirm dialog reports RESULT_CANCELED;
    // only OK replaces it.
    setResult(RESULT_CANCELED, null);
  }
  @Override
  public void onBackPressed(){
    // With no changes pending, back closes the screen directly, with the canceled result.
    if(m_is_modify){
      if (m_is_dlg_opening) return;
      m_is_dlg_opening = true;
      CancelCheckDlgFragment.show(getSupportFragmentManager());
    }else
      super.onBackPressed();
  }

  // スクロール位置を復帰させる
  private class WholeScroll implements Runnable{
    private final int m_y;

    private WholeScroll(int y){
      m_y = y;
    }
    @Override
    public void run(){
      // Cleared before scrolling so that later saves read the live scroll position.
      m_run_whole_scroll = null;
      m_sv.scrollTo(0, m_y);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle state){
    super.onSaveInstanceState(state);
    // A pending restore means the ScrollView has not moved yet, so its target is saved instead of
    // getScrollY(); this keeps the position through a second rotation that comes before the post
    // runs.
    state.putInt(KEY_SCROLL_Y,
        m_run_whole_scroll != null ? m_run_whole_scroll.m_y : m_sv.getScrollY());
    state.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
    state.putBoolean(KEY_IS_CLICKED, m_is_clicked);
    state.putBoolean(KEY_IS_MODIFY, m_is_modify);
  }
  @Override
  protected void onRestoreInstanceState(Bundle state){
    super.onRestoreInstanceState(state);
    m_run_whole_scroll = new WholeScroll(state.getInt(KEY_SCROLL_Y));
    // Posted to the ScrollView so the scroll runs after the restored rows are laid out.
    m_sv.post(m_run_whole_scroll);
    m_is_dlg_opening = state.getBoolean(KEY_IS_DLG_OPENING);
    m_is_clicked = state.getBoolean(KEY_IS_CLICKED);
    m_is_modify = state.getBoolean(KEY_IS_MODIFY);
  }
  @Override
  public void cancelCancelDialog(){
    // Dialog dismissed without confirming; the screen stays open and back can show the dialog
    // again.
    m_is_dlg_opening = false;
  }

  @Override
  public void applyCancelDialog(){
    m_is_dlg_opening = false;
    // Confirmed: the screen closes with the RESULT_CANCELED set in onCreate.
    finish();
  }

  /** クリアボタン */
  private class OnBtnClear implements View.OnClickListener{
    @Override
    public void onClick(View v){
      // Each uncheck below fires OnChk for boxes that were checked, and OnChk sets m_is_modify to
      // true again while refreshing the counts and the OK button.
      m_is_modify = false;
      for(int num = 0; num < m_data.getTeamNum(); ++num){
        m_chk_goal_0.get(num).setChecked(false);
        m_chk_goal_1.get(num).setChecked(false);
        m_chk_goal_2.get(num).setChecked(false);
        m_chk_goal_3.get(num).setChecked(false);
      }
    }
  }

  /** OKボタン */
  private class OnOk implements View.OnClickListener{
    @Override
    public void onClick(View v){
      if(m_is_clicked) return;
      m_is_clicked = true;

      // The result carries both indices so the caller can find the entry and the sheet the choices
      // belong to.
      Intent intent = new Intent();
      intent.putExtra(getString(R.string.IntentExtraDataIdx), m_data_idx);
      intent.putExtra(getString(R.string.IntentExtraSheetIdx), m_sheet_idx);

      BuyMultiGoalList list = new BuyMultiGoalList();
      // One record per match, appended in match order, so record i describes row i.
      for(int team_num = 0; team_num < m_data.getTeamNum(); ++team_num)
        list.add(m_chk_goal_0.get(team_num).isChecked(), m_chk_goal_1.get(team_num).isChecked(), m_chk_goal_2.get(team_num).isChecked(), m_chk_goal_3.get(team_num).isChecked());
      intent.putExtra(getString(R.string.BuyMultiGoalIntentExtraList), list);

      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /** Cancelボタン */
  class OnCancel implements View.OnClickListener{
    @Override
    public void onClick(View v){
      if(m_is_clicked) return;
      m_is_clicked = true;
      finish();
    }
  }

  /** チェック */
  private class OnChk implements CheckBox.OnCheckedChangeListener{
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
      boolean is_ok = true;

      // Only a new check can break the limits; an uncheck only lowers the counts, so it is always
      // accepted.
      if(isChecked){
        int double_num = 0;
        int triple_num = 0;
        for(int team_num = 0; team_num < m_data.getTeamNum(); ++team_num){
          int num = 0;
          if(m_chk_goal_0.get(team_num).isChecked()) num += 1;
          if(m_chk_goal_1.get(team_num).isChecked()) num += 1;
          if(m_chk_goal_2.get(team_num).isChecked()) num += 1;
          if(m_chk_goal_3.get(team_num).isChecked()) num += 1;

          // Rows with zero or one check add nothing; a row with all four checked is rejected at
          // once.
          if(num == 2)
            ++double_num;
          else if(num == 3)
            ++triple_num;
          else if(num == 4){
            is_ok = false;
            break;
          }
        }
        if(is_ok){
          // Ticket count is 2^doubles × 3^triples. For example, 4 doubles and 3 triples give 16 ×
          // 27 = 432, which is allowed, while 5 doubles and 3 triples give 32 × 27 = 864, which is
          // over 500, so the new check is undone.
          int sheet_num = 1;
          for(int double_idx = 0; double_idx < double_num; ++double_idx)
            sheet_num *= 2;
          for(int triple_idx = 0; triple_idx < triple_num; ++triple_idx)
            sheet_num *= 3;
          if(sheet_num > 500)
            is_ok = false;
        }
      }

      // On rejection the box is unchecked, and that uncheck calls this listener again with
      // isChecked false, which takes this accepted path and refreshes the counts and the OK
      // button.
      if(is_ok){
        m_is_modify = true;
        displayNum();
        m_btn_ok.setEnabled(isEnableButtonOk());
      }else
        buttonView.setChecked(false);
    }

    /** 全ての対戦に1つ以上チェックがあるかどうか確認 */
    private boolean isEnableButtonOk(){
      // Returns false at the first match with no box checked, so OK needs at least one goal per
      // match; with zero matches it returns true.
      for(int team_num = 0; team_num < m_data.getTeamNum(); ++team_num)
        if(!m_chk_goal_0.get(team_num).isChecked() && !m_chk_goal_1.get(team_num).isChecked() && !m_chk_goal_2.get(team_num).isChecked() && !m_chk_goal_3.get(team_num).isChecked())
          return false;

      return true;
    }
  }

  /** ダブル、トリプルの数と合計口数を表示する */
  private void displayNum(){
    // Recounts from the checkboxes on each call instead of keeping running totals, so it stays
    // right after any check, uncheck or clear.
    int double_num = 0;
    int triple_num = 0;
    for(int team_num = 0; team_num < m_data.getTeamNum(); ++team_num){
      int num = 0;
      if(m_chk_goal_0.get(team_num).isChecked()) num += 1;
      if(m_chk_goal_1.get(team_num).isChecked()) num += 1;
      if(m_chk_goal_2.get(team_num).isChecked()) num += 1;
      if(m_chk_goal_3.get(team_num).isChecked()) num += 1;

      if(num == 2)
        ++double_num;
      else if(num == 3)
        ++triple_num;
    }

    m_txt_double_num.setText(String.valueOf(double_num));
    m_txt_triple_num.setText(String.valueOf(triple_num));

    // For example, 2 doubles and 1 triple give 2 × 2 × 3 = 12.
    int total = 1;
    for(int num = 0; num < double_num; ++num)
      total *= 2;
    for(int num = 0; num < triple_num; ++num)
      total *= 3;
    m_txt_total_num.setText(String.valueOf(total));
  }

  /** ゴール0のIDリストを取得 */
  private void getChkGoal0Id(ArrayList<Integer> id){
    // IDs are appended in match order, so entry k-1 belongs to match k; the other three ID methods
    // follow the same order.
    id.add(R.id.chk_bmgr_goal_0_1);
    id.add(R.id.chk_bmgr_goal_0_2);
    id.add(R.id.chk_bmgr_goal_0_3);
    id.add(R.id.chk_bmgr_goal_0_4);
    id.add(R.id.chk_bmgr_goal_0_5);
    id.add(R.id.chk_bmgr_goal_0_6);
    id.add(R.id.chk_bmgr_goal_0_7);
    id.add(R.id.chk_bmgr_goal_0_8);
    id.add(R.id.chk_bmgr_goal_0_9);
    id.add(R.id.chk_bmgr_goal_0_10);
  }

  /** ゴール1のIDリストを取得 */
  private void getChkGoal1Id(ArrayList<Integer> id){
    id.add(R.id.chk_bmgr_goal_1_1);
    id.add(R.id.chk_bmgr_goal_1_2);
    id.add(R.id.chk_bmgr_goal_1_3);
    id.add(R.id.chk_bmgr_goal_1_4);
    id.add(R.id.chk_bmgr_goal_1_5);
    id.add(R.id.chk_bmgr_goal_1_6);
    id.add(R.id.chk_bmgr_goal_1_7);
    id.add(R.id.chk_bmgr_goal_1_8);
    id.add(R.id.chk_bmgr_goal_1_9);
    id.add(R.id.chk_bmgr_goal_1_10);
  }

  /** ゴール2のIDリストを取得 */
  private void getChkGoal2Id(ArrayList<Integer> id){
    id.add(R.id.chk_bmgr_goal_2_1);
    id.add(R.id.chk_bmgr_goal_2_2);
    id.add(R.id.chk_bmgr_goal_2_3);
    id.add(R.id.chk_bmgr_goal_2_4);
    id.add(R.id.chk_bmgr_goal_2_5);
    id.add(R.id.chk_bmgr_goal_2_6);
    id.add(R.id.chk_bmgr_goal_2_7);
    id.add(R.id.chk_bmgr_goal_2_8);
    id.add(R.id.chk_bmgr_goal_2_9);
    id.add(R.id.chk_bmgr_goal_2_10);
  }

  /** ゴール3のIDリストを取得 */
  private void getChkGoal3Id(ArrayList<Integer> id){
    id.add(R.id.chk_bmgr_goal_3_1);
    id.add(R.id.chk_bmgr_goal_3_2);
    id.add(R.id.chk_bmgr_goal_3_3);
    id.add(R.id.chk_bmgr_goal_3_4);
    id.add(R.id.chk_bmgr_goal_3_5);
    id.add(R.id.chk_bmgr_goal_3_6);
    id.add(R.id.chk_bmgr_goal_3_7);
    id.add(R.id.chk_bmgr_goal_3_8);
    id.add(R.id.chk_bmgr_goal_3_9);
    id.add(R.id.chk_bmgr_goal_3_10);
  }
}
