/*
 * Lets the user pick where a download is placed: either a new entry or an existing TotoData of the
 * same kind, listed by round. The constructor fills the spinner from the application's DataMgr and
 * preselects the record whose round number equals the given round. OK stores the selected item's
 * data, which isOk and getDataId expose after dismissal. m_is_dlg_opening is shared by cancel, the
 * spinner's click-check listener and closeChildDialog, so a cancel while the spinner popup is
 * open, or a repeated cancel, never reaches the CancelListener. m_is_clicked stops a second button
 * press, and both flags and the spinner popup are kept in saved instance state.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.TotoData;

/**
 * ダウンロード位置設定ダイアログクラス<br>
 */
class DlSetPlaceDlg extends Dialog
{


    /** キャンセルリスナ */
    private CancelListener            m_listener;

    /** クリックキャンセルフラグ */
    private boolean                   m_is_clicked    = false;

    /** ダイアログオープンフラグ */
    private boolean                   m_is_dlg_opening = false;

    /** ダウンロード位置選択コンボボックス */
    private final ExtendSpinner m_cmb_place;

    /** OK押下フラグ */
    private boolean                   m_is_ok;

    /** 選択時のデータ */
    private TotoData                  m_sel_data;

    /** コンボボックスのポップアップ */
    private static final String KEY_CMB_PLACE_POPUP = "popup of combo place";

    /** ダイアログオープンフラグ */
    private static final String KEY_IS_DLG_OPENING  = "is dialog opening";

    /** クリックキャンセルフラグ */
    private static final String KEY_IS_CLICKED      = "is clicked";




    /**
     * コンストラクタ
     * 
     * @param activity アクティビティ
     * @param kind kind
     * @param round round
     */
    DlSetPlaceDlg(final Activity activity, final int kind, final String round)
    {
        super(activity);
        setContentView(R.layout.dl_set_place);

        // get controls
        m_cmb_place = (ExtendSpinner) findViewById(R.id.cmb_dsp_place);
        final Button btn_ok = (Button) findViewById(R.id.btn_dsp_ok);
        final Button btn_cancel = (Button) findViewById(R.id.btn_dsp_cancel);

        // title
        setTitle("ダウンロード位置");

        // set data of combo of data list of same kind
        // and get data
        final List<CmbClass> lst = new ArrayList<CmbClass>();
        // The new-entry item sits at index 0 with null data, so getDataId returns -1 if it stays
        // selected; dflt starts at 0, so it is also the default when no round matches.
        lst.add(new CmbClass("新規追加", null));
        final DataMgr data_mgr = ((TotoApp) activity.getApplication()).getData();
        // Rounds are compared as ints, so "007" and "7" match; a round that is not a number makes
        // parseInt throw NumberFormatException, both here and for each same-kind record below.
        final int round_no = Integer.parseInt(round);
        int dflt = 0;
        for (final TotoData data : data_mgr.getData())
        {
            if (data.getKind() == kind)
            {
                lst.add(new CmbClass(data.getRound(), data));
                if (round_no == Integer.parseInt(data.getRound()))
                {
                    // dflt indexes lst, not the DataMgr list: lst has the leading new-entry item
                    // and only same-kind records, so a match on the second same-kind record gives
                    // dflt = 2. If several records match, the last one wins.
                    dflt = lst.size() - 1;
                }
            }
        }
        final ArrayAdapter<CmbClass> adp_place = new ArrayAdapter<CmbClass>(getContext(),
                android.R.layout.simple_spinner_item, lst);
        adp_place.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_place.setAdapter(adp_place);
        // Must come after setAdapter, since the index refers to the adapter's items.
        m_cmb_place.setSelection(dflt);

        // set click check listener of spinner
        m_cmb_place.setClickCheckListener(new SpinnerClickCheckListener());

        // set listener
        btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());

        // false : not ok
        m_is_ok = false;

    }




    /**
     * キャンセル<br>
     */
    @Override
    public void cancel()
    {
        // on opening child dialog
        if (m_is_dlg_opening)
        {
            // A second cancel is ignored as well, because the flag set below stays true until
            // closeChildDialog clears it. super.cancel() is not called, so the dialog stays shown
            // and what follows is up to the listener; setCancelListener must have been called
            // first.
            return;
        }

        // on opening this dialog
        m_is_dlg_opening = true;

        // call listener
        m_listener.cancel();
    }




    /**
     * インスタンス退避
     */
    @Override
    public Bundle onSaveInstanceState()
    {
        // The spinner popup state and both flags are added on top of the base Dialog state so that
        // onRestoreInstanceState can read them back under the same keys.
        final Bundle state = super.onSaveInstanceState();

        // popup of combo place
        state.putBundle(KEY_CMB_PLACE_POPUP, m_cmb_place.saveManagedDialogs());

        // dialog opening
        state.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);

        // clicked
        state.putBoolean(KEY_IS_CLICKED, m_is_clicked);

        return state;
    }




    /**
     * インスタンス復帰
     */
    @Override
    public void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);

        // popup of combo box
        final Bundle bundle_cmb_place = state.getBundle(KEY_CMB_PLACE_POPUP);
        // Relies on the bundle having been written by onSaveInstanceState, which always stores
        // this key.
        assert bundle_cmb_place != null;
        m_cmb_place.restoreManagedDialogs(bundle_cmb_place);

        // dialog opening
        m_is_dlg_opening = state.getBoolean(KEY_IS_DLG_OPENING);

        // clicked
        m_is_clicked = state.getBoolean(KEY_IS_CLICKED);

    }




    /**
     * ダイアログとして非表示になった際に呼ばれる
     */
    @Override
    protected void onStop()
    {
        // Closes the spinner's popup before the dialog stops so that it does not stay open on its
        // own.
        m_cmb_place.closeDialog();
        super.onStop();
    }




    /**
     * CancelListenerの設定(親となるダイアログで設定する)
     * 
     * @param listener CancelListener
     */
    void setCancelListener(final CancelListener listener)
    {
        m_listener = listener;
    }




    /**
     * OKしたかチェック
     * 
     * @return true : OK
     */
    boolean isOk()
    {
        return m_is_ok;
    }




    /**
     * 新規追加または選択の ID を返す
     * 
     * @return 選択時 : データID
     *         新規追加時 : -1
     */
    int getDataId()
    {
        // m_sel_data is null both when the new-entry item was chosen and when OK was never
        // pressed, so callers should check isOk first.
        if (m_sel_data == null)
        {
            return -1;
        }
        return m_sel_data.getId();
    }




    /**
     * 子ダイアログを閉じる
     */
    void closeChildDialog()
    {
        // Clears the flag set by cancel or by the spinner listener, so that the next cancel
        // reaches the listener again.
        m_is_dlg_opening = false;
    }




    /**
     * Spinner要素
     * 
     */
    private static class CmbClass
    {

        /** 表示文字列 */
        private final String  m_str;

        /** データ */
        private final TotoData m_data;




        /**
         * コンストラクタ
         * 
         * @param str 表示文字列
         * @param data データ
         */
        private CmbClass(final String str, final TotoData data)
        {
            m_str = str;
            m_data = data;
        }




        /**
         * データを返す
         * 
         * @return データ
         */
        private TotoData getData()
        {
            return m_data;
        }




        /**
         * 文字列表現<br>
         * ConboBox(Spinner) 表示文字列
         */
        @Override
        public String toString()
        {
            // ArrayAdapter shows this string in the spinner, so it holds the round, or the
            // new-entry label.
            return m_str;
        }

    }




    /**
     * Spinner用ClickCheckListener
     */
    private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener
    {




        /**
         * コンストラクタ
         */
        private SpinnerClickCheckListener()
        {
            // nop
        }




        /**
         * ダイアログオープン時に呼び出される
         */
        @Override
        public void openDialog()
        {
            // on opening dialog
            m_is_dlg_opening = true;
        }




        /**
         * ダイアログオープン中かチェック
         * 
         * @return true : オープン中
         */
        @Override
        public boolean isDialogOpening()
        {
            // Reads the same flag that cancel checks, so the spinner popup and cancelling share
            // one open-dialog state.
            return m_is_dlg_opening;
        }




        /**
         * ダイアログクローズ時に呼ばれる
         */
        @Override
        public void closeDialog()
        {
            // off opening dialog
            m_is_dlg_opening = false;
        }

    }




    /**
     * OKボタン押下
     */
    private class OnOk implements View.OnClickListener
    {




        /**
         * ボタン押下
         */
        @Override
        public void onClick(final View v)
        {
            // on clicked
            if (m_is_clicked)
            {
                return;
            }
            // Set before dismiss and never reset, so each dialog instance accepts a single OK or
            // Cancel press, even after a restore. The selected item is read at press time, so a
            // change the user makes later cannot affect it.
            m_is_clicked = true;

            // true : OK
            m_is_ok = true;

            // 選択しているデータを取得
            m_sel_data = ((CmbClass) m_cmb_place.getSelectedItem()).getData();

            // dismiss dialog
            dismiss();
        }
    }




    /**
     * キャンセルボタン押下
     */
    private class OnCancel implements View.OnClickListener
    {




        /**
         * ボタン押下
         */
        @Override
        public void onClick(final View v)
        {
            // on clicked
            if (m_is_clicked)
            {
                return;
            }
            // Cancel leaves m_is_ok false and m_sel_data unset, so getDataId returns -1.
            m_is_clicked = true;

            // dismiss dialog
            dismiss();
        }
    }




    /**
     * キャンセルリスナ
     */
    interface CancelListener
    {

        /**
         * キャンセル時に呼ばれる
         */
        void cancel();

    }
}
