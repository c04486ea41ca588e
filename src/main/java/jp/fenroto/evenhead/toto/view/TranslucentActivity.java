/*
 * Decides what happens to a file opened while the app already holds data. onCreate opens
 * TotoActivity at once when this activity is the root of its task, finishes when the file is the
 * one already loaded, asks about saving when the loaded data is modified, and otherwise opens
 * TotoActivity. A save runs SaveTask on its own thread while SaveProgressDlgFragment starts a
 * ProgressTask watching the same StateOfProgress slot, given SavedHandler and FileErrRunnable.
 * State number and file travel in fragment arguments, and m_progress_task holds the running
 * watcher so onPause can stop it.
 */
package jp.fenroto.evenhead.toto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.TotoApp;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.excep.ControlException;

/**
 * 透明のActivity
 */
public class TranslucentActivity extends FragmentActivity {
    @Override
    public void onCreate(final Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);

        // A recreated activity goes on with the dialog that its fragment manager restores.
        if (iSavedInstanceState != null) {
            return;
        }

        if (isTaskRoot()) {
            openTotoActivity();
            return;
        }

        // 現在ファイルと同じファイルならこのActivityをfinish()
        final Intent intent = getIntent();
        final FileContract new_file = FileContract.getInstance(this, intent.getData());
        final DataMgr mgr = ((TotoApp)getApplication()).getData();
        if (new_file.equals(mgr.getFile())) {
            // The same file is already open, so nothing else happens and the intent is not
            // forwarded.
            finish();
        }
        // 変更されているならダイアログを表示
        else if (mgr.isModify()) {
            // The user's answer in SaveCheckPreDataDlgFragment decides what follows; this activity
            // stays open until then.
            SaveCheckPreDataDlgFragment.show(getSupportFragmentManager());
        }
        // 変更されていないなら保存は行わず本来開くActivityを開く
        else {
            openTotoActivity();
        }
    }
    @Override
    protected void onActivityResult(final int iRequestCode, final int iResultCode, final Intent iData) {
        super.onActivityResult(iRequestCode, iResultCode, iData);
        // Results are routed through the handler, which is paused and resumed together with this
        // activity in onPause and onResume.
        m_on_result_handler.onActivityResult(iRequestCode, iResultCode, iData);
    }
    @Override
    protected void onPause() {
        super.onPause();
        m_on_result_handler.pause();

        // 非同期処理が動いているならそのスレッドを止める
        if (m_progress_task != null) {
            // Only the watcher is stopped; a SaveTask thread already started keeps running, and
            // SaveProgressDlgFragment.onResume starts a new watcher for the same state number when
            // the dialog resumes.
            m_progress_task.stopThread();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        m_on_result_handler.resume();
    }
    /**
     * Handles the file picker result started by saveAs: with RESULT_OK the chosen URI, read from
     * the extra named by R.string.SelFileIntentFile, becomes the target of save(file); any other
     * result sends the task to the background and closes this activity without saving.
     */
    private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
        @Override
        protected void pauseOnActivityResult(final int iRequestCode, final int iResultCode, final Intent iData) {
            if (iRequestCode == REQUEST_FILE_SAVE) {
                if (iResultCode == Activity.RESULT_OK) {
                    final Uri uri = DeprecationClass.getUri(iData, getString(R.string.SelFileIntentFile));
                    final FileContract file = FileContract.getInstance(TranslucentActivity.this, uri);
                    save(file);
                }
                // キャンセル時はバックグランドに飛ばす
                else {
                    moveTaskToBack(true);
                    finish();
                }
            }
        }
    }
    private final ConcretePauseOnResultHandler m_on_result_handler = new ConcretePauseOnResultHandler();
    /** Activityの開始 */
    private void openTotoActivity() {
        // Forwards the action, the data and only the URI grant bits of the launching intent to
        // TotoActivity; FLAG_ACTIVITY_CLEAR_TOP brings an existing TotoActivity in the task
        // forward and closes the activities above it, and this activity finishes afterwards.
        final Intent intentBase = getIntent();

        final Intent intent = new Intent(this, TotoActivity.class);
        intent.setAction(intentBase.getAction());
        intent.setData(intentBase.getData());
        intent.addFlags(intentBase.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    /**
     * 保存
     */
    private void save() {
        // With no file held yet, the user must pick one through saveAs, and the save continues
        // from the activity result; otherwise the save goes straight to the current file.
        final DataMgr mgr = ((TotoApp) getApplication()).getData();
        final FileContract file = mgr.getFile();
        if (file == null) {
            // ファイル指定
            saveAs();
        } else {
            // ファイル保存
            save(file);
        }
    }
    /**
     * ファイル保存
     */
    private void save(@NonNull final FileContract iFile) {
        // The thread is started before the dialog is shown; its state number, taken when SaveTask
        // is built, goes into the dialog's arguments so the dialog can attach a watcher to it.
        final SaveTask task = new SaveTask(iFile);
        task.start();

        SaveProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo(), iFile);
    }
    /** ファイル保存。SaveProgressDlgFragment.onResume()から呼ばれる */
    private void save(@NonNull final ProgressDlg iDlg, final int iStateNo, @NonNull final FileContract iFile) {
        // Runs on each resume of the progress dialog, replacing m_progress_task with a new watcher
        // over the same state number; its Handler uses the main looper, so SavedHandler runs on
        // the UI thread.
        final StateOfProgress state_of_progress = ((TotoApp) getApplication()).getData().getStateOfProgress();
        m_progress_task = new ProgressTask(iDlg, iStateNo, state_of_progress,
                new Handler(Looper.getMainLooper(), new SavedHandler()),
                new FileErrRunnable(iStateNo, iFile));
        m_progress_task.start();
    }
    /**
     * Saves DataMgr's data to one file off the UI thread and records the outcome in
     * StateOfProgress under the number its constructor obtained from clear().
     */
    private class SaveTask extends Thread {
        private SaveTask(@NonNull final FileContract iFile) {
            m_file = iFile;
            final DataMgr mgr = ((TotoApp) getApplication()).getData();
            final StateOfProgress state_of_progress = mgr.getStateOfProgress();
            // clear() runs on the calling thread before start(), so the state is reset and the
            // number is known before the dialog needs it.
            m_no = state_of_progress.clear();
        }

        private int getStateNo() {
            return m_no;
        }

        @Override
        public void run() {
            final DataMgr mgr = ((TotoApp) getApplication()).getData();
            final StateOfProgress state_of_progress = mgr.getStateOfProgress();
            try {
                // 保存
                mgr.save(m_file);
            } catch (final ControlException e) {
                // A failure stores the file's display path followed by the exception message and
                // returns before end is called; FileErrRunnable later reads this text back through
                // getErrorMessage.
                state_of_progress.setError(m_no, m_file.getDisplayPath() + e.getMessage());
                return;
            }
            state_of_progress.end(m_no);
            state_of_progress.setMessage(m_no, 0, 0, null);
        }

        private final FileContract m_file;
        private final int m_no;
    }
    /**
     * Progress dialog for a running save; it cannot be cancelled, and its arguments carry the
     * state number and the file URI so a recreated dialog can resume watching.
     */
    public static class SaveProgressDlgFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final ProgressDlg dlg = new ProgressDlg(getActivity());
            dlg.setMessage("保存中");
            setCancelable(false);
            return dlg;
        }
        @Override
        public void onResume() {
            super.onResume();

            final Bundle args = getArguments();
            final TranslucentActivity activity = (TranslucentActivity) getActivity();
            // The file is rebuilt from the URI argument because the fragment stores only the URI.
            final FileContract file = FileContract.getInstance(activity, DeprecationClass.getUri(args, KEY_FILE));
            activity.save((ProgressDlg) getDialog(), args.getInt(KEY_STATE_NO), file);
        }

        private static void show(@NonNull final FragmentManager iManager, final int iStateNo, @NonNull final FileContract iFile) {
            final SaveProgressDlgFragment fragment = new SaveProgressDlgFragment();

            final Bundle args = new Bundle();
            args.putInt(KEY_STATE_NO, iStateNo);
            args.putParcelable(KEY_FILE, iFile.getUri());
            fragment.setArguments(args);

            fragment.show(iManager, SaveProgressDlgFragment.class.getSimpleName());
        }

        private static final String KEY_STATE_NO = "state_no";
        private static final String KEY_FILE = "file";
    }
    /**
     * Success path of the watcher: clears m_progress_task and continues to TotoActivity, which
     * also finishes this activity.
     */
    private class SavedHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            m_progress_task = null;
            // Activityの開始
            openTotoActivity();
            return true;
        }
    }
    /**
     * Failure path: clears m_progress_task and shows the stored error for this state number in
     * ShowSaveMsgDlgFragment, keeping the file so the user can retry.
     */
    private class FileErrRunnable implements Runnable {
        private FileErrRunnable(final int iStateNo, @NonNull final FileContract iFile) {
            m_no = iStateNo;
            m_file = iFile;
        }

        @Override
        public void run() {
            // タスクを終了
            m_progress_task = null;
            final DataMgr mgr = ((TotoApp) getApplication()).getData();
            final StateOfProgress state_of_progress = mgr.getStateOfProgress();
            ShowSaveMsgDlgFragment.show(getSupportFragmentManager(), m_file, state_of_progress.getErrorMessage(m_no));
        }

        private final int m_no;
        private final FileContract m_file;
    }
    /**
     * Error dialog after a failed save: 再試行 runs save(file) again with a new SaveTask and progress
     * dialog, キャンセル opens TotoActivity without saving, and cancelling the dialog sends the task to
     * the background and closes this activity.
     */
    public static class ShowSaveMsgDlgFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final Bundle args = getArguments();
            builder.setTitle(args.getString(KEY_TITLE));
            builder.setMessage(args.getString(KEY_MESSAGE));
            final FileContract file = FileContract.getInstance(activity, DeprecationClass.getUri(args, KEY_FILE));
            builder.setPositiveButton("再試行", new OnSaveMsgOk(file));
            builder.setNegativeButton("キャンセル", new OnSaveMsgNo());
            return builder.create();
        }
        @Override
        public void onCancel(final DialogInterface dialog) {
            final Activity activity = getActivity();
            activity.moveTaskToBack(true);
            activity.finish();
        }

        private static void show(@NonNull final FragmentManager iManager, @NonNull final FileContract iFile, final String iMsg) {
            final ShowSaveMsgDlgFragment fragment = new ShowSaveMsgDlgFragment();

            final Bundle args = new Bundle();
            args.putString(KEY_MESSAGE, iMsg);
            args.putString(KEY_TITLE, "エラー");
            // The file travels as its URI and is rebuilt with FileContract.getInstance in
            // onCreateDialog.
            args.putParcelable(KEY_FILE, iFile.getUri());
            fragment.setArguments(args);

            fragment.show(iManager, ShowSaveMsgDlgFragment.class.getSimpleName());
        }

        private static final String KEY_MESSAGE = "message";
        private static final String KEY_TITLE = "title";
        private static final String KEY_FILE = "file";

        private class OnSaveMsgOk implements DialogInterface.OnClickListener {
            OnSaveMsgOk(@NonNull final FileContract iFile) {
                m_file = iFile;
            }

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final TranslucentActivity activity = (TranslucentActivity) getActivity();
                activity.save(m_file);
            }

            private final FileContract m_file;
        }
        private class OnSaveMsgNo implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final TranslucentActivity activity = (TranslucentActivity) getActivity();
                activity.openTotoActivity();
            }
        }
    }
    /**
     * 保存確認
     */
    public static class SaveCheckPreDataDlgFragment extends DialogFragment {
        /**
         * はい starts save(), which may first ask for a file; いいえ opens TotoActivity without saving;
         * cancelling the dialog hides the task and closes this activity.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("確認");
            builder.setMessage("保存していないデータが開かれています。保存しますか？");

            builder.setPositiveButton("はい", new OnSavePreDataOk());
            builder.setNegativeButton("いいえ", new OnSavePreDataNo());
            return builder.create();
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            final Activity activity = getActivity();
            activity.moveTaskToBack(true);
            activity.finish();
        }

        private static void show(@NonNull final FragmentManager iManager) {
            final SaveCheckPreDataDlgFragment fragment = new SaveCheckPreDataDlgFragment();
            fragment.show(iManager, SaveCheckPreDataDlgFragment.class.getSimpleName());
        }

        /** OKボタンタップ処理 */
        private class OnSavePreDataOk implements DialogInterface.OnClickListener {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final TranslucentActivity activity = (TranslucentActivity) getActivity();
                activity.save();
            }
        }

        /** Noボタンタップ処理 */
        private class OnSavePreDataNo implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final TranslucentActivity activity = (TranslucentActivity) getActivity();
                activity.openTotoActivity();
            }
        }
    }
    /**
     * Opens SelFileDlg in save mode with the tto filter preselected at index 0 and an all-files
     * filter as the second choice; the answer returns to ConcretePauseOnResultHandler under
     * REQUEST_FILE_SAVE.
     */
    private void saveAs() {
        final Intent intent = new Intent(this, SelFileDlg.class);

        final SelFileDlg.FilterList filter_list = new SelFileDlg.FilterList();
        filter_list.addFilter(new SelFileDlg.Filter("toto管理ファイル", "tto"));
        filter_list.addFilter(new SelFileDlg.Filter("全てのファイル", "*"));
        intent.putExtra(getString(R.string.SelFileIntentFilter), filter_list);
        intent.putExtra(getString(R.string.SelFileIntentFilterIndex), 0);
        intent.putExtra(getString(R.string.SelFileIntentMode), SelFileDlg.FMODE.SAVE);

        startActivityForResult(intent, REQUEST_FILE_SAVE);
    }

    /**
     * Watcher of the current save, null when none runs; it is set in save(dlg, stateNo, file) and
     * cleared by SavedHandler and FileErrRunnable.
     */
    private ProgressTask m_progress_task = null;
    /**
     * Request code used by saveAs and checked in pauseOnActivityResult.
     */
    private static final int REQUEST_FILE_SAVE = 0;
}
