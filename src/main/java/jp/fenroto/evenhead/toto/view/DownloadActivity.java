/*
 * Lets the user browse a tree of DownloadData. The list shows the names of the current node's
 * children: tapping a node with children downloads it on a worker thread and moves down to it,
 * tapping a leaf builds a DlFinalData and returns it with RESULT_OK, and the back button moves up
 * to the parent. Each download takes a slot number from the shared StateOfProgress through clear()
 * and runs in DlTask or FinalDlTask. The progress DialogFragment's onResume then builds a
 * ProgressTask from its dialog, that slot, a main-looper Handler (DisplayHandler or
 * FinalDisplayHandler) and an ErrorRunnable. m_is_dlg_opening allows only one dialog or download
 * at a time, m_is_clicked guards the buttons, and the current node, both flags and the list's
 * scroll position are saved across recreation.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.DlFinalData;
import jp.fenroto.evenhead.toto.data.DownloadData;
import jp.fenroto.evenhead.toto.excep.ControlException;

/**
 * ダウンロードアクティビティクラス<br>
 */
public class DownloadActivity extends FragmentActivity
{
    /** 管理DownloadData */
    private DownloadData          m_data;

    /** ダウンロード情報リスト */
    private ListView              m_lv_dlinfo;

    /** 上の階層に戻るボタン */
    private Button                m_btn_back;

    /** 表示スレッド */
    private ProgressTask          m_progress_task = null;

    /** ダイアログオープンフラグ */
    private boolean               m_is_dlg_opening = false;

    /** クリックキャンセルフラグ */
    private boolean               m_is_clicked    = false;

    /** リスト位置 */
    private int                   m_lv_position   = 0;

    /** リストY座標 */
    private int                   m_lv_y          = 0;

    /** 管理データ */
    private static final String   KEY_DOWNLOAD_DATA = "download data";

    /** ダイアログオープンフラグ */
    private static final String   KEY_IS_DLG_OPENING = "is dialog opening";

    /** クリックキャンセルフラグ */
    private static final String   KEY_IS_CLICKED    = "is clicked";

    /** リストの表示位置 */
    private static final String   KEY_LV_POSITION   = "position of list view of download info";

    /** リストのY座標 */
    private static final String   KEY_LV_Y          = "y of list view of download info";




    /**
     * onCreate()
     */
    @Override
    public void onCreate(final Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.download);

        // Viewコンポーネント取得
        m_lv_dlinfo = (ListView) findViewById(R.id.lv_dl_dlinfo);
        m_btn_back = (Button) findViewById(R.id.btn_dl_back);
        final Button btn_cancel = (Button) findViewById(R.id.btn_dl_cancel);

        // リストビューにリスナ設定
        m_lv_dlinfo.setOnItemClickListener(new OnDlinfoClick());

        // リストビューアダプタの作成
        final ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);

        // 状態管理データ
        final DataMgr data_mgr = ((TotoApp) getApplication()).getData();
        // Every listing made on the main thread passes slot 0 to getData, while worker threads
        // pass the number they got from clear().
        final StateOfProgress progress = data_mgr.getStateOfProgress();

        // リストの中を作成
        if (state == null)
        {
            // With no saved state, browsing starts at the DataMgr's download data; otherwise the
            // node saved in onSaveInstanceState is restored, so the user stays at the same depth
            // after recreation.
            m_data = data_mgr.getDownloadData();
        }
        else
        {
            // キーに対応したデータを取得
            m_data = (DownloadData) DeprecationClass.getSerializable(
                    state,
                    KEY_DOWNLOAD_DATA);
        }
        // A ControlException here is treated as unrecoverable and turned into an InternalError,
        // which ends the activity. The same pattern appears wherever the list is rebuilt.
        try
        {
            final List<DownloadData> lst = m_data.getData(0, progress);
            for (final DownloadData data : lst)
            {
                adp.add(data.getName());
            }
        }
        catch (final ControlException ce)
        {
            // ステートが違う？
            throw new InternalError();
        }
        // The back button is enabled only when the current node has a parent, so it is off at the
        // root.
        m_btn_back.setEnabled(m_data.getParent() != null);

        // リストビューに設定
        m_lv_dlinfo.setAdapter(adp);

        // ボタンにイベントリスナ登録
        m_btn_back.setOnClickListener(new OnBtnBack());
        // Cancel and back share m_is_clicked, so after one of them fires, both stay blocked until
        // OnBtnBack resets it.
        btn_cancel.setOnClickListener(new OnBtnCancel());

        // キャンセルで返す
        setResult(RESULT_CANCELED);
    }




    /**
     * キー入力<br>
     */
    @Override
    public void onBackPressed()
    {
        // ダイアログ取得中
        if (m_is_dlg_opening)
        {
            // Back presses are ignored while any dialog or download is in progress; otherwise the
            // flag is set and a confirmation dialog asks whether to quit.
            return;
        }

        // ダイアログ取得中
        m_is_dlg_opening = true;

        // キャンセルingダイアログ表示
        CancelDownloadDlgFragment.show(getSupportFragmentManager());
    }




    /**
     * インスタンス退避
     */
    @Override
    protected void onSaveInstanceState(final Bundle state)
    {
        // The current node is stored as a Serializable, and onCreate reads it back through
        // DeprecationClass.getSerializable.
        super.onSaveInstanceState(state);

        // 画面管理ダウンロード情報
        state.putSerializable(KEY_DOWNLOAD_DATA, m_data);

        // ダイアログオープン
        state.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);

        // クリック
        state.putBoolean(KEY_IS_CLICKED, m_is_clicked);

        // リスト部分のY座標を取得する
        if (m_lv_dlinfo == null ||
            m_lv_dlinfo.getAdapter() == null ||
            m_lv_dlinfo.getAdapter().isEmpty() ||
            m_lv_dlinfo.getChildAt(0) == null)
        {
            // With no adapter, no items or no laid-out row, the last restored values are written
            // again (0 and 0 before any restore), so a position is never lost.
            state.putInt(KEY_LV_POSITION, m_lv_position);
            state.putInt(KEY_LV_Y, m_lv_y);
        }
        else
        {
            // The first visible row's index and its top offset are saved. The offset is negative
            // when the row is partly scrolled off: position 5 with y -20 restores row 5 shifted up
            // by 20 pixels.
            final int position = m_lv_dlinfo.getFirstVisiblePosition();
            final int y = m_lv_dlinfo.getChildAt(0).getTop();
            state.putInt(KEY_LV_POSITION, position);
            state.putInt(KEY_LV_Y, y);
        }
    }




    /**
     * インスタンス復帰
     */
    @Override
    protected void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);

        // ダイアログオープン
        m_is_dlg_opening = state.getBoolean(KEY_IS_DLG_OPENING);

        // クリック
        m_is_clicked = state.getBoolean(KEY_IS_CLICKED);

        // リストの位置を設定
        m_lv_position = state.getInt(KEY_LV_POSITION);
        m_lv_y = state.getInt(KEY_LV_Y);
        // Runs after onCreate has set the adapter, so the restored position refers to rows that
        // already exist.
        m_lv_dlinfo.setSelectionFromTop(m_lv_position, m_lv_y);

    }




    /**
     * 一時停止<br>
     * ・進捗スレッドの停止
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // スレッドをキャンセル
        if (m_progress_task != null)
        {
            // Only the ProgressTask is stopped here, not DlTask or FinalDlTask. A progress
            // fragment that is still showing creates a new ProgressTask for the same slot in its
            // onResume.
            m_progress_task.stopThread();
        }
    }




    /**
     * ダウンロード
     * 
     * @param dlg ダイアログ
     * @param stateNo 状態管理データ番号
     */
    private void download(final ProgressDlg dlg, final int stateNo)
    {
        // 動作するダウンロードデータを取得
        final StateOfProgress progress = ((TotoApp) getApplication()).getData()
                .getStateOfProgress();

        // Thread作成
        m_progress_task = new ProgressTask(dlg,
                stateNo,
                progress,
                new Handler(Looper.getMainLooper(), new DisplayHandler()),
                new ErrorRunnable(stateNo));
        // download and finalDownload differ only in the Handler callback, which gets a
        // DownloadData or a DlFinalData respectively in msg.obj.
        m_progress_task.start();
    }




    /**
     * ダウンロード
     * 
     * @param dlg ダイアログ
     * @param no 状態番号
     */
    private void finalDownload(final ProgressDlg dlg, final int no)
    {
        // ダウンロードデータ
        final StateOfProgress progress = ((TotoApp) getApplication()).getData()
                .getStateOfProgress();

        // Thread作成
        m_progress_task = new ProgressTask(dlg,
                no,
                progress,
                new Handler(Looper.getMainLooper(), new FinalDisplayHandler()),
                new ErrorRunnable(no));
        // m_progress_task is replaced here and set back to null by the handler or by
        // ErrorRunnable, which is why the progress fragments' onCancel can reach it while they are
        // showing.
        m_progress_task.start();
    }




    /**
     * ダイアログを閉じるハンドラ<br>
     */
    private class DisplayHandler implements Handler.Callback
    {




        /**
         * ダイアログを閉じて情報を表示する<br>
         */
        @Override
        public boolean handleMessage(final Message msg)
        {
            // タスク解除
            m_progress_task = null;

            // ダイアログ終了
            m_is_dlg_opening = false;

            // メッセージ取得
            m_data = (DownloadData) msg.obj;

            // 状態管理データ
            final StateOfProgress progress = ((TotoApp)
                    getApplication()).getData()
                    .getStateOfProgress();

            // リストの中を作成
            final ArrayAdapter<String> adp = new ArrayAdapter<String>(
                    DownloadActivity.this,
                    android.R.layout.simple_list_item_1);
            // msg.obj is the DownloadData that DlTask passed to setMessage; its children are
            // listed with slot 0, as in onCreate.
            try
            {
                final List<DownloadData> lst = m_data.getData(0, progress);
                for (final DownloadData data : lst)
                {
                    adp.add(data.getName());
                }
            }
            catch (final ControlException ce)
            {
                // ステートが違う？
                throw new InternalError();
            }

            // リストにセット
            m_lv_dlinfo.setAdapter(adp);

            // バックボタン有効化
            m_btn_back.setEnabled(true);

            // 表示完了
            return true;
        }
    }




    /**
     * エラーダイアログ表示用処理
     */
    private class ErrorRunnable implements Runnable
    {

        /** 状態管理データ番号 */
        private final int m_no;




        /**
         * コンストラクタ
         * 
         * @param no Thread番号
         */
        private ErrorRunnable(final int no)
        {
            // The slot number is kept so that run can fetch that slot's error message. run leaves
            // m_is_dlg_opening true while the error dialog shows, and ShowMsgDlgFragment finishes
            // the activity when that dialog is dismissed, so a failed download ends the screen.
            m_no = no;
        }




        /**
         * ダイアログにエラーを表示する<br>
         */
        @Override
        public void run()
        {
            // タスク解除
            m_progress_task = null;

            // 状態管理
            final StateOfProgress progress = ((TotoApp)
                    getApplication()).getData()
                    .getStateOfProgress();

            // ダイアログオープン中に設定
            m_is_dlg_opening = true;

            // メッセージ表示
            ShowMsgDlgFragment.show(getSupportFragmentManager(), "エラー", progress
                    .getErrorMessage(m_no));
        }
    }




    /**
     * 元に戻るボタン
     */
    private class OnBtnBack implements View.OnClickListener
    {




        /**
         * 上の階層のデータを表示する<br>
         */
        @Override
        public void onClick(final View v)
        {
            // This button does not check m_is_dlg_opening; m_is_clicked only guards against
            // re-entry during the rebuild below.
            if (m_is_clicked)
            {
                return;
            }
            m_is_clicked = true;

            // 親のデータを取得
            m_data = m_data.getParent();

            // 状態管理データ
            final StateOfProgress
                    progress = ((TotoApp) getApplication())
                    .getData().getStateOfProgress();

            // リストの中を作成
            final ArrayAdapter<String> adp = new ArrayAdapter<String>(
                    DownloadActivity.this,
                    android.R.layout.simple_list_item_1);
            try
            {
                final List<DownloadData> lst = m_data.getData(0, progress);
                for (final DownloadData data : lst)
                {
                    adp.add(data.getName());
                }
            }
            catch (final ControlException ce)
            {
                // ステートが違う？
                throw new InternalError();
            }

            // リストにセット
            m_lv_dlinfo.setAdapter(adp);

            // 親があればバックボタン有効
            m_btn_back.setEnabled(m_data.getParent() != null);

            // Reset at the end, unlike the cancel button, so back can be pressed again to climb
            // further.
            m_is_clicked = false;
        }
    }




    /**
     * キャンセルボタン
     */
    private class OnBtnCancel implements View.OnClickListener
    {




        /**
         * キャンセルして閉じる<br>
         */
        @Override
        public void onClick(final View v)
        {
            if (m_is_clicked)
            {
                return;
            }
            m_is_clicked = true;

            // The result is RESULT_CANCELED, as set in onCreate.
            finish();
        }
    }




    /**
     * 最終処理完了ハンドラ<br>
     */
    private class FinalDisplayHandler implements Handler.Callback
    {




        /**
         * ダイアログを閉じる<br>
         */
        @Override
        public boolean handleMessage(final Message msg)
        {
            // タスク解除
            m_progress_task = null;

            // ダイアログ終了
            m_is_dlg_opening = false;

            // 返値作成
            final Intent intent = new Intent();
            // The caller must read the result with the same string-resource key; the DlFinalData
            // comes from FinalDlTask's setMessage.
            intent.putExtra(getString(R.string.DlIntentFinalData),
                    (DlFinalData) msg.obj);

            // OKで閉じる
            setResult(RESULT_OK, intent);
            // RESULT_OK is set before finish so that this is the result the caller receives.
            finish();

            // 表示完了
            return true;
        }
    }




    /**
     * DownloadDataを表示しているリスト内容の OnItemClickListener
     */
    private class OnDlinfoClick implements AdapterView.OnItemClickListener
    {




        /**
         * クリックされたら
         * 1. 子要素を持つ  : 子データ表示
         * 2. 子要素を持たない : 最終データを取得して閉じる
         */
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id)
        {
            // ダイアログ取得中
            if (m_is_dlg_opening)
            {
                // Taps are ignored while a dialog or download is in progress. The flag is set
                // before any thread starts and is cleared by a display handler, a progress
                // fragment's cancel, or never on error, since the activity then closes.
                return;
            }

            // ダイアログ取得開始
            m_is_dlg_opening = true;

            // 状態管理データ
            final StateOfProgress progress =
                    ((TotoApp) getApplication()).getData()
                            .getStateOfProgress();

            // 子データの取得
            try
            {
                // position indexes the same list the adapter was built from, because both come
                // from m_data.getData(0, progress) in the same order.
                final DownloadData data = m_data.getData(0, progress).get(
                        position);

                // 子ダウンロード可能
                if (data.hasChild())
                {
                    // データ作成Thread
                    final DlTask thread = new DlTask(position);
                    // The slot number is reserved in DlTask's constructor, so it is known before
                    // the fragment is shown; the fragment's onResume then starts watching it.
                    thread.start();

                    // DL中ダイアログ表示
                    DlProgressDlgFragment.show(getSupportFragmentManager(),
                            thread.getStateNo());
                }
                else
                {
                    // 最終データ作成Thread
                    final FinalDlTask thread = new FinalDlTask(position);
                    // A leaf starts FinalDlTask instead. Its slot is read straight from the field,
                    // since FinalDlTask has no getter.
                    thread.start();

                    // DL中ダイアログ表示
                    FinalDlProgressDlgFragment.show(getSupportFragmentManager(),
                            thread.m_no);
                }
            }
            catch (final ControlException ce)
            {
                // ステートが違う？
                throw new InternalError();
            }
        }
    }




    /**
     * 子 DownloadData ダウンロードスレッド<br>
     */
    private class DlTask extends Thread
    {

        /** 位置 */
        private final int m_position;

        /** 状態管理データ番号 */
        private final int m_no;




        /**
         * コンストラクタ
         * 
         * @param position 位置
         */
        private DlTask(final int position)
        {
            m_position = position;
            // 状態管理データ利用開始
            final StateOfProgress
                    progress = ((TotoApp) getApplication()).getData()
                            .getStateOfProgress();
            // clear() runs on the main thread in the constructor and returns the slot number that
            // run, the fragment arguments and ProgressTask all share.
            m_no = progress.clear();
        }




        /**
         * 状態番号を返す<br>
         * 
         */
        private int getStateNo()
        {
            return m_no;
        }




        /**
         * 本体処理<br>
         */
        @Override
        public void run()
        {
            // 状態管理データ
            final StateOfProgress progress = ((TotoApp) getApplication()).getData()
                    .getStateOfProgress();

            try
            {
                // The node is looked up again by position under this thread's slot. The result of
                // the child getData call below is not used: the node itself is passed to
                // setMessage, and DisplayHandler lists its children.
                final DownloadData data = m_data.getData(m_no, progress).get(m_position);

                // 子データを取得
                data.getData(m_no, progress);

                // 状態管理データ終了
                progress.end(m_no);

                // メッセージ表示
                progress.setMessage(m_no, 0, 0, data);
            }
            catch (final ControlException e)
            {
                // エラーセット
                progress.setError(m_no, e.getMessage());
            }
        }
    }




    /**
     * 最終データダウンロードスレッド<br>
     */
    private class FinalDlTask extends Thread
    {

        /** 状態管理データ番号 */
        private final int m_no;

        /** 位置 */
        private final int m_position;




        /**
         * コンストラクタ
         * 
         * @param position 位置
         */
        private FinalDlTask(final int position)
        {
            m_position = position;

            // 状態管理データ
            final DataMgr data_mgr = ((TotoApp) getApplication()).getData();
            // As in DlTask, the slot is reserved on the constructing thread so that
            // FinalDlProgressDlgFragment can get it before run starts.
            final StateOfProgress progress = data_mgr.getStateOfProgress();

            // 状態管理データ利用開始
            m_no = progress.clear();
        }




        /**
         * 最終データを作成する<br>
         */
        @Override
        public void run()
        {
            // 状態管理データ
            final DataMgr data_mgr = ((TotoApp) getApplication()).getData();
            final StateOfProgress progress = data_mgr.getStateOfProgress();

            // end is called before setMessage, and a ControlException instead stores the error
            // text for ErrorRunnable to show. The DataMgr is handed to getFinalData along with the
            // slot.
            try
            {
                // ダウンロードデータから最終データを取得
                final DownloadData data = m_data.getData(m_no, progress).get(m_position);

                // このダウンロードデータから把握できる最終情報を作成
                final DlFinalData final_data = data.getFinalData(m_no, progress, data_mgr);

                // 状態管理データ終了
                progress.end(m_no);

                // メッセージ表示
                progress.setMessage(m_no, 0, 0, final_data);
            }
            catch (final ControlException ce)
            {
                // エラーセット
                progress.setError(m_no, ce.getMessage());
            }
        }
    }




    /**
     * メッセージ表示ダイアログフラグメント<br>
     */
    public static class ShowMsgDlgFragment extends DialogFragment
    {

        /** 引数：タイトル */
        private static final String ARGS_TITLE   = "TITLE";

        /** 引数：メッセージ */
        private static final String ARGS_MESSAGE = "MESSAGE";




        /**
         * Dialog 作成
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            // ダイアログ作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // 引数取得
            final Bundle args = getArguments();

            // タイトル・ボタン構成
            builder.setTitle(args.getString(ARGS_TITLE));
            // Title and message come from the fragment arguments, so they are rebuilt after
            // recreation.
            builder.setMessage(args.getString(ARGS_MESSAGE));
            // The OK button has no listener and only dismisses; onDismiss then finishes the
            // activity.
            builder.setPositiveButton("OK", null);

            // ダイアログを返却
            return builder.create();
        }




        /**
         * ダイアログが閉じられたときに呼ばれる<br>
         */
        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            // Only a dismissal by the user closes the screen; the one from a view torn down on
            // rotation comes when the fragment is no longer resumed.
            if (isResumed())
            {
                // 閉じる
                getActivity().finish();
            }
        }




        /**
         * 表示する
         *
         * @param manager FragmentManager
         * @param title タイトル
         * @param message メッセージ
         */
        private static void show(final FragmentManager manager,
                final String title,
                final String message)
        {
            final ShowMsgDlgFragment frag = new ShowMsgDlgFragment();
            final Bundle args = new Bundle();
            args.putString(ARGS_TITLE, title);
            args.putString(ARGS_MESSAGE, message);
            frag.setArguments(args);
            // The arguments bundle is set before show, so the text survives fragment recreation.
            frag.show(manager, ShowMsgDlgFragment.class.getSimpleName());
        }
    }




    /**
     * プログレスダイアログフラグメント<br>
     */
    public static class DlProgressDlgFragment extends DialogFragment
    {

        /** 引数：状態管理データ番号 */
        private static final String KEY_STATE_NO     = "state_no";




        /**
         * ダイアログ作成
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            // ダイアログ設定
            final ProgressDlg dlg = new ProgressDlg(getActivity());
            // Creates only the dialog; the download itself starts in onResume, once getDialog()
            // returns this instance.
            dlg.setStyle(1);
            dlg.setMessage("通信中");

            // ダイアログを返却
            return dlg;
        }




        /**
         * 専用Threadを開始する<br>
         */
        @Override
        public void onResume()
        {
            super.onResume();

            // 引数取得
            final Bundle args = getArguments();
            final int no = args.getInt(KEY_STATE_NO);

            // Threadを開始
            final DownloadActivity activity =
                    (DownloadActivity) getActivity();
            // Runs on every resume, including after recreation, and creates a new ProgressTask for
            // the slot number kept in the arguments, while DlTask keeps running.
            activity.download((ProgressDlg) getDialog(), no);
        }




        /**
         * ダイアログキャンセル時に処理を終了する<br>
         */
        @Override
        public void onCancel(final DialogInterface dialog)
        {
            // ダイアログオープン終了
            final DownloadActivity activity =
                    (DownloadActivity) getActivity();
            // On cancel the flag is cleared, the ProgressTask is stopped and the slot is marked
            // cancelled through StateOfProgress.
            activity.m_is_dlg_opening = false;

            // スレッドをキャンセル
            activity.m_progress_task.stopThread();

            // 引数取得
            final DataMgr data_mgr = ((TotoApp) activity.getApplication()).getData();
            final StateOfProgress progress = data_mgr.getStateOfProgress();
            final Bundle args = getArguments();
            final int no = args.getInt(KEY_STATE_NO);

            // 状態管理データキャンセル
            progress.cancel(no);

            // The base class handles the rest of the cancel after the slot has been released.
            super.onCancel(dialog);
        }




        /**
         * ダイアログを表示する
         *
         * @param manager FragmentManager
         * @param no 動作中DownloadData
         */
        private static void show(final FragmentManager manager, final int no)
        {
            final DlProgressDlgFragment frag = new DlProgressDlgFragment();

            // 引数:状態管理データ番号
            final Bundle args = new Bundle();
            args.putInt(KEY_STATE_NO, no);
            frag.setArguments(args);

            // Shown under the class's simple name as its tag.
            frag.show(manager, DlProgressDlgFragment.class.getSimpleName());
        }

    }




    /**
     * プログレスダイアログフラグメント<br>
     */
    public static class FinalDlProgressDlgFragment extends DialogFragment
    {

        /** 引数：状態管理データ番号 */
        private static final String KEY_STATE_NO = "state_no";




        /**
         * ダイアログ作成
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            // ダイアログ設定
            final DownloadActivity activity = (DownloadActivity) getActivity();
            ProgressDlg dlg = new ProgressDlg(activity);
            dlg.setStyle(1);
            // Same setup as DlProgressDlgFragment; only the onResume call differs.
            dlg.setMessage("通信中");

            // ダイアログを返却
            return dlg;
        }




        /**
         * 専用Threadを開始する<br>
         */
        @Override
        public void onResume()
        {
            super.onResume();

            // 引数取得
            final Bundle args = getArguments();
            final int no = args.getInt(KEY_STATE_NO);

            // Threadを開始
            final DownloadActivity activity = (DownloadActivity) getActivity();
            // Calls finalDownload, so the result reaches FinalDisplayHandler and closes the
            // activity with RESULT_OK.
            activity.finalDownload((ProgressDlg) getDialog(), no);
        }




        /**
         * ダイアログキャンセル時、強制終了する<br>
         */
        @Override
        public void onCancel(final DialogInterface dialog)
        {
            // ダイアログオープン終了
            final DownloadActivity activity = (DownloadActivity) getActivity();
            // Cancel works the same as in DlProgressDlgFragment: clear the flag, stop the
            // ProgressTask and cancel the slot.
            activity.m_is_dlg_opening = false;

            // スレッドをキャンセル
            activity.m_progress_task.stopThread();

            // 引数取得
            final DataMgr data_mgr = ((TotoApp) activity.getApplication()).getData();
            final StateOfProgress progress = data_mgr.getStateOfProgress();
            final Bundle args = getArguments();
            final int no = args.getInt(KEY_STATE_NO);

            // 状態管理データキャンセル
            progress.cancel(no);

            super.onCancel(dialog);
        }




        /**
         * ダイアログを表示する
         *
         * @param manager FragmentManager
         * @param no 動作中DownloadData
         */
        private static void show(final FragmentManager manager, final int no)
        {
            final FinalDlProgressDlgFragment frag = new FinalDlProgressDlgFragment();

            // 引数:状態管理データ番号
            final Bundle args = new Bundle();
            args.putInt(KEY_STATE_NO, no);
            frag.setArguments(args);

            // Shown under its simple class name, like the other fragments.
            frag.show(manager, FinalDlProgressDlgFragment.class.getSimpleName());
        }

    }




    /**
     * ダウンロードキャンセルダイアログフラグメント<br>
     */
    public static class CancelDownloadDlgFragment extends DialogFragment
    {

        /**
         * Dialog 作成
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("確認");
            builder.setMessage("ダウンロードを中止しますか？");
            builder.setPositiveButton("はい", new OnOk());
            // No uses the neutral button; both buttons clear the activity's open-dialog flag.
            builder.setNeutralButton("いいえ", new OnNo());
            return builder.create();
        }




        /**
         * ダイアログがキャンセルされたときに呼ばれる<br>
         */
        @Override
        public void onCancel(final DialogInterface dialog)
        {
            ((DownloadActivity) getActivity()).m_is_dlg_opening = false;
            // Dismissing with back or a touch outside counts as No and clears the flag set by
            // onBackPressed.
            super.onCancel(dialog);
        }




        /**
         * 表示する<br>
         * 
         * @param manager FragmentManager
         */
        private static void show(final FragmentManager manager)
        {
            final CancelDownloadDlgFragment frag = new CancelDownloadDlgFragment();
            // The fragment takes no arguments, so recreating it needs nothing restored.
            frag.show(manager, CancelDownloadDlgFragment.class.getSimpleName());
        }




        /**
         * はい<br>
         */
        private class OnOk implements DialogInterface.OnClickListener
        {




            /**
             * ダウンロードを中止して画面を閉じる<br>
             */
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                final DownloadActivity activity = (DownloadActivity) getActivity();
                activity.m_is_dlg_opening = false;
                // Finishes with the RESULT_CANCELED result set in onCreate.
                activity.finish();
            }
        }




        /**
         * いいえ<br>
         */
        private class OnNo implements DialogInterface.OnClickListener
        {




            /**
             * ダイアログを閉じる<br>
             */
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                final DownloadActivity activity = (DownloadActivity) getActivity();
                // The activity stays open; clearing the flag lets back and list taps work again.
                activity.m_is_dlg_opening = false;
            }
        }
    }
}
