/*
 * Shows one goal-type toto entry, picked by its index in the app's shared data list. It lays out
 * one row per match with the team names and four goal-count columns. A spinner offers the match
 * itself at position 0 and each purchased sheet after that, and picking a sheet fills the columns
 * with ○ or － and marks the actual result in red. Delete, edit and OK buttons act on the current
 * selection, and edits made in other screens come back as activity results and are written into
 * the shared entry. A single flag keeps only one dialog, editor or spinner popup open at a time.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.AlertDialog;
import android.app.Dialog;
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

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.SheetKind;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalMulti;
import jp.fenroto.evenhead.toto.data.TotoGoalMultiRec;
import jp.fenroto.evenhead.toto.data.TotoGoalResult;
import jp.fenroto.evenhead.toto.data.TotoGoalSheet;
import jp.fenroto.evenhead.toto.data.TotoGoalSingle;

public class CheckGoalActivity extends FragmentActivity {
  /**
   * Bundle keys written by onSaveInstanceState and read back under the same names by
   * onRestoreInstanceState.
   */
  private static final String KEY_CMB_SHEET = "popup for combo sheet";
  private static final String KEY_SCROLL_Y = "scroll y";
  private static final String KEY_IS_DLG_OPENING = "is dialog opening";
  private static final String KEY_IS_CLICKED = "is clicked";

  private TextView m_txt_round;// ラウンド表示

  private ScrollView m_sv;// スクロールビュー
  private TextView m_txt_goal_0_title;// ゴール数タイトル(0)
  private TextView m_txt_goal_1_title;// ゴール数タイトル(1)
  private TextView m_txt_goal_2_title;// ゴール数タイトル(2)
  private TextView m_txt_goal_3_title;// ゴール数タイトル(3)
  private LinearLayout m_layout_info;// 情報表示レイアウト

  /**
   * Per-row views appended in onCreate in match order, so index i in each list is match i; display
   * and the result handler index them up to getTeamNum.
   */
  private final ArrayList<TextView> m_txt_team = new ArrayList<>();// 対戦チーム
  private final ArrayList<TextView> m_txt_goal_0 = new ArrayList<>();// ゴール数表示(0)
  private final ArrayList<TextView> m_txt_goal_1 = new ArrayList<>();// ゴール数表示(1)
  private final ArrayList<TextView> m_txt_goal_2 = new ArrayList<>();// ゴール数表示(2)
  private final ArrayList<TextView> m_txt_goal_3 = new ArrayList<>();// ゴール数表示(3)

  private ExtendSpinner m_cmb_sheet;// 対象のシート
  private TotoGoalData m_data;// 対象データ
  /**
   * Index of the entry in the shared data list, passed on to each editor activity and read from
   * the starting intent.
   */
  private int m_position;// 対象データのリスト位置
  /**
   * Request codes that let pauseOnActivityResult tell apart which editor returned.
   */
  private static final int REQUEST_INPUT_NAME = 0;// 名前入力のリクエストコード
  private static final int REQUEST_BUY_SINGLE = 1;// シングル購入入力のリクエストコード
  private static final int REQUEST_BUY_MULTI = 2;// マルチ購入入力のリクエストコード

  private final ConcretePauseOnResultHandler m_on_result_handler
          = new ConcretePauseOnResultHandler();

  /**
   * Shared guard set when the delete dialog, an editor activity or the spinner popup opens; clicks
   * return early while it is true, and it is cleared by the dialog buttons, dialog cancel, the
   * spinner close callback and the result handler.
   */
  private boolean m_is_dlg_opening = false;// ダイアログ開いているか
  /**
   * Stays true once OK is pressed, so a second tap before the activity finishes does nothing; it
   * is saved across rotation.
   */
  private boolean m_is_clicked = false;// 一度だけクリックする用
  /**
   * Non-null only between a restore and the posted scroll running, so onSaveInstanceState can save
   * the pending offset instead of the scroll view's current one.
   */
  private WholeScroll m_run_whole_scroll = null;// スクロール回復待ちの処理

  /**
   * Every activity result is handed to this handler. Its override writes edited data back into
   * m_data and refreshes the screen, and it ignores results other than RESULT_OK.
   */
  private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
    @Override
    protected void pauseOnActivityResult(int requestCode, int resultCode, Intent data) {
      // ダイアログを閉じる
      m_is_dlg_opening = false;

      if (resultCode == RESULT_OK) {
        switch (requestCode) {
          case REQUEST_INPUT_NAME: {
            // ラウンド・チーム名更新
            String round = data.getStringExtra(getString(R.string.InputNameGoalIntentExtraRound));
            // Copies the returned round and team names into both the shared entry and the
            // on-screen rows; the loop reads getTeamNum names from the returned list.
            m_data.setRound(round);
            m_txt_round.setText(round);
            NameGoalList nlist = (NameGoalList) DeprecationClass.getSerializable(data, getString
                (R.string.InputNameGoalIntentExtraList));
            m_data.setTeam(nlist.getTeam());
            for (int idx = 0; idx < m_data.getTeamNum(); idx++) {
              m_txt_team.get(idx).setText(nlist.getTeam(idx));
            }
            // Replaces the RESULT_CANCELED default so the caller knows the entry changed.
            setResult(RESULT_OK, null);
            break;
          }
          case REQUEST_BUY_SINGLE: {
            BuySingleGoalList slist = (BuySingleGoalList) DeprecationClass.getSerializable(data,
                    getString(R.string.BuySingleGoalIntentExtraList));
            // The sheet index sent in OnChange comes back in the result and picks the sheet to
            // overwrite, with 0 if the extra is missing; the cast matches the kind check that
            // chose BuySingleGoalActivity.
            TotoGoalSingle sheet_data = (TotoGoalSingle) m_data.getSheet().get(data.getIntExtra
                    (getString(R.string.IntentExtraSheetIdx), 0));
            sheet_data.setSheet(slist.getBuyResult());
            setResult(RESULT_OK, null);
            // Redraws the current spinner selection so the new marks and counts appear.
            display(m_cmb_sheet.getSelectedItemPosition());
            break;
          }
          case REQUEST_BUY_MULTI: {
            BuyMultiGoalList mlist = (BuyMultiGoalList) DeprecationClass.getSerializable(data,
                    getString(R.string.BuyMultiGoalIntentExtraList));
            TotoGoalMulti sheet_data = (TotoGoalMulti) m_data.getSheet().get(data.getIntExtra
                    (getString(R.string.IntentExtraSheetIdx), 0));
            // Builds one record per match from the four per-count flags; for example, a match
            // where only 1 and 2 goals were bought becomes (false, true, true, false).
            ArrayList<TotoGoalMultiRec> sheet_new = new ArrayList<>();
            for (int iter_rec = 0; iter_rec < m_data.getTeamNum(); ++iter_rec) {
              sheet_new.add(new TotoGoalMultiRec(mlist.hasBuy0(iter_rec), mlist.hasBuy1(iter_rec),
                      mlist.hasBuy2(iter_rec), mlist.hasBuy3(iter_rec)));
            }
            sheet_data.setSheet(sheet_new);
            setResult(RESULT_OK, null);
            display(m_cmb_sheet.getSelectedItemPosition());
            break;
          }
          default: /* NOP */ break;
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // 画面設定
    setContentView(R.layout.check_goal);

    // コンポーネントを取得
    m_txt_round = (TextView) findViewById(R.id.txt_ckg_round);
    TextView txt_kind = (TextView) findViewById(R.id.txt_ckg_kind);
    m_cmb_sheet = (ExtendSpinner) findViewById(R.id.cmb_ckg_sheet);
    m_sv = (ScrollView) findViewById(R.id.sv_ckg);
    m_txt_goal_0_title = (TextView) findViewById(R.id.txt_ckg_goal_0);
    m_txt_goal_1_title = (TextView) findViewById(R.id.txt_ckg_goal_1);
    m_txt_goal_2_title = (TextView) findViewById(R.id.txt_ckg_goal_2);
    m_txt_goal_3_title = (TextView) findViewById(R.id.txt_ckg_goal_3);
    LinearLayout ll_ckg_rec = (LinearLayout) findViewById(R.id.ll_ckg_rec);
    m_layout_info = (LinearLayout) findViewById(R.id.ll_ckg_info);
    Button btn_del = (Button) findViewById(R.id.btn_ckg_del);
    Button btn_change = (Button) findViewById(R.id.btn_ckg_change);
    Button btn_ok = (Button) findViewById(R.id.btn_ckg_ok);

    // リスナをセット
    btn_del.setOnClickListener(new OnDel());
    btn_change.setOnClickListener(new OnChange());
    btn_ok.setOnClickListener(new OnOk());

    // インテントから対象データを取得・表示
    Intent intent = getIntent();
    // Falls back to index 0 if the extra is missing; the cast expects goal data at that position,
    // as CheckVisitor starts this screen only from its TotoGoalData visit.
    m_position = intent.getIntExtra(getString(R.string.IntentExtraDataIdx), 0);
    m_data = (TotoGoalData) ((TotoApp) getApplication()).getData().
            getData().get(m_position);
    m_txt_round.setText(m_data.getRound());
    txt_kind.setText(TotoFactory.getKindString(m_data.getKind()));
    ArrayList<String> team = m_data.getTeam();
    LayoutInflater inflater =
            (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    // 表示を動的構築
    for (int iter_rec = 0; iter_rec < m_data.getTeamNum(); ++iter_rec) {
      // レイアウトを一つ追加
      View viewForLayout = inflater.inflate(R.layout.check_goal_rec, null);
      // Rows are inflated without a parent and then appended, so they appear in match order under
      // ll_ckg_rec.
      ll_ckg_rec.addView(viewForLayout);

      // リストアに必要だからコンポーネントを取得
      TextView txt_no_rec = (TextView) viewForLayout.findViewById(R.id.txt_ckgr_no);
      TextView txt_team_rec = (TextView) viewForLayout.findViewById(R.id.txt_ckgr_team);
      m_txt_team.add(txt_team_rec);
      m_txt_goal_0.add((TextView) viewForLayout.findViewById(R.id.txt_ckgr_goal_0));
      m_txt_goal_1.add((TextView) viewForLayout.findViewById(R.id.txt_ckgr_goal_1));
      m_txt_goal_2.add((TextView) viewForLayout.findViewById(R.id.txt_ckgr_goal_2));
      m_txt_goal_3.add((TextView) viewForLayout.findViewById(R.id.txt_ckgr_goal_3));
      // データをセット
      txt_no_rec.setText((iter_rec + 1) + ".");
      txt_team_rec.setText(team.get(iter_rec));
    }

    // コンボの項目を生成(先頭は対象試合、以降はシート)
    ArrayList<String> spinner_items = new ArrayList<>();
    spinner_items.add("対象試合");
    for (TotoGoalSheet iter_sheet : m_data.getSheet()) {
      spinner_items.add(iter_sheet.getKind() == SheetKind.SINGLE ? "シングル" : "マルチ");
    }
    // アダプタを作成
    ArrayAdapter<String> adapter =
            new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinner_items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // アダプタをセット
    m_cmb_sheet.setAdapter(adapter);
    m_cmb_sheet.setOnItemSelectedListener(new OnCmbSheet());
    // Lets the spinner report its popup opening and closing through the shared m_is_dlg_opening
    // flag.
    m_cmb_sheet.setClickCheckListener(new SpinnerClickCheckListener());

    // デフォルトの結果としてキャンセルをセット
    setResult(RESULT_CANCELED, null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result goes to the handler, which onPause and onResume pause and resume along with the
    // activity.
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

  // コンボボックスのポップアップを閉じる
  @Override
  protected void onDestroy() {
    m_cmb_sheet.closeDialog();
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // スクロールオフセット・ポップアップ・フラグを保持する
    outState.putInt(KEY_SCROLL_Y, (m_run_whole_scroll != null) ?
                    m_run_whole_scroll.m_y : m_sv.getScrollY());
    // Saves the spinner's popup state so it can be restored after rotation.
    outState.putBundle(KEY_CMB_SHEET, m_cmb_sheet.saveManagedDialogs());
    // Both flags are saved, so a dialog or editor still open across rotation keeps blocking
    // clicks, and a pressed OK stays pressed.
    outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
    outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // コンボのポップアップを復元
    m_cmb_sheet.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_SHEET));

    // 表示を復元し、スクロール位置はpostで後から回復する
    display(m_cmb_sheet.getSelectedItemPosition());
    // Keeping the runnable in a field lets onSaveInstanceState save its offset if another rotation
    // happens before it runs.
    m_run_whole_scroll = new WholeScroll(savedInstanceState.getInt(KEY_SCROLL_Y));
    m_sv.post(m_run_whole_scroll);
    m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
    m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
  }

  // スクロールオフセットの回復のため、スクロールのするかもしれない動作が完全に終了した後にスクロールオフセットを回復させる(回転させたときだけ実行)
  private class WholeScroll implements Runnable {
    private final int m_y;

    private WholeScroll(int y) {
      m_y = y;
    }

    @Override
    public void run() {
      // Clearing the field first marks the restore as done, so later saves read the live scroll
      // offset again.
      m_run_whole_scroll = null;
      m_sv.scrollTo(0, m_y);
    }
  }

  private class OnDel implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Ignores the tap while another dialog, editor or popup is open, so only one delete dialog
      // can be shown.
      if (m_is_dlg_opening) {
        return;
      }

      m_is_dlg_opening = true;
      DelCheckDlgFragment.show(getSupportFragmentManager());
    }
  }

  /**
   * Static as the FragmentManager must be able to re-create it after rotation; it reaches the
   * activity through getActivity and a cast, so it works only when hosted by CheckGoalActivity.
   */
  public static class DelCheckDlgFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // ダイアログを構築
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("確認");
      builder.setMessage("削除していいですか？");
      builder.setPositiveButton("はい", new OnDelOk());
      builder.setNegativeButton("いいえ", new OnDelNo());

      // 作成したAlertDialogを返却
      return builder.create();
    }

    /**
     * Back or an outside tap closes the dialog without either button, so the flag is cleared here
     * as well.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
      ((CheckGoalActivity) getActivity()).m_is_dlg_opening = false;
      super.onCancel(dialog);
    }

    private static void show(FragmentManager fm) {
      DialogFragment dialog = new DelCheckDlgFragment();
      // The class's simple name serves as the fragment tag.
      dialog.show(fm, DelCheckDlgFragment.class.getSimpleName());
    }

    private class OnDelOk implements DialogInterface.OnClickListener {
      // OKクリック時
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // 削除を実行
        CheckGoalActivity activity = (CheckGoalActivity) getActivity();
        // The flag is cleared before delSheet, which may finish the activity.
        activity.m_is_dlg_opening = false;
        activity.delSheet();
      }
    }

    private class OnDelNo implements DialogInterface.OnClickListener {
      // キャンセルクリック時
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        ((CheckGoalActivity) getActivity()).m_is_dlg_opening = false;
      }
    }
  }

  // 対象試合が選択されていればデータごと削除して終了し、シートが選択されていればそのシートを削除する
  private void delSheet() {
    // Both branches change the shared data, so the caller is told RESULT_OK.
    setResult(RESULT_OK, null);

    DataMgr dataMgr = ((TotoApp) getApplication()).getData();
    int idx = m_cmb_sheet.getSelectedItemPosition();
    // Position 0 removes the whole entry from the shared list and closes this screen; position n
    // removes sheet n-1, so selecting position 2 deletes the second sheet.
    if (idx == 0) {
      // データごと削除する場合
      dataMgr.delData(m_data);
      finish();
    } else {
      // シートを1つのみ削除する場合
      m_data.delSheet(idx - 1);

      // コンボの表示を再構築
      ArrayList<String> spinner_items = new ArrayList<>();
      spinner_items.add("対象試合");
      for (TotoGoalSheet iter_sheet : m_data.getSheet()) {
        spinner_items.add(iter_sheet.getKind() == SheetKind.SINGLE ? "シングル" : "マルチ");
      }
      // アダプタをセット
      ArrayAdapter<String> adapter =
              new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinner_items);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // A new adapter built from the remaining sheets brings the spinner positions back in line
      // with the sheet indices.
      m_cmb_sheet.setAdapter(adapter);
    }
  }

  private class OnChange implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (m_is_dlg_opening) {
        return;
      }

      // Set before the editor starts; the result handler clears it when the editor returns.
      m_is_dlg_opening = true;
      Intent intent;
      // コンボから修正するシートを取得
      int cmb_idx = m_cmb_sheet.getSelectedItemPosition();
      if (cmb_idx == 0) {
        // 対象試合編集
        intent = new Intent(CheckGoalActivity.this, InputNameGoalActivity.class);
        intent.putExtra(getString(R.string.IntentExtraKind), m_data.getKind());// 種別
        intent.putExtra(getString(R.string.IntentExtraIsAdd), false);
        intent.putExtra(getString(R.string.IntentExtraDataIdx), m_position);
        startActivityForResult(intent, REQUEST_INPUT_NAME);
      } else {
        // 他のシートの場合
        int sheet_idx = cmb_idx - 1;
        TotoGoalSheet cur_sheet = m_data.getSheet().get(sheet_idx);
        // The sheet kind picks both the editor and the request code, so the result branch can cast
        // the sheet to TotoGoalSingle or TotoGoalMulti.
        if (cur_sheet.getKind() == SheetKind.SINGLE) {
          // シングルの場合
          intent = new Intent(CheckGoalActivity.this, BuySingleGoalActivity.class);
          intent.putExtra(getString(R.string.IntentExtraDataIdx), m_position);
          intent.putExtra(getString(R.string.IntentExtraIsAdd), false);
          intent.putExtra(getString(R.string.IntentExtraSheetIdx), sheet_idx);
          startActivityForResult(intent, REQUEST_BUY_SINGLE);
        } else {
          // マルチの場合
          intent = new Intent(CheckGoalActivity.this, BuyMultiGoalActivity.class);
          intent.putExtra(getString(R.string.IntentExtraDataIdx), m_position);
          intent.putExtra(getString(R.string.IntentExtraIsAdd), false);
          intent.putExtra(getString(R.string.IntentExtraSheetIdx), sheet_idx);
          startActivityForResult(intent, REQUEST_BUY_MULTI);
        }
      }
    }
  }

  private class OnOk implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      if (m_is_clicked) {
        return;
      }

      m_is_clicked = true;

      finish();
    }
  }

  // コンボボックスのアイテムクリックのイベント処理
  // 選択したシートの情報を表示
  private class OnCmbSheet implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Each selection change redraws the columns and summary for that position.
      display(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
      // 未使用
    }
  }

  /**
   * For position 0 it blanks every title and cell; for position n it shows sheet n-1, checked
   * against the entry's result, plus a summary view.
   */
  private void display(int idx) {
    // Removes the summary from any earlier call, so at most one info view is shown.
    m_layout_info.removeAllViews();// 表下のレイアウトを消す
    if (idx == 0) {
      // 対象試合の場合
      m_txt_goal_0_title.setText("");
      m_txt_goal_1_title.setText("");
      m_txt_goal_2_title.setText("");
      m_txt_goal_3_title.setText("");
      for (int iter_rec = 0; iter_rec < m_data.getTeamNum(); ++iter_rec) {
        m_txt_goal_0.get(iter_rec).setText("");
        m_txt_goal_1.get(iter_rec).setText("");
        m_txt_goal_2.get(iter_rec).setText("");
        m_txt_goal_3.get(iter_rec).setText("");
      }
    } else {
      // 他のシートの場合
      m_txt_goal_0_title.setText("0");
      m_txt_goal_1_title.setText("1");
      m_txt_goal_2_title.setText("2");
      m_txt_goal_3_title.setText("3");
      TotoGoalSheet sheet_data = m_data.getSheet().get(idx - 1);
      TotoGoalResult result_data = m_data.getResult();
      sheet_data.check(result_data);// 表示前に結果と照合する
      for (int iter_rec = 0; iter_rec < m_data.getTeamNum(); ++iter_rec) {
        // The same TextViews are reused across selections, so colors are reset to white first;
        // otherwise a red mark from an earlier sheet or result would stay.
        m_txt_goal_0.get(iter_rec).setTextColor(Color.WHITE);
        m_txt_goal_1.get(iter_rec).setTextColor(Color.WHITE);
        m_txt_goal_2.get(iter_rec).setTextColor(Color.WHITE);
        m_txt_goal_3.get(iter_rec).setTextColor(Color.WHITE);

        // 結果が出ていたら結果の色を別にする
        switch (result_data.getResultKind(iter_rec)) {
          case GOAL_NONE:
            m_txt_goal_0.get(iter_rec).setTextColor(Color.RED);
            break;
          case GOAL_1:
            m_txt_goal_1.get(iter_rec).setTextColor(Color.RED);
            break;
          case GOAL_2:
            m_txt_goal_2.get(iter_rec).setTextColor(Color.RED);
            break;
          case GOAL_3:
            m_txt_goal_3.get(iter_rec).setTextColor(Color.RED);
            break;
          case GAME_STOP:
            m_txt_goal_0.get(iter_rec).setTextColor(Color.RED);
            m_txt_goal_1.get(iter_rec).setTextColor(Color.RED);
            m_txt_goal_2.get(iter_rec).setTextColor(Color.RED);
            m_txt_goal_3.get(iter_rec).setTextColor(Color.RED);
            break;
          default: /* NOP */ break;
        }

        // ○ marks a goal count bought for this match and － one that was not.
        if (sheet_data.hasBuy0(iter_rec)) {
          m_txt_goal_0.get(iter_rec).setText("○");
        } else {
          m_txt_goal_0.get(iter_rec).setText("－");
        }
        if (sheet_data.hasBuy1(iter_rec)) {
          m_txt_goal_1.get(iter_rec).setText("○");
        } else {
          m_txt_goal_1.get(iter_rec).setText("－");
        }
        if (sheet_data.hasBuy2(iter_rec)) {
          m_txt_goal_2.get(iter_rec).setText("○");
        } else {
          m_txt_goal_2.get(iter_rec).setText("－");
        }
        if (sheet_data.hasBuy3(iter_rec)) {
          m_txt_goal_3.get(iter_rec).setText("○");
        } else {
          m_txt_goal_3.get(iter_rec).setText("－");
        }
      }
      LayoutInflater inflater =
              (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      // A new summary view is inflated on each call, showing the double, triple, total-bought and
      // correct counts.
      View info = inflater.inflate(R.layout.check_info, null);
      m_layout_info.addView(info);
      TextView txt_double_num = (TextView) info.findViewById(R.id.txt_cki_double_num);
      TextView txt_triple_num = (TextView) info.findViewById(R.id.txt_cki_triple_num);
      TextView txt_total_num = (TextView) info.findViewById(R.id.txt_cki_total_num);
      TextView txt_right_num = (TextView) info.findViewById(R.id.txt_cki_right_num);
      txt_double_num.setText(String.valueOf(sheet_data.getDoubleNum()));
      txt_triple_num.setText(String.valueOf(sheet_data.getTripleNum()));
      txt_total_num.setText(String.valueOf(sheet_data.getBuyNum()));
      // Correct matches over the number of matches, so 10 correct out of 13 shows "10/13".
      txt_right_num.setText(sheet_data.getRightNum() + "/" + m_data.getTeamNum());
    }
  }

  /**
   * Ties the spinner popup to m_is_dlg_opening, so the popup, the delete dialog and the editors
   * block one another.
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
}
