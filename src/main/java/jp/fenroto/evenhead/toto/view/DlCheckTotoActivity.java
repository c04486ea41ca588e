/*
 * Shows the downloaded match results (home win, away win, draw) and payouts next to the stored
 * record they would replace, so the user can accept or discard the download. onCreate reads the
 * downloaded data and an optional existing-record id from the intent. It fetches the stored record
 * from the application's DataMgr, then fills one row per match and, unless the new payout flag is
 * UNSETTLED, one row per prize rank as old value, arrow, new value. OK hands the data and id back
 * with RESULT_OK, while Cancel and a confirmed Back press keep the default RESULT_CANCELED. Two
 * flags, shared by the activity, listeners and dialog fragment, stop repeat dialogs and clicks and
 * are saved across recreation.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.DlFinalTotoData;
import jp.fenroto.evenhead.toto.data.KinFlagKind;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoFactory;
import jp.fenroto.evenhead.toto.data.TotoResult;
import jp.fenroto.evenhead.toto.data.TotoResultKind;

//****************************************************************
// トトダウンロード確認アクティビティクラス
//----------------------------------------------------------------
public class DlCheckTotoActivity extends FragmentActivity
{
	//****************************************************************
	// 定数
	//****************************************************************
	private static final String KEY_IS_DLG_OPENING	= "is dialog opening";	// ダイアログ表示フラグキー
	/**
	 * Keys for saving the two flags in the instance-state Bundle.
	 */
	private static final String KEY_IS_CLICKED		= "is clicked";			// クリックフラグキー
	
	//****************************************************************
	// メンバ変数
	//****************************************************************
	private boolean m_is_dlg_opening = false;	// ダイアログ表示フラグ
	/**
	 * Set on the first OK or Cancel click and never reset here, so later clicks are dropped until
	 * the activity finishes.
	 */
	private boolean m_is_clicked = false;		// クリック中フラグ
	/**
	 * Downloaded data taken from the intent in onCreate and returned unchanged by OnOk.
	 */
	private DlFinalTotoData m_data;				// 確定トトデータ
	/**
	 * -1 when no existing-record id was passed; then no stored lookup happens, and -1 is handed
	 * back as is.
	 */
	private int m_id;							// 既存データID
	
	//****************************************************************
	// 生成
	//----------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls, which search this layout.
		setContentView(R.layout.dl_check_toto);
		
		// コンポーネント取得
		final TextView round_text = (TextView)findViewById(R.id.txt_dct_round);					// ラウンド
		final TextView kind_text = (TextView)findViewById(R.id.txt_dct_kind);					// 種別
		final LinearLayout rec_layout = (LinearLayout)findViewById(R.id.ll_dct_rec);			// レイアウト（結果）
		final LinearLayout money_layout = (LinearLayout)findViewById(R.id.ll_dct_money);		// レイアウト（配当）
		final Button ok_button = (Button)findViewById(R.id.btn_dct_ok);							// OK
		final Button cancel_button = (Button)findViewById(R.id.btn_dct_cancel);					// キャンセル
		
		// インテントデータ取得
		final Intent intent = getIntent();									// インテント
		// The cast assumes the extra holds a DlFinalTotoData; OnOk sends it back under this same
		// key.
		m_data = (DlFinalTotoData)DeprecationClass.getSerializable(intent, getString(R.string.DlChkTotoIntentData));
		// -1 is the default when the extra is missing and means "no stored record" below.
		m_id = intent.getIntExtra(getString(R.string.DlChkTotoIntentOldId), -1);
		
		// データ取得
		final TotoApp app = (TotoApp)getApplication();		// アプリケーション
		final DataMgr data_mgr = app.getData();				// データマネージャ
		// With m_id of -1 this stays null and every later branch takes the new-data-only path;
		// otherwise the stored record is assumed to be a TotoBattleData.
		final TotoBattleData old_data = (m_id != -1) ? (TotoBattleData)data_mgr.getData(m_id) : null;
															// 既存データ
		
		// データ準備
		ArrayList<String> home_team;				// ホームチーム配列
		ArrayList<String> away_team;				// アウェーチーム配列
		// Null without stored data, and only dereferenced in branches guarded by old_data != null.
		TotoResult old_result;						// 既存結果
		
		// 既存データがない場合
		if (old_data == null)
		{
			round_text.setText(m_data.getRound());
			kind_text.setText(TotoFactory.getKindString(m_data.getKind()));
			home_team = m_data.getHomeTeam();
			away_team = m_data.getAwayTeam();
			old_result = null;
		}
		
		// 既存データがある場合
		else
		{
			// When a record exists, the header and team names are taken from it, while new results
			// are still taken from m_data at the same index.
			round_text.setText(old_data.getRound());
			kind_text.setText(TotoFactory.getKindString(old_data.getKind()));
			home_team = old_data.getHomeTeam();
			away_team = old_data.getAwayTeam();
			old_result = old_data.getResult();
		}
		
		// Indexed by match i in step with the team lists; only read when the new payout flag isn't
		// UNSETTLED.
		final ArrayList<TotoResultKind> result = m_data.getResult();		// 新結果
		
		// チーム結果表示
		for (int i = 0; i < home_team.size(); i++)
		{
			// 各コンポーネントの取得
			final View rec = View.inflate(this, R.layout.dl_check_toto_rec, null);
															// レコード
			final TextView no_text = (TextView)rec.findViewById(R.id.txt_dctr_no);
															// 試合No
			final TextView home_team_text = (TextView)rec.findViewById(R.id.txt_dctr_home_team);
															// ホームチーム名
			final TextView away_team_text = (TextView)rec.findViewById(R.id.txt_dctr_away_team);
															// アウェーチーム名
			TextView old_result_text = (TextView)rec.findViewById(R.id.txt_dctr_old_result);
															// 既存結果
			final TextView arrow_text = (TextView)rec.findViewById(R.id.txt_dctr_arrow);
															// 矢印
			final TextView new_result_text = (TextView)rec.findViewById(R.id.txt_dctr_new_result);
															// 新結果
			// 整形
			no_text.setText((i + 1) + ".");
			// Home and away lists are read at the same index, so the loop bound from home_team
			// assumes away_team is at least as long.
			home_team_text.setText(home_team.get(i));
			away_team_text.setText(away_team.get(i));
			
			// 既存データがある場合
			if (old_data != null)
			{
				// 試合結果あり
				switch (old_result.getResultKind(i))
				{
				// Stored results map to 1 for a home win, 2 for an away win and 0 for a draw; a
				// stopped or unplayed match becomes a word.
				case HOME_WIN:
					old_result_text.setText("1");
					break;
					
				case AWAY_WIN:
					old_result_text.setText("2");
					break;
					
				case DRAW:
					old_result_text.setText("0");
					break;
					
				case GAME_STOP:
					old_result_text.setText("中止");
					break;
					
				case GAME_NONE:
					old_result_text.setText("未開催");
					break;
				}
				
				// 試合結果あり
				arrow_text.setText("→");
				// Redirects the variable to the new column after the old one is filled, so the
				// switch below writes the new result right of the arrow. Without stored data it
				// keeps pointing at the first column.
				old_result_text = new_result_text;		// 後の処理の共通化の為、新結果欄に書き込む
			}
			
			// 既存データがない場合
			else
			{
				// 試合結果無し
				new_result_text.setText("");
				// With no stored data the arrow and right column are blank, and the new result
				// shows in the first column.
				arrow_text.setText("");
			}
			
			// 配当決定結果あり
			if (m_data.getMoneyFlag() != KinFlagKind.UNSETTLED)
			{
				// Uses the same 1, 2, 0 mapping as the stored result, so old and new are directly
				// comparable.
				switch (result.get(i))
				{
				case HOME_WIN:
					old_result_text.setText("1");
					break;
					
				case AWAY_WIN:
					old_result_text.setText("2");
					break;
					
				case DRAW:
					old_result_text.setText("0");
					break;
					
				case GAME_STOP:
					old_result_text.setText("中止");
					break;
				}
			}
			
			rec_layout.addView(rec);	// 結果追加
		}
		
		// This flag gates both the new match results and the payout section.
		final KinFlagKind new_money_flag = m_data.getMoneyFlag();		// 新配当フラグ
		
		// 配当決定
		if (new_money_flag != KinFlagKind.UNSETTLED)
		{
			// 各コンポーネントの取得
			final View money = View.inflate(this, R.layout.dl_check_money, null);
															// 配当
			money_layout.addView(money);
			// Rank rows go into this container inside the inflated payout view.
			final LinearLayout money_rec_layout = (LinearLayout)money.findViewById(R.id.ll_dcm_rec);
															// レコードレイアウト
			
			// プロセス準備
			final ArrayList<Integer> new_money = m_data.getMoney();		// 新配当
			// One entry per prize rank in the downloaded payouts.
			final int new_kin_num = new_money.size(); 					// 新配当数
			KinFlagKind old_money_flag = KinFlagKind.UNSETTLED;			// 既存配当フラグ
			int old_kin_num = 0; 										// 既存配当数
			int count = new_kin_num;									// 表示数
			
			// 既存データがある場合
			if (old_data != null)
			{
				old_kin_num = old_data.getKinNum();
				// Takes the larger count, e.g. new 2 and stored 4 give 4 rows, so every stored
				// amount is still listed.
				count = (new_kin_num < old_kin_num) ? old_kin_num : new_kin_num;
				// The stored flag chooses between amounts and a status word on the old side.
				old_money_flag = old_result.getKinFlag();
			}
			
			// ０の場合は、１回分表示
			if (count == 0)
			{
				// Even with no amounts on either side one row is drawn, giving the status word a
				// place.
				count = 1;
			}
			
			// 勝利ラベル配列
			final ArrayList<String> win_label = new ArrayList<>();
	
			// Label i is used for row i, so the first rank sits at i = 0.
			win_label.add("１等");
			win_label.add("２等");
			win_label.add("３等");
			win_label.add("４等");
			win_label.add("５等");
			win_label.add("６等");
			
			// 配当表示
			for (int i = 0; i < count; i++)
			{
				// 各コンポーネントの取得
				final View rec = View.inflate(this, R.layout.dl_check_money_rec, null);
															// レコード
				final TextView win_no_text = (TextView)rec.findViewById(R.id.txt_dcmr_win_no);
															// 勝利No
				TextView old_money_text = (TextView)rec.findViewById(R.id.txt_dcmr_old_money);
															// 既存配当
				final TextView arrow_text = (TextView)rec.findViewById(R.id.txt_dcmr_arrow);
															// 矢印
				final TextView new_money_text = (TextView)rec.findViewById(R.id.txt_dcmr_new_money);
															// 新配当
				
				// 整形
				win_no_text.setText(win_label.get(i));
	
				// 既存データがある場合
				if (old_data != null)
				{
					// 配当値ある場合
					if (old_money_flag == KinFlagKind.DECISION)
					{
						// 指定配当数
						if (i < old_kin_num)
						{
							// %,d under Locale.JAPAN inserts thousands separators, e.g. 98000
							// becomes "98,000円".
							old_money_text.setText(String.format(Locale.JAPAN, "%,d", old_result.getKin(i)) + "円");
						}
						
						// 指定配当数以外
						else
						{
							// Stored side blank for ranks beyond the stored count; the arrow is
							// still set.
							old_money_text.setText("");
						}
					
						arrow_text.setText("→");
					}
				
					// 配当値なしとして扱う場合
					else
					{
						// 当選なしの表示
						if ((count == 1) || (i == 1))
						{
							// 未定
							if (old_money_flag == KinFlagKind.UNSETTLED)
							{
								// Status appears on the single row when count is 1, else only on
								// the second row (i == 1).
								old_money_text.setText("未定");
							}
							
							// 払戻
							else
							{
								// Reached for any stored flag that is neither DECISION nor
								// UNSETTLED.
								old_money_text.setText("払戻");
							}
							arrow_text.setText("→");
						}
					
						// 当選なし以外
						else
						{
							old_money_text.setText("");
							arrow_text.setText("");
						}
					}
					// After this, the new-value code below writes into the right column rather
					// than the old one.
					old_money_text = new_money_text;		// 後の処理の共通化の為、新配当欄に書き込む
				}
				
				// 既存データがない場合
				else
				{
					// No stored data: the new payout goes in the first column and the rest are
					// blank.
					new_money_text.setText("");
					arrow_text.setText("");
				}
				
				// 配当あり
				if (new_money_flag == KinFlagKind.DECISION)
				{
					// 指定配当数
					if (i < new_kin_num)
					{
						// Same formatting as the stored side; ranks past new_kin_num are blanked,
						// e.g. new 2 with stored 4 blanks ranks 3 and 4.
						old_money_text.setText(String.format(Locale.JAPAN, "%,d", new_money.get(i)) + "円");
					}
					
					// 指定配当数以外
					else
					{
						old_money_text.setText("");
					}
				}
				
				// 配当なし
				else if (new_money_flag == KinFlagKind.REPAYMENT)
				{
					// 当選なしの表示
					if ((count == 1) || (i == 1))
					{
						// Same row rule as the stored status, so both 払戻 words line up on one row.
						old_money_text.setText("払戻");
					}
					
					// 当選なし以外
					else
					{
						old_money_text.setText("");
					}
				}
				
				money_rec_layout.addView(rec);	// 結果追加
			} // for
		} // if
		
		// リスナーの設定
		ok_button.setOnClickListener(new OnOk());
		// The RESULT_CANCELED default set next holds for every exit except OnOk.
		cancel_button.setOnClickListener(new OnCancel());
		
		// デフォルトの戻り値設定
		setResult(RESULT_CANCELED);
	}
	
	//****************************************************************
	// バックキー押下処理
	//----------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// ダイアログ表示中の場合は何もしない
		if (m_is_dlg_opening)
		{
			// Ignores Back while the confirm dialog is showing, so it can't be opened twice.
			return;
		}
		
		// ダイアログフラグON
		m_is_dlg_opening = true;
		
		// ダイアログ表示
		CancelDownloadDlgFragment.show(getSupportFragmentManager());
	}

	//****************************************************************
	// 状態保存時
	//----------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		// Saves both flags so they survive recreation of the activity.
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
	}

	//****************************************************************
	// 状態復元時
	//----------------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so it restores the flags without touching the views already built.
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
	}

	//****************************************************************
	// 完了時のリスナークラス
	//----------------------------------------------------------------
	private class OnOk implements View.OnClickListener
	{
		//==================================================
		// クリック時処理
		//--------------------------------------------------
		@Override
		public void onClick(final View v)
		{
			// クリック中の場合は何もしない
			if (m_is_clicked)
			{
				// Drops repeat taps so the result isn't set twice.
				return;
			}
			
			// クリックフラグON
			m_is_clicked = true;
			
			// データ送信
			final Intent intent = new Intent();
			// Returns the data and id under the keys onCreate read them from.
			intent.putExtra(getString(R.string.DlChkTotoIntentData), m_data);
			intent.putExtra(getString(R.string.DlChkTotoIntentOldId), m_id);
			
			// 戻り値設定
			setResult(RESULT_OK, intent);
			
			// アクティビティ終了
			finish();
		}
	}

	//****************************************************************
	// キャンセル時のリスナークラス
	//----------------------------------------------------------------
	private class OnCancel implements View.OnClickListener
	{
		//==================================================
		// クリック時処理
		//--------------------------------------------------
		@Override
		public void onClick(final View v)
		{
			// クリック中の場合は何もしない
			if (m_is_clicked)
			{
				// Shares the flag with OnOk, so a click on either button disables both.
				return;
			}
			
			// クリックフラグON
			m_is_clicked = true;
			
			// アクティビティ終了
			finish();
		}
	}

	//****************************************************************
	// ダイアログフラグメントクラス
	//----------------------------------------------------------------
	public static class CancelDownloadDlgFragment extends DialogFragment
	{
		//==================================================
		// ダイアログ生成
		//--------------------------------------------------
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("確認");
			builder.setMessage("ダウンロードしたデータを破棄しますか？");
			// "Yes" finishes without setting a result, so RESULT_CANCELED stands and the download
			// is discarded.
			builder.setPositiveButton("はい", new OnOk());
			// "No" only clears the flag, and the dialog closes.
			builder.setNeutralButton("いいえ", new OnNo());
			return builder.create();
		}

		//==================================================
		// キャンセル時処理
		//--------------------------------------------------
		@Override
		public void onCancel(final DialogInterface dialog)
		{
			// ダイアログフラグOFF
			final DlCheckTotoActivity activity = (DlCheckTotoActivity)getActivity();
			// Cancelling by Back or an outside touch must clear the flag too, or Back would stay
			// ignored.
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}

		//==================================================
		// ダイアログ表示
		//--------------------------------------------------
		private static void show(final FragmentManager fm)
		{
			final CancelDownloadDlgFragment dialog = new CancelDownloadDlgFragment();
			// The fragment tag is the class's simple name.
			dialog.show(fm, CancelDownloadDlgFragment.class.getSimpleName());
		}

		//****************************************************************
		// OKボタンを押下した時のリスナー
		//----------------------------------------------------------------
		private class OnOk implements DialogInterface.OnClickListener
		{
			//==================================================
			// クリック時処理
			//--------------------------------------------------
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// ダイアログフラグOFF
				final DlCheckTotoActivity activity = (DlCheckTotoActivity)getActivity();
				// Resets the flag before closing, like the other dialog exits.
				activity.m_is_dlg_opening = false;
				
				// アクティビティ終了
				activity.finish();
			}
		}

		//****************************************************************
		// NOボタンを押下した時のリスナー
		//----------------------------------------------------------------
		private class OnNo implements DialogInterface.OnClickListener
		{
			//==================================================
			// クリック時処理
			//--------------------------------------------------
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// ダイアログフラグOFF
				final DlCheckTotoActivity activity = (DlCheckTotoActivity)getActivity();
				// Clearing the flag lets the next Back press show the dialog again.
				activity.m_is_dlg_opening = false;
			}
		}

	} // public static class CancelDownloadDlgFragment extends DialogFragment
	
}
